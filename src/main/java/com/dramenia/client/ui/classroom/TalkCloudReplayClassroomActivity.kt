/*
 * Opens a recorded lesson in one of two ways, chosen by the ROOM_REPLAY_TYPE extra. A missing
 * extra or 0 joins a room playback using the path, serial and record title. Any other value hands
 * the path to MP4 playback and closes this activity. The choice runs after a 500 ms delay in the
 * activity's coroutine scope.
 */
package com.dramenia.client.ui.classroom

import android.os.Bundle
import com.zalnotra.room.RoomClient
import com.dramenia.client.config.UserSession
import com.dramenia.client.util.errorLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TalkCloudReplayClassroomActivity : BaseTalkCloudActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        replayType = intent.getIntExtra("ROOM_REPLAY_TYPE", 0)
        pathUrl = intent.getStringExtra("ROOM_PATH") ?: ""
        if (replayType == 0) {
            // Serial and title are read only for type 0, because only toReplay sends them. They
            // stay empty otherwise.
            serial = intent.getStringExtra("ROOM_SERIAL") ?: ""
            recordTitle = intent.getStringExtra("ROOM_RECORD_TITLE") ?: ""
        }
        launch {
            delay(500)
            if (replayType == 0) toReplay() else toReplayMp4()
        }
    }

    private var replayType: Int = 0
    private var pathUrl = ""

    //for replay
    private var serial = ""
    private var recordTitle = ""

    private fun toReplay() {
        getLogTag().errorLog(pathUrl)
        // The in-room flag is set only on this path. MP4 playback leaves it unchanged.
        UserSession.setInRoom(true)
        val params: HashMap<String?, Any?> = HashMap()
        params["domain"] = "YOUR_DOMAIN"
        params["path"] = pathUrl
        params["serial"] = serial
        params["recordtitle"] = recordTitle
        RoomClient.getInstance().joinPlayBackRoom(this, params)
    }

    private fun toReplayMp4() {
        getLogTag().errorLog(pathUrl)
        RoomClient.getInstance().joinPlayMp4Back(this, pathUrl)
        // The activity finishes right after the handoff, so it does not stay on the back stack
        // behind the MP4 player.
        finish()
    }

}
