package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerVipReceiveChatListCallback (callback: (String) -> Unit) {
    // A new wrapper is added per call, so duplicate registrations are never merged.
    vipReceiveChatListCallbacks.add { callback(it) }
}
