/*
 * Message record: id, time, sender and receiver ids and names, type and content.
 */
package com.dramenia.client.bean

data class VipMsgInfo(
    val msgId: String,
    val msgTime: Long,
    val msgSender: String,
    val msgReceiver: String,
    val msgSenderName: String,
    val msgReceiverName: String,
    val msgType: Int,
    val msgContent: String
)
