/*
 * Signals a raised hand on the data channel, if present, then logs.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

internal fun sendHandsUp() {
    SocketController.dataTransfer?.handsUp()
    errorLog(SocketController.TAG, "sendHandsUp")
}
