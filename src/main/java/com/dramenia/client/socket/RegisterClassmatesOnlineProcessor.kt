package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerClassmatesOnlineProcessor (callback: (String) -> Unit) {
    // A new wrapper is added per call, so duplicate registrations are never merged.
    classmatesOnlineProcessor.add { callback(it) }
}
