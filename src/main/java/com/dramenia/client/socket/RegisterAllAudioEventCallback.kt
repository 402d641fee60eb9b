/*
 * Stores callback in micStateProcessor, the same slot that registerVipMicStateCallback overwrites.
 */
package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerAllAudioEventCallback (callback: (String) -> Unit) {
    micStateProcessor = { callback(it) }
}
