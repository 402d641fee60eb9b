/*
 * Each invocation runs connectServerFailedProcessor, which launches one more delayed connection
 * check.
 */
package com.dramenia.client.socket

val initDatatransferCallback = {
    SocketController.connectServerFailedProcessor()
}
