package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerRaceFirstCallback (callback: (String) -> Unit) {
    // A new wrapper is added per call, so duplicate registrations are never merged.
    raceFirstCallbacks.add { groupData -> callback(groupData) }
}
