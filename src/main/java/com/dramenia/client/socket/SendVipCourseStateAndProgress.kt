/*
 * Forwards a video's state, position, sequence number and course id through the shared socket
 * transfer.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

fun sendVipCourseStateAndProgress(state: Int, url: String, position: Int, seq: Int, courseId: String) {
    SocketController.dataTransfer?.sendVipVideoStateAndProgress(state, url, position, seq, courseId)
    // The log line is written even when no transfer exists and nothing was sent.
    errorLog(SocketController.TAG, "sendVipCourseStateAndProgress: state $state pos $position seq $seq id $courseId")
}
