package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerStartTakePhotoCallback (callback: (Int) -> Unit) {
    // A new wrapper is added per call, so duplicate registrations are never merged.
    startTakePhotoCallbacks.add { callback(it) }
}
