/*
 * Reopens the data channel when one exists and no connect is underway; otherwise it clears the
 * connecting flag and restarts the socket.
 */
package com.dramenia.client.socket

internal fun resetDatatransfer() {
    if (SocketController.dataTransfer != null) {
        if (!SocketController.connecting) {
            SocketController.connecting = true
            SocketController.initDatatransfer()
        }
    } else {
        SocketController.connecting = false
        SocketController.restart()
    }
}
