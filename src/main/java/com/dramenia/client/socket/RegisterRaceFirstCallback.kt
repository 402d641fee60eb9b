package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerRaceFirstCallback (callback: (String) -> Unit) {
    // A new wrapper replaces the earlier one on each call.
    racefirstProcessor = { groupData -> callback(groupData) }
}
