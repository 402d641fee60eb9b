package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerVipReceiveChatListCallback (callback: (String) -> Unit) {
    // A new wrapper replaces the earlier one on each call.
    vipReceiveChatListProcessor = { callback(it) }
}
