/*
 * Builds a chat message as a JSON string by hand and passes it to the data channel. Each text
 * field is escaped first, so quotes, backslashes and control characters cannot break the JSON.
 */
package com.dramenia.client.socket

import com.dramenia.client.bean.VipMsgInfo
import com.dramenia.client.util.errorLog

//执行发送聊天信息
internal fun sendChatMessage(item: VipMsgInfo, classroomId: String) {
    val message = String.format(
        "{\"type\":%d,\"msgId\":\"%s\",\"msgTime\":%d,\"msgSender\":\"%s\",\"msgSenderName\":\"%s\",\"msgReceiver\":\"%s\",\"msgReceiverName\":\"%s\",\"msgType\":%d,\"msgContent\":\"%s\",\"classroomId\":\"%s\"}",
        MSG.CHATMESSAGE,
        jsonEscape(item.msgId),
        item.msgTime,
        jsonEscape(item.msgSender),
        jsonEscape(item.msgSenderName),
        jsonEscape(item.msgReceiver),
        jsonEscape(item.msgReceiverName),
        item.msgType,
        jsonEscape(item.msgContent),
        jsonEscape(classroomId)
    )
    // Nothing is sent when there is no data channel, but the message is still logged.
    SocketController.dataTransfer?.sendChatMessage(message)
    errorLog(SocketController.TAG, "sendChatMessage: $message")
}

/**
 * A null value becomes the text "null" through toString, so it is sent as a quoted string.
 */
private fun jsonEscape(value: Any?): String {
    val text = value.toString()
    val sb = StringBuilder(text.length + 16)
    for (c in text) {
        when {
            c == '"' -> sb.append("\\\"")
            c == '\\' -> sb.append("\\\\")
            c == '\n' -> sb.append("\\n")
            c == '\r' -> sb.append("\\r")
            c == '\t' -> sb.append("\\t")
            c < ' ' || c == '\u2028' || c == '\u2029' -> sb.append(String.format("\\u%04x", c.code))
            else -> sb.append(c)
        }
    }
    return sb.toString()
}
