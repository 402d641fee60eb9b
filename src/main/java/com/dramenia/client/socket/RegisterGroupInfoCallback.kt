/*
 * Replaces groupInfoProcessor with a wrapper that passes each group string to callback.
 */
package com.dramenia.client.socket

//添加监听
fun SocketController.Companion.registerGroupInfoCallback (callback: (String) -> Unit) {
    groupInfoProcessor = { groupData -> callback(groupData) }
}
