/*
 * Passes a homework URL to the data channel, if present, then logs.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

internal fun sendHomeWork(url: String) {
    SocketController.dataTransfer?.sendHomework(url)
    errorLog(SocketController.TAG, "sendHomeWork")
}
