package com.dramenia.client.ui.classroom

import com.dramenia.client.util.showToast
import kotlinx.coroutines.delay

class VipClassRoomActivity {
    inner class CourseFinishJob {

        /**
         * Shows the course-finished toast after a 200 ms delay. It can only be called from a
         * coroutine.
         */
        suspend fun run() {
            delay(200)
            showToast("本次课程已观看完~")
        }

    }
}
