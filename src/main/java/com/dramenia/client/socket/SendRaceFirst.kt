/*
 * Signals race-first on the data channel, if present, then logs.
 */
package com.dramenia.client.socket

import com.dramenia.client.util.errorLog

internal fun sendRaceFirst() {
    SocketController.dataTransfer?.raceFirst()
    errorLog(SocketController.TAG, "racefirst")
}
