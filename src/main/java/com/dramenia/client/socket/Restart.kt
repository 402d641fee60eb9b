/*
 * Restarts the socket only when it is neither connected nor marked disconnected, and flags it as
 * connecting.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog
import com.dramenia.client.viewmodel.FBUploadActionViewModel

internal fun restart() {
    try {
        if (!SocketController.disconnected && !SocketController.connected) {
            // Any exception from this block is swallowed.
            errorLog(SocketController.TAG, "restart")
            SocketController.connecting = true
            SocketController.start()
            // Reported against the room only when a room id is set.
            SocketController.roomId?.let { FBUploadActionViewModel.uploadAction(it, "OS_socket_connect_restart") }
        }
    } catch (e: Exception) {
    }
}
