package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerVipReceiveAnswerBoardEndCallback (callback: () -> Unit) {
    // A new wrapper is added per call, so duplicate registrations are never merged.
    vipReceiveAnswerBoardEndCallbacks.add { callback() }
}
