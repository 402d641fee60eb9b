package com.dramenia.client.ui.classroom

import android.os.Bundle
import com.dramenia.base.ui.BaseActivity
import com.dramenia.client.R
import com.dramenia.client.config.UserSession
import com.dramenia.client.util.showToast
import com.zalnotra.room.MeetingNotify
import com.zalnotra.room.RoomClient

/**
 * Base of the TalkCloud screens. The TalkCloud SDK shows its own room UI; this screen listens to
 * RoomClient and clears the in-room flag when the room ends (or a join fails), then closes. Leaving
 * this screen leaves the room. Back leaves.
 */
abstract class BaseTalkCloudActivity : BaseActivity(), MeetingNotify {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackEnable(true)
        RoomClient.getInstance().setNotify(this)
    }

    open fun getLogTag(): String = javaClass.simpleName

    override fun onJoinRoomFailed(code: Int) {
        UserSession.setInRoom(false)
        showToast(getString(R.string.tk_join_room_failed, code))
        finish()
    }

    override fun onRoomLeft() {
        UserSession.setInRoom(false)
        if (!isFinishing) finish()
    }

    override fun onDestroy() {
        RoomClient.getInstance().leaveRoom()
        RoomClient.getInstance().setNotify(null)
        super.onDestroy()
    }
}
