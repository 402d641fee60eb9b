package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerVipRefreshVideoCallback (callback: () -> Unit) {
    // A new wrapper replaces the earlier one on each call.
    vipReceiveRefreshVideoProcessor = { callback() }
}
