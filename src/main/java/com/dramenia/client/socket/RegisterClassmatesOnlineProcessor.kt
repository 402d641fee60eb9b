package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerClassmatesOnlineProcessor (callback: (String) -> Unit) {
    // A new wrapper replaces the earlier one on each call.
    classmatesOnlineProcessor = { callback(it) }
}
