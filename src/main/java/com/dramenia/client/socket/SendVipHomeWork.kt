/*
 * Sends a homework url through the shared socket transfer, skipped while none exists.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

fun sendVipHomeWork(url: String) {
    SocketController.dataTransfer?.sendVipHomework(url)
    errorLog(SocketController.TAG, "sendVipHomeWork")
}
