package com.dramenia.client.ui.classroom

import com.dramenia.client.R
import com.dramenia.client.ui.widget.EntranceTestView
import java.util.TimerTask

/**
 * Runs every second while the entrance test is shown: one more second on the activity's count,
 * shown on the overlay.
 */
class EntranceTestTimerTask(private val activity: ClassRoomActivity) : TimerTask() {
    override fun run() {
        val seconds = ++activity.updateEntranceTestCount
        activity.runOnUiThread {
            activity.findViewById<EntranceTestView>(R.id.et_entrancetest)?.updateTime(seconds)
        }
    }
}
