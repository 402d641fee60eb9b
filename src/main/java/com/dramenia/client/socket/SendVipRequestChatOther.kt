/*
 * Requests a chat for the given tag through the shared socket transfer.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

fun sendVipRequestChatOther(tag: String) {
    if (SocketController.dataTransfer == null || SocketController.connecting) {
        // With no transfer, or while still connecting, the answer processor gets an empty string
        // at once.
        SocketController.vipReceiveAnswerTeacherProcessor?.invoke("")
    } else {
        SocketController.dataTransfer?.sendVipRequestChatOther(tag)
        errorLog(SocketController.TAG, "sendVipRequestChatOther")
    }
}
