/*
 * Passes an entrance-test URL to the data channel, if present, then logs.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

internal fun sendEntranceTest(url: String) {
    SocketController.dataTransfer?.sendEntrancetest(url)
    errorLog(SocketController.TAG, "sendEntrancetest")
}
