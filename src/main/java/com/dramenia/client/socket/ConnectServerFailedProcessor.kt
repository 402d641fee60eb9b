package com.dramenia.client.socket

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

// After a failed connect, waits one heartbeat tick and resets the transfer if still not connected
fun SocketController.Companion.connectServerFailedProcessor() {
    // Both flags are cleared before the delay, so the check below resets only if nothing sets
    // connected during the wait.
    GlobalScope.launch {
        try {
            connected = false
            connecting = false
            delay(HEART_TICK_TIME)
        } catch (e: CancellationException){
            return@launch
        }
        try {
            ensureActive()
            if(connected == false){
                resetDatatransfer()
            }
        } catch (e: CancellationException) { }
    }
}
