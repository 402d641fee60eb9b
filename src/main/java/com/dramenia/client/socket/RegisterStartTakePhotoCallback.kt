package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerStartTakePhotoCallback (callback: (Int) -> Unit) {
    // A new wrapper replaces the earlier one on each call.
    startTakePhotoProcessor = { callback(it) }
}
