/*
 * Runs a VIP lesson around one JzvdNew player and one reader view, both driven by the index into
 * urls that showItem sets. Local player events go out over SocketController through reportVideo:
 * start, pause, completion and each new progress second. Socket callbacks for state, seek info and
 * refresh come back into showItem and the player on the main thread. The view model reports entry,
 * a class-time tick every minute and leaving. Its room ip result is what starts the socket. When
 * the last item ends, nextItem sends the end state and shows a finish toast.
 */
package com.dramenia.client.ui.classroom

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jzvd.JZDataSource
import cn.jzvd.JZMediaSystem
import cn.jzvd.JZNewEventListener
import cn.jzvd.JZUtils
import cn.jzvd.JzvdNew
import com.dramenia.base.config.getLong
import com.dramenia.base.ui.BaseActivity
import com.dramenia.client.R
import com.dramenia.client.bean.VipMsgInfo
import com.dramenia.client.config.Constant
import com.dramenia.client.config.UserSession
import com.dramenia.client.config.VipConstant
import com.dramenia.client.event.VipNextVideoEvent
import com.dramenia.client.event.VipTakePhotoEvent
import com.dramenia.client.socket.SocketController
import com.dramenia.client.ui.adapter.VipChatAdapter
import com.dramenia.client.util.ParseData
import com.dramenia.client.util.UploadImgUtil
import com.dramenia.client.util.addHttpPrefix
import com.dramenia.client.util.isVideoUrl
import com.dramenia.client.util.showFailToast
import com.dramenia.client.util.showSuccessToast
import com.dramenia.client.util.showToast
import com.dramenia.client.util.toImageViewer
import com.dramenia.client.util.toTakePhotoActivityForResult
import com.dramenia.client.viewmodel.FBClassRoomViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_vip_classroom.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.UUID

/**
 * VIP lesson: walks the course's urls in order (videos in the player, documents and pages in the
 * reader), reports the player over the classroom socket and follows the teacher's messages, with
 * chat, answer board, answer teacher and homework photos.
 */
class VipClassRoomActivity : BaseActivity() {

    private val viewModel: FBClassRoomViewModel by viewModel()

    private var roomId = ""
    private var courseId = ""
    private var handoutName = ""
    private var teacherName = ""
    private var teacherId = ""
    private var urls = arrayListOf<String>()
    /**
     * Stays -1 until showItem first runs, which is why reportVideo, the ask button and refresh
     * check index >= 0.
     */
    private var index = -1

    /**
     * Key returned by the entry report, sent again on leaving.
     */
    private var saveKey = ""

    /**
     * Set when an item is loaded, so that the player's first pause (it stops at the saved
     * position once ready) starts it instead.
     */
    private var autoPlay = false
    /**
     * The last whole second sent from progress. It is reset to -1 for each new video, so that
     * video's first second is always reported.
     */
    private var lastReportSecond = -1
    /**
     * Created in initViews, which must run before registerSocketCallback because the chat
     * callbacks use it.
     */
    private lateinit var chatAdapter: VipChatAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_classroom)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setBackEnable(true)

        roomId = intent.getStringExtra("ROOM_ID") ?: ""
        courseId = intent.getStringExtra("COURSE_ID") ?: ""
        handoutName = intent.getStringExtra("ROOM_HANDOUT_NAME") ?: ""
        teacherName = intent.getStringExtra("TEACHER_NAME") ?: ""
        teacherId = intent.getStringExtra("TEACHER_ID") ?: ""
        // Each missing extra becomes an empty string or an empty list.
        urls = intent.getStringArrayListExtra("VIP_URLS") ?: arrayListOf()
        tv_vip_title.text = handoutName

        initViews()
        initObserve()
        registerSocketCallback()

        viewModel.updateStuEnterClass(courseId)
        // The answer to getIP arrives in the classRoomIp observer, which starts the socket.
        viewModel.getIP(roomId)
        // Sends class time every 60 s for as long as the coroutine runs; the loop itself never
        // exits.
        launch {
            while (true) {
                delay(60_000)
                viewModel.updateStuClassTime(courseId)
            }
        }
        // With no urls, nothing is shown and index stays -1.
        if (urls.isNotEmpty()) showItem(0)
    }

    private fun initViews() {
        iv_vip_exit.setOnClickListener { finish() }
        tv_vip_ask.setOnClickListener {
            // The courseWareTag observer then either sends the tag through sendVipRequestChatOther
            // or shows VIP_CONNECT_FAILED.
            if (index >= 0) viewModel.getVipCoursewareTag(urls[index])
        }

        chatAdapter = VipChatAdapter(this)
        rv_vip_chat.layoutManager = LinearLayoutManager(this)
        rv_vip_chat.adapter = chatAdapter
        chatAdapter.setOnItemClick { toImageViewer(this, it.msgContent, "${roomId}_") }
        tv_vip_send.setOnClickListener { sendChat() }

        jz_vip_video.setEventListener(object : JZNewEventListener {
            override fun loading() {}

            override fun ready(isReady: Boolean) {}

            // Clears autoPlay so that every later pause is reported instead of being turned into a
            // restart.
            override fun start() {
                autoPlay = false
                reportVideo(VipConstant.VIP_VIDEO_START)
            }

            override fun complete() {
                reportVideo(VipConstant.VIP_VIDEO_END)
                // Posted: the player finishes its own completion before the next item is set up.
                jz_vip_video.post { nextItem() }
            }

            override fun pause() {
                if (autoPlay) {
                    autoPlay = false
                    // The flag is cleared first, so only the first pause after loading is
                    // swallowed; the posted start runs after this callback returns.
                    jz_vip_video.post { jz_vip_video.start() }
                } else {
                    reportVideo(VipConstant.VIP_VIDEO_PAUSE)
                }
            }

            override fun clickScreen() {
                // Pauses in state 5 and starts in any other state.
                if (jz_vip_video.state == 5) jz_vip_video.pause() else jz_vip_video.start()
            }

            override fun error() {
                showToast(Constant.PLAYER_ERROR)
            }

            override fun progress(progress: Int, position: Long, duration: Long) {
                val second = (position / 1000).toInt()
                // Example: positions 3200 and 3900 ms both give second 3, so only the first sends
                // a report; 4000 ms then sends again.
                if (jz_vip_video.state == 5 && second != lastReportSecond) {
                    lastReportSecond = second
                    reportVideo(VipConstant.VIP_VIDEO_START)
                }
            }
        })
    }

    private fun initObserve() {
        viewModel.courseSaveKey.observe(this, Observer { saveKey = it })
        // The room's socket host is under "ip2", its port under "port2" (Constant.SOCKET_PORT when absent).
        viewModel.classRoomIp.observe(this, Observer { json ->
            val ip = json?.get(Constant.CLASSROOM_SOCKET_TAG)?.asString ?: ""
            val port = json?.get("port2")?.asString ?: Constant.SOCKET_PORT
            if (ip.isNotEmpty()) {
                SocketController.setIP(ip).setPort(port).setRoomId(roomId).start()
            }
        })
        viewModel.courseWareTag.observe(this, Observer { tag ->
            if (tag.isNullOrEmpty()) showToast(Constant.VIP_CONNECT_FAILED)
            else SocketController.sendVipRequestChatOther(tag)
        })
        // Photo and next-item requests from elsewhere in the app, observed with this activity's
        // lifecycle.
        LiveEventBus.get(VipConstant.VIP_TAKE_PHOTO, VipTakePhotoEvent::class.java)
            .observe(this, Observer { takePhoto() })
        LiveEventBus.get(VipConstant.VIP_NEXT_VIDEO, VipNextVideoEvent::class.java)
            .observe(this, Observer { nextItem() })
    }

    /**
     * Socket callbacks arrive on the socket threads; each one goes on to the main thread.
     */
    private fun registerSocketCallback() {
        SocketController.registerVipReceiveVideoStateCallback { data ->
            val state = ParseData.parseVipVideoState(data)
            runOnUiThread {
                when (state) {
                    VipConstant.VIP_VIDEO_START -> jz_vip_video.start()
                    VipConstant.VIP_VIDEO_PAUSE -> jz_vip_video.pause()
                    VipConstant.VIP_VIDEO_END -> nextItem()
                }
            }
        }
        SocketController.registerVipReceiveVideoInfoCallback { data ->
            val info = ParseData.parseVipVideoInfo(data) ?: return@registerVipReceiveVideoInfoCallback
            runOnUiThread {
                // info.position is in seconds, so 12 becomes 12000 ms. The current video is seeked
                // in place; any other valid seq loads that item at the position.
                val position = info.position * 1000L
                if (info.seq == index && urls[index].isVideoUrl()) {
                    jz_vip_video.seekTo(position)
                } else if (info.seq in urls.indices) {
                    showItem(info.seq, position)
                }
            }
        }
        // Reloads the current item where it is, playing on only if it was playing.
        SocketController.registerVipRefreshVideoCallback {
            runOnUiThread {
                if (index >= 0 && urls[index].isVideoUrl()) {
                    // With play false, autoPlay stays clear, so the reloaded video stays stopped
                    // once ready.
                    showItem(index, jz_vip_video.currentPositionWhenPlaying, jz_vip_video.state == 5)
                } else if (index >= 0) {
                    showItem(index)
                }
            }
        }
        SocketController.registerVipReceiveOneChatMsgCallBack { data ->
            val item = ParseData.parseVipChatOneMsg(data) ?: return@registerVipReceiveOneChatMsgCallBack
            runOnUiThread { addChat(item) }
        }
        SocketController.registerVipReceiveChatListCallback { data ->
            val list = ParseData.parseVipChatList(data)
            runOnUiThread {
                // The received list replaces the adapter's data; an empty list skips the scroll.
                chatAdapter.setData(list)
                chatAdapter.notifyDataSetChanged()
                if (list.isNotEmpty()) rv_vip_chat.scrollToPosition(list.size - 1)
            }
        }
        SocketController.registerVipReceiveAnswerBoardUrlCallback { url ->
            runOnUiThread {
                // The video is paused before the board opens, and the board's end callback does
                // not resume it.
                jz_vip_video.pause()
                rv_vip_answer_board.visibility = View.VISIBLE
                rv_vip_answer_board.open(url.addHttpPrefix(), -1)
            }
        }
        SocketController.registerVipReceiveAnswerBoardEndCallback {
            runOnUiThread {
                rv_vip_answer_board.reset()
                rv_vip_answer_board.visibility = View.GONE
            }
        }
        SocketController.registerVipReceiveAnswerTeacherCallback { info ->
            runOnUiThread {
                // An empty answer means no teacher took the question.
                if (info.isEmpty()) {
                    showToast(Constant.VIP_CONNECT_FAILED)
                } else {
                    showToast(Constant.VIP_CONNECTED)
                    vl_vip_tch.visibility = View.VISIBLE
                    vl_vip_tch.setShowName(info)
                    vl_vip_tch.setVideoVisible(View.GONE)
                }
            }
        }
        SocketController.registerVipReceiveAnswerEndCallback {
            runOnUiThread { vl_vip_tch.reset() }
        }
    }

    /**
     * Shows item i: a video in the player (from position ms, or from its saved position when
     * position < 0; it plays once ready when play is set), anything else in the reader with its
     * time limit.
     */
    private fun showItem(i: Int, position: Long = -1, play: Boolean = true) {
        index = i
        val url = urls[i]
        rv_vip_reader.reset()
        if (url.isVideoUrl()) {
            rv_vip_reader.visibility = View.GONE
            jz_vip_video.visibility = View.VISIBLE
            val source = JZDataSource(url.addHttpPrefix(), handoutName)
            source.courseId = courseId
            // Example: position 30000 starts at 30 s. The default -1 falls back to JZUtils' saved
            // progress for this course and url.
            val start = if (position >= 0) position else JZUtils.getSavedProgress(courseId, source.currentUrl)
            // Must be set before setUp or changeUrl, because the first pause after loading reads
            // it.
            autoPlay = play
            lastReportSecond = -1
            // The first video is set up; later ones change the source of the same player.
            if (jz_vip_video.mediaInterfaceClass == null) {
                jz_vip_video.setUp(source, 0, JZMediaSystem::class.java)
                jz_vip_video.startVideoAtPos(start)
            } else {
                jz_vip_video.changeUrl(source, start)
            }
        } else {
            // Releasing the player stops any video while a document is shown.
            JzvdNew.release()
            jz_vip_video.visibility = View.GONE
            rv_vip_reader.visibility = View.VISIBLE
            // The stored duration of a url is in minutes.
            rv_vip_reader.open(url.addHttpPrefix(), getLong(VipConstant.VIP_URL_TIME_PREFIX + url) * 60)
            // Example: a stored 5 is passed to open as 300. The document is reported as started at
            // position 0 with its url and index, in the same form reportVideo uses.
            SocketController.sendVipCourseStateAndProgress(VipConstant.VIP_VIDEO_START, url, 0, index, courseId)
        }
    }

    /**
     * The last item stays on screen. Past it, each call sends the course end state again and shows
     * the finish toast after 200 ms.
     */
    private fun nextItem() {
        if (index + 1 < urls.size) {
            showItem(index + 1)
        } else {
            SocketController.sendVipCourseState(VipConstant.VIP_VIDEO_END)
            launch { CourseFinishJob().run() }
        }
    }

    /**
     * Reports the video's state and its position in seconds.
     */
    private fun reportVideo(state: Int) {
        if (index < 0) return
        // Example: 65400 ms is reported as 65.
        val position = (jz_vip_video.currentPositionWhenPlaying / 1000).toInt()
        SocketController.sendVipCourseStateAndProgress(state, urls[index], position, index, courseId)
    }

    private fun sendChat() {
        // Blank text, or no student in UserSession, sends nothing and leaves the field as it is.
        val text = et_vip_chat.text.toString().trim()
        val student = UserSession.student
        if (text.isEmpty() || student == null) return
        val item = VipMsgInfo(
            UUID.randomUUID().toString(), System.currentTimeMillis(), student.id, teacherId,
            student.name ?: "", teacherName, VipConstant.VIP_MSG_TYPE_WORDS, text
        )
        // The message gets a random UUID and the current time, and is added to the local list
        // right after it is sent.
        SocketController.sendChatMessage(item, roomId)
        addChat(item)
        et_vip_chat.setText("")
    }

    private fun addChat(item: VipMsgInfo) {
        chatAdapter.addItem(item)
        // Each added message scrolls the list to its new last row.
        rv_vip_chat.scrollToPosition(chatAdapter.itemCount - 1)
    }

    /**
     * Homework photo: UploadImgActivity uploads it (type 3 returns at once) and the url goes to the
     * teacher when the upload is done.
     */
    private fun takePhoto() {
        // These are set before UploadImgActivity starts, which sets no listeners of its own for
        // UPLOAD_VIP_HOMEWORK, so they stay in place for its upload.
        UploadImgUtil.setOnUploadSuccess { url ->
            SocketController.sendVipHomeWork(url)
            showSuccessToast(Constant.VIP_UPLOAD_SUCC)
            // Only the reader refresh is posted to the UI thread; the socket send and the toast
            // run on the listener's thread.
            runOnUiThread { rv_vip_reader.onChanged() }
        }
        UploadImgUtil.setOnUploadFailure { showFailToast(Constant.VIP_UPLOAD_FAIL) }
        // Request code 1001 is also the result code UploadImgActivity sets.
        toTakePhotoActivityForResult(this, UploadImgActivity::class.java, 1001, roomId, Constant.UPLOAD_VIP_HOMEWORK)
    }

    override fun onPause() {
        super.onPause()
        // Clearing autoPlay first means a video still waiting to start on its own stays paused.
        autoPlay = false
        jz_vip_video.pause()
    }

    override fun onDestroy() {
        // Sends the leaving report with saveKey, which is empty if the entry key never arrived.
        // This comes before the socket disconnects and the views are released.
        viewModel.updateStuLeftClass(saveKey)
        SocketController.disconnect()
        JzvdNew.release()
        rv_vip_reader.destroy()
        rv_vip_answer_board.destroy()
        super.onDestroy()
    }

    inner class CourseFinishJob {

        /**
         * Called from nextItem through the activity's launch; the toast appears 200 ms after the
         * last item ends.
         */
        suspend fun run() {
            delay(200)
            showToast("本次课程已观看完~")
        }

    }
}
