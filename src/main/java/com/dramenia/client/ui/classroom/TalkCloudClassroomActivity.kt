package com.dramenia.client.ui.classroom

import android.os.Bundle
import com.zalnotra.room.RoomClient
import com.dramenia.client.config.UserSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TalkCloudClassroomActivity : BaseTalkCloudActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serial = intent.getStringExtra("ROOM_SERIAL") ?: ""
        password = intent.getStringExtra("ROOM_PASSWORD") ?: ""
        // The 500 ms delay runs on the main thread after super.onCreate has returned, in this
        // activity's scope, so leaving the screen first cancels the join.
        launch {
            delay(500)
            joinRoom()
        }
    }

    private var serial = ""
    private var password = ""

    private fun joinRoom() {
        // The in-room flag is set before the join call.
        UserSession.setInRoom(true)
        val map: HashMap<String?, Any?> = HashMap()
        map["serial"] = serial
        if (password.isNotEmpty()) map["password"] = password
        map["userrole"] = 2
        // Throws if the session has no student or the student has no name or id.
        map["nickname"] = UserSession.student?.name!!
        map["userid"] = UserSession.student?.id!!
        RoomClient.getInstance().joinRoom(this, map)
    }

}
