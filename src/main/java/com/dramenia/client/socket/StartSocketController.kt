/*
 * Replaces the shared socket transfer with one built from the configured address and port, then
 * initialises it.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

fun startSocketController() {
    // Both values must be set first, or this throws.
    SocketController.dataTransfer = Datatransfer(SocketController.SOCKET_IP!!, SocketController.SOCKET_PORT!!)
    SocketController.initDatatransfer()
    errorLog(SocketController.TAG, "SocketController start")
}
