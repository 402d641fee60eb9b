/*
 * Sends a chat request through the shared socket transfer, skipped while none exists.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

fun sendVipRequestChat() {
    SocketController.dataTransfer?.sendVipRequestChat()
    errorLog(SocketController.TAG, "sendVipRequestChat")
}
