package com.dramenia.client.ui.classroom

import android.os.Bundle
import android.view.WindowManager
import cn.jzvd.JZDataSource
import cn.jzvd.JZMediaSystem
import cn.jzvd.JZNewEventListener
import cn.jzvd.JzvdNew
import com.dramenia.base.ui.BaseActivity
import com.dramenia.client.R
import com.dramenia.client.config.Constant
import com.dramenia.client.util.showToast
import kotlinx.android.synthetic.main.activity_play_video.*

/**
 * Replay: plays the urls of "VIP_URLS" one after another. Saved positions are keyed by the room.
 */
class PlayVideoActivity : BaseActivity() {

    private var roomId = ""
    private var handoutName = ""
    private var urls = arrayListOf<String>()
    private var index = -1

    /**
     * Set when a url is loaded, so that the player's first pause (it stops at the saved position
     * once ready) starts it instead.
     */
    private var autoPlay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setBackEnable(true)

        roomId = intent.getStringExtra("ROOM_ID") ?: ""
        handoutName = intent.getStringExtra("ROOM_HANDOUT_NAME") ?: ""
        urls = intent.getStringArrayListExtra("VIP_URLS") ?: arrayListOf()
        tv_play_title.text = handoutName
        iv_play_exit.setOnClickListener { finish() }

        jz_play_video.setEventListener(object : JZNewEventListener {
            override fun loading() {}

            override fun ready(isReady: Boolean) {}

            override fun start() {
                autoPlay = false
            }

            override fun complete() {
                // Posted: the player finishes its own completion before the next url is set up.
                jz_play_video.post { playNext() }
            }

            override fun pause() {
                if (autoPlay) {
                    autoPlay = false
                    jz_play_video.post { jz_play_video.start() }
                }
            }

            override fun clickScreen() {
                if (jz_play_video.state == 5) jz_play_video.pause() else jz_play_video.start()
            }

            override fun error() {
                showToast(Constant.PLAYER_ERROR)
            }

            override fun progress(progress: Int, position: Long, duration: Long) {}
        })
        playNext()
    }

    private fun playNext() {
        if (index + 1 >= urls.size) {
            if (index >= 0) showToast(Constant.COMPLETE)
            return
        }
        index++
        val source = JZDataSource(urls[index], handoutName)
        source.courseId = roomId
        autoPlay = true
        // The first url is set up; later ones change the source of the same player.
        if (jz_play_video.mediaInterfaceClass == null) {
            jz_play_video.setUp(source, 0, JZMediaSystem::class.java)
            jz_play_video.startVideo()
        } else {
            jz_play_video.changeUrl(source, 0)
        }
    }

    override fun onPause() {
        super.onPause()
        autoPlay = false
        jz_play_video.pause()
    }

    override fun onDestroy() {
        JzvdNew.release()
        super.onDestroy()
    }
}
