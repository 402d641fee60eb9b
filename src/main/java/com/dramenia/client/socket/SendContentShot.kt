/*
 * Passes a content-shot URL to the data channel, if present, then logs.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

internal fun sendContentShot(url: String) {
    SocketController.dataTransfer?.sendContentShot(url)
    errorLog(SocketController.TAG, "sendContentShot")
}
