/*
 * Passes a course state number to the data channel, if present, then logs.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

internal fun sendVipCourseState(state: Int) {
    SocketController.dataTransfer?.sendVipCourseState(state)
    errorLog(SocketController.TAG, "sendVipCourseState")
}
