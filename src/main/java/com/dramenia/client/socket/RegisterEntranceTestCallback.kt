/*
 * Wraps a two-Int callback, forwarding state then time, into entranceTestProcessor.
 */
package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerEntranceTestCallback (callback: (Int,Int) -> Unit) {
    entranceTestProcessor = { state, time -> callback(state, time) }
}
