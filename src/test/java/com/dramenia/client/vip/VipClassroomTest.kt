/*
 * Enters the VIP classroom and the replay screen under Robolectric the way the main screen does:
 * it fetches and parses the student's VIP lessons, then follows the intent that toVipClassroom or
 * toReplay starts. The tests then play teacher and server through StandIns.socket and StandIns.api
 * and check what the room shows and sends. Each test registers its media lengths first, then calls
 * enter, which sets mark so that sent and reports see only that room's messages. await pumps the
 * main looper until a condition holds. The tests read player states as 3 preparing, 5 playing, 6
 * paused and 7 ended.
 */
package com.dramenia.client.vip

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZDataSource
import cn.jzvd.JZMediaSystem
import cn.jzvd.JZUtils
import cn.jzvd.JzvdStdNew
import com.dramenia.client.AppTest
import com.dramenia.client.R
import com.dramenia.client.StandIns
import com.dramenia.client.bean.Course
import com.dramenia.client.bean.Student
import com.dramenia.client.config.Constant
import com.dramenia.client.config.UserSession
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBMainFragmentRepository
import com.dramenia.client.socket.MSG
import com.dramenia.client.ui.ImageViewerActivity
import com.dramenia.client.ui.adapter.VipChatAdapter
import com.dramenia.client.ui.classroom.PlayVideoActivity
import com.dramenia.client.ui.classroom.UploadImgActivity
import com.dramenia.client.ui.classroom.VipClassRoomActivity
import com.dramenia.client.ui.widget.ReaderView
import com.dramenia.client.ui.widget.ViewLiveVipTch
import com.dramenia.client.util.ParseData
import com.dramenia.client.util.toReplay
import com.dramenia.client.util.toVipClassroom
import com.dramenia.client.utils.DensityUtils
import com.sun.net.httpserver.HttpServer
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** The VIP classroom entered from the main screen (course 5001: a video, then a PDF), and the replay. */
@Config(qualifiers = "w960dp-h540dp-land") // the room is held in landscape
class VipClassroomTest : AppTest() {
    private val socket get() = StandIns.socket
    private val files get() = StandIns.api.baseUrl + "files/"
    private val video get() = files + "vip-5001-1.mp4"
    /**
     * Size of socket.received when the current room was entered. enter resets it, so after a
     * second entry the first room's messages are no longer counted.
     */
    private var mark = 0

    /**
     * Moves the paused main looper's clock by ms and runs what falls due in that span; idle(0)
     * runs only tasks already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** Runs the main looper ([stepMs] of its clock per round) until [done] gives a value, at most 15 s. */
    private fun <T> await(what: String, stepMs: Long = 0, done: () -> T?): T {
        // The limit is wall time because downloads, the socket and the test servers work on other
        // threads; the looper clock moves stepMs per round on top of that. Each round sleeps at
        // least 10 ms, so with stepMs 50 the looper advances at most about 5 s per second of
        // waiting.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            idle(stepMs)
            // Any non-null result ends the wait, a false Boolean included, which is why the tests'
            // Boolean checks go through takeIf { it }.
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** What the room sent to the socket stand-in since it was entered. */
    private fun sent(type: Byte, subType: Int? = null) = socket.received.drop(mark)
        .filter { it.type == type && (subType == null || it.subType == subType.toByte()) }

    /**
     * Parses each video progress report sent since entry; the tests read its state, seq and url
     * fields.
     */
    private fun reports() = sent(MSG.SEND, MSG.VIP_SEND_VIDEO_PROGRESS).map { JSONObject(it.text) }

    /**
     * Gives each URL the same duration and no preparation delay, so the shadow player can prepare
     * it.
     */
    private fun media(duration: Int, vararg urls: String) =
        urls.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(duration, 0)) }

    /** MainFragment's place: the navigation functions start from a fragment on screen. */
    private fun mainFragment(): Fragment {
        // setup runs create, start and resume, and commitNow attaches the fragment at once, so
        // requireActivity works when the navigation functions are called.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "main").commitNow() }
    }

    /** A VIP course of 小明 as the main screen gets it from the server. */
    private fun course(id: String): Course {
        // The lesson fetch below runs with student 1001 in the session; the cast fails the test if
        // the result is not a Success.
        UserSession.setCurrentStudent(Student("1001", "小明", "13800000000", listOf(), listOf()))
        val vip = runBlocking { FBMainFragmentRepository().getStudentVipLesson() } as FBResult.Success
        // first throws if no parsed course has this id, so a missing course fails before any
        // screen opens.
        return ParseData.parseVipCourseInfo(CopyOnWriteArrayList(vip.data)).first { it.course_id == id }
    }

    /** Taps course 5001 as MainFragment does; returns once the room is on the socket and shows its chat history. */
    private fun enter(): ActivityController<VipClassRoomActivity> {
        // Taken before the room exists, so even its first socket messages count as sent.
        mark = socket.received.size
        val main = mainFragment()
        toVipClassroom(main, course("5001"))
        // Under Robolectric the started intent is only recorded; building the room from it gives
        // the room exactly the extras the main screen put in.
        val room = Robolectric.buildActivity(VipClassRoomActivity::class.java, shadowOf(main.requireActivity()).nextStartedActivity).create()
        val chat = room.get().findViewById<RecyclerView>(R.id.rv_vip_chat).adapter as VipChatAdapter
        // Captured after create but before start. The history arrives as a new list, so the await
        // below compares by identity rather than by content.
        val empty = chat.getData() // the socket starts once the room is started
        room.start().postCreate(null).resume().visible()
        await("chat history") { chat.getData().takeIf { it !== empty } }
        return room
    }

    private fun playing(player: JzvdStdNew, url: String) = await("$url playing", 50) {
        // Both conditions are needed, because the player moves through several items: state 5
        // alone could match an earlier URL.
        player.takeIf { it.state == 5 && it.jzDataSource.currentUrl == url }
    }

    @Test
    fun lessonRecordsEntryPlaysTheVideoThenShowsThePdfAndRecordsTheLeave() {
        media(2000, video)
        // These are the keys present before entry. The entry record is the one key added
        // afterwards, and singleOrNull keeps waiting while there are none or several.
        val keys = StandIns.api.enterKeys.keys.toSet()
        val room = enter()
        val key = await("entry") { (StandIns.api.enterKeys.keys - keys).singleOrNull() }
        assertEquals(listOf("5001", "1001"), listOf("courseId", "studentId").map { StandIns.api.enterKeys[key]!![it].asString })
        val player = room.get().findViewById<JzvdStdNew>(R.id.jz_vip_video)
        playing(player, video)

        val pdf = room.get().findViewById<ReaderView>(R.id.rv_vip_reader).findViewById<View>(R.id.reader_pdf_view)
        // The 2000 ms video must run out before the PDF appears, so the looper moves 100 ms per
        // round here.
        await("pdf", 100) { pdf.takeIf { it.isShown } }
        assertEquals(View.GONE, player.visibility)
        // The PDF was downloaded into the cache under its own file name, byte for byte the test
        // resource.
        assertArrayEquals(javaClass.getResourceAsStream("/com/dramenia/stubserver/files/vip-5001-2.pdf")!!.readBytes(),
            File(room.get().cacheDir, "vip-5001-2.pdf").readBytes())
        // state 0 playing / 2 ended, by item
        await("reports") { reports().takeIf { r -> r.any { it.getInt("seq") == 1 } } }
        // distinct collapses repeated reports into transitions: the video at seq 0 starts and
        // ends, then the PDF at seq 1 starts.
        assertEquals(listOf("0 0 $video", "2 0 $video", "0 1 ${files}vip-5001-2.pdf"),
            reports().map { "${it["state"]} ${it["seq"]} ${it["url"]}" }.distinct())

        room.pause().stop().destroy()
        // Destroying the room reports the leave with the same key the entry produced.
        await("leave") { StandIns.api.leftKeys.contains(key).takeIf { it } }
    }

    @Test
    fun chatGoesBothWaysOpensImagesAndComesBackAsHistory() {
        var room = enter()
        val list = room.get().findViewById<RecyclerView>(R.id.rv_vip_chat)
        val chat = list.adapter as VipChatAdapter
        val inserted = mutableListOf<Int>()
        // Records where each insert lands, to tell appended rows from rows inserted higher up.
        chat.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
        })
        val start = chat.itemCount
        room.get().findViewById<EditText>(R.id.et_vip_chat).setText("老师好")
        room.get().findViewById<View>(R.id.tv_vip_send).performClick()
        val out = JSONObject(socket.await { it in sent(MSG.CHATMESSAGE) }!!.text)
        // Student 1001 writes to teacher t1 with message type 1, text.
        assertEquals("1001 t1 1 老师好", listOf("msgSender", "msgReceiver", "msgType", "msgContent").joinToString(" ") { "${out[it]}" })

        val photo = files + "hw.jpg"
        // Pushes a type 1 text and a type 2 message whose content is an image URL, both from
        // teacher t1 to student 1001.
        for ((type, content) in listOf(1 to "你好", 2 to photo)) socket.sendChatMessage(1001, """{"msgId":"t$type",
            "msgTime":${System.currentTimeMillis()},"msgSender":"t1","msgSenderName":"王老师","msgReceiver":"1001",
            "msgReceiverName":"小明","msgType":$type,"msgContent":"$content"}""")
        await("pushed") { chat.takeIf { it.itemCount == start + 3 } }
        assertEquals(listOf(start, start + 1, start + 2), inserted) // each message becomes the new last row
        // No view holders exist without a measure and layout; 3000 px of height leaves room for
        // the three new rows.
        list.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 3000)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(start + i)!!.itemView
        // The image row shows only the sender label; its content goes to the image view instead.
        assertEquals(listOf("小明:老师好", "[老师]王老师:你好", "[老师]王老师:"),
            (0..2).map { row(it).findViewById<TextView>(R.id.tv_chat_content).text.toString() })
        row(2).findViewById<View>(R.id.iv_chat_content).performClick()
        val viewer = shadowOf(room.get()).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(photo, viewer.getStringExtra("VIP_IMAGE_VIEWER_URL"))

        room.pause().stop().destroy()
        // enter resets mark and waits for a new history list, which now holds this room's
        // messages.
        room = enter() // the room's history comes with the next entry
        val history = (room.get().findViewById<RecyclerView>(R.id.rv_vip_chat).adapter as VipChatAdapter).getData()
        assertEquals(listOf("老师好", "你好", photo), history.takeLast(3).map { it.msgContent })
        room.pause().stop().destroy()
    }

    @Test
    fun teacherMessagesSeekPauseRefreshAndPlayTheVideo() {
        media(60_000, video)
        val room = enter()
        val player = room.get().findViewById<JzvdStdNew>(R.id.jz_vip_video)
        playing(player, video)
        // position counts seconds: 20 becomes a player position of 20_000 ms, and the 500 ms
        // window allows for playback after the seek.
        socket.sendVipVideoProgress(1001, """{"id":1001,"url":"$video","position":20,"seq":0}""")
        await("seek") { player.takeIf { it.state == 5 && it.currentPositionWhenPlaying in 20_000..20_500 } }

        socket.sendVipVideoState(1001, """{"id":1001,"state":1}""")
        await("pause") { player.takeIf { it.state == 6 } }
        val at = player.currentPositionWhenPlaying
        // Refresh replaces the player's media engine, so the wait below compares this instance by
        // identity.
        val engine = player.mediaInterface
        socket.sendVipVideoRefresh(1001) // reloads where it is and stays paused
        await("refresh", 50) { player.takeIf { it.mediaInterface !== engine && it.state == 6 } }
        // Another half second shows the reloaded video stays paused at the same point instead of
        // starting again.
        idle(500)
        assertEquals(6, player.state)
        assertEquals(at, player.currentPositionWhenPlaying)

        socket.sendVipVideoState(1001, """{"id":1001,"state":0}""")
        await("play", 50) { player.takeIf { it.state == 5 && it.currentPositionWhenPlaying > at } }
        room.pause().stop().destroy()
    }

    @Test
    fun homeworkPhotoReachesTheTeacherAndTheLastItemEndsTheCourse() {
        media(60_000, video)
        val room = enter()
        // A progress message with seq 1 and the PDF URL moves the room to the course's second
        // item.
        socket.sendVipVideoProgress(1001, """{"id":1001,"url":"${files}vip-5001-2.pdf","position":0,"seq":1}""")
        val reader = room.get().findViewById<ReaderView>(R.id.rv_vip_reader)
        await("pdf", 50) { reader.findViewById<View>(R.id.reader_pdf_view).takeIf { it.isShown } }

        val app = RuntimeEnvironment.getApplication()
        // The camera permission and a resolvable capture activity let the upload screen send its
        // capture intent. The package and class names only need to exist in the package manager.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Shoot" } })
        reader.findViewById<View>(R.id.tv_reader_btn1).performClick()
        val take = Robolectric.buildActivity(UploadImgActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val camera = await("camera", 100) { shadowOf(app).nextStartedActivity }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The capture intent names where the photo goes. Registering bytes for that URI and
        // delivering RESULT_OK acts as a camera that took one.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        shadowOf(app.contentResolver).registerInputStream(output, ByteArrayInputStream("photo".toByteArray()))
        shadowOf(take.get()).receiveResult(camera, Activity.RESULT_OK, null)

        val homework = await("homework") { sent(MSG.SEND, MSG.VIPHOMEWORK.toInt()).firstOrNull() }
        // The homework message carries student id 1001 and a file URI of a jpg under
        // android_homework/v301.
        assertEquals(1001, homework.id)
        assertTrue(homework.text, homework.text.matches(Regex("file://.*/android_homework/v301/[^/]+\\.jpg")))
        await("upload toast") { ShadowToast.showedToast(Constant.VIP_UPLOAD_SUCC).takeIf { it } }

        // On the last item the third reader button is visible. Tapping it ends the course, shown
        // by a toast and a video state message with state 2.
        reader.findViewById<View>(R.id.tv_reader_btn3).apply { assertTrue(isShown) }.performClick()
        await("finish toast", 50) { ShadowToast.showedToast(Constant.VIP_COMPLETE).takeIf { it } }
        await("end state") { sent(MSG.SEND, MSG.VIP_SEND_VIDEO_STATE).firstOrNull { JSONObject(it.text).getInt("state") == 2 } }
        room.pause().stop().destroy()
    }

    @Test
    fun answerTeacherAndAnswerBoardFollowTheTeacher() {
        media(60_000, video)
        val room = enter()
        val player = room.get().findViewById<JzvdStdNew>(R.id.jz_vip_video)
        playing(player, video)
        room.get().findViewById<View>(R.id.tv_vip_ask).performClick()
        // Asking while the video plays sends a VIP_REQUEST_CHAT_OTHER message tagged mp4.
        assertEquals("mp4", await("ask") { sent(MSG.VIP_REQUEST_CHAT_OTHER).firstOrNull() }.tag)
        socket.sendAnswerTeacher(1001, "王老师")
        await("answer") { ShadowToast.showedToast(Constant.VIP_CONNECTED).takeIf { it } }
        val teacher = room.get().findViewById<ViewLiveVipTch>(R.id.vl_vip_tch)
        assertEquals(listOf(View.VISIBLE, "王老师"), listOf(teacher.visibility, teacher.showName))

        val board = room.get().findViewById<ReaderView>(R.id.rv_vip_answer_board)
        socket.sendAnswerBoardUrl(1001, files + "board-5001.txt") // an office document
        // the X5 reader stands in the board; with no X5 core on this host its opening is retried
        val office = board.findViewById<ViewGroup>(R.id.reader_office_view)
        // The office document opens in a TbsReaderView placed as the office container's first
        // child.
        await("board", 50) { office.takeIf { it.isShown && it.getChildAt(0) is TbsReaderView } }
        // ReaderView's private handler holds the retry. Pending work on it shows the opening is
        // queued again, while the loading view stays visible.
        val retry = ReaderView::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(board) as Handler
        assertTrue(retry.hasMessagesOrCallbacks())
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.rl_pdf_first_loading).visibility)
        assertEquals(6, player.state) // the board pauses the video
        socket.sendAnswerBoardEnd(1001)
        await("board end") { board.takeIf { it.visibility == View.GONE } }

        // A board whose download failed: ending it cancels the download without starting it again.
        val requests = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> requests.incrementAndGet(); ex.sendResponseHeaders(404, -1); ex.close() }
        server.start()
        try {
            socket.sendAnswerBoardUrl(1001, "http://127.0.0.1:${server.address.port}/gone.pdf")
            await("download error") { ShadowToast.showedToast("当前网络状况不稳定~").takeIf { it } }
            socket.sendAnswerBoardEnd(1001)
            await("board end") { board.takeIf { it.visibility == View.GONE } }
            // About 400 ms of rounds, each running the looper, gives a queued retry time to reach
            // the server. A count of one shows the failed download was not started again after the
            // end.
            repeat(20) { idle(0); Thread.sleep(20) }
            assertEquals(1, requests.get())
        } finally {
            server.stop(0)
        }
        room.pause().stop().destroy()
    }

    @Test
    fun videoLeftBeforeReadyPlaysOnFromItsSavedPointAndOneWithoutListenerEnds() {
        // A 1000 ms preparation delay keeps the player in state 3 right after entry. 30_000 ms is
        // saved as this video's progress for course 5001.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(60_000, 1000))
        JZUtils.saveProgress("5001", video, 30_000)
        val room = enter()
        val player = room.get().findViewById<JzvdStdNew>(R.id.jz_vip_video)
        assertEquals(3, player.state) // still preparing
        // Pausing and resuming before the player is ready; 1500 ms of looper time then lets the
        // delayed preparation finish.
        room.pause().resume()
        idle(1500)
        socket.sendVipVideoState(1001, """{"id":1001,"state":0}""")
        playing(player, video)
        assertTrue(player.currentPositionWhenPlaying >= 30_000)
        room.pause().stop().destroy()

        val url = files + "bare.mp4"
        media(1000, url)
        // A player set up in code, outside the room, with course 5001 on its data source.
        val bare = JzvdStdNew(mainFragment().requireActivity())
        bare.setUp(JZDataSource(url, "").apply { courseId = "5001" }, 0, JZMediaSystem::class.java)
        bare.startVideo()
        // The test expects the player to stop in state 6 by itself once prepared; start then plays
        // it to state 7.
        await("first pause", 50) { bare.takeIf { it.state == 6 } }.start()
        await("end", 50) { bare.takeIf { it.state == 7 } }.reset()
        // After playing to the end, the saved progress for this course and URL is 0, so the video
        // would start over.
        assertEquals(0, JZUtils.getSavedProgress("5001", url))
        JzvdStdNew.release()
    }

    @Test
    fun viewsBuiltInCodeWorkAndTheReaderShowsOnlyItsLastDocument() {
        val activity = mainFragment().requireActivity()
        // A height spec of 0 is UNSPECIFIED. With its video part gone, the tile is expected to
        // measure 220 px plus 9 dp converted for this screen.
        val tile = ViewLiveVipTch(activity).apply { setVideoVisible(View.GONE); measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), 0) }
        assertEquals(listOf(View.GONE, 220 + DensityUtils.dp2px(activity, 9f)), listOf((tile.contentView as View).visibility, tile.measuredHeight))

        val reader = ReaderView(activity).also { activity.setContentView(it) }
        val pdf = javaClass.getResourceAsStream("/com/dramenia/stubserver/files/vip-5001-2.pdf")!!.readBytes()
        // Only a.pdf, b.txt and c.txt are cached; slow.txt is not, and must come from the server
        // below.
        File(activity.cacheDir, "a.pdf").writeBytes(pdf)
        listOf("b.txt", "c.txt").forEach { File(activity.cacheDir, it).writeText(it) }
        val gate = CountDownLatch(1)
        val served = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // gate holds the slow response until a.pdf is open, so the download is still running when
        // it is replaced; served marks that the body was written.
        server.createContext("/") { ex -> gate.await(); ex.sendResponseHeaders(200, 4); ex.responseBody.use { it.write("slow".toByteArray()) }; served.countDown() }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}/"
        val office = reader.findViewById<ViewGroup>(R.id.reader_office_view)
        try {
            reader.open(base + "slow.txt", -1) // downloads
            reader.open(base + "a.pdf", -1) // in the cache: shown at once, the download stops
            gate.countDown()
            // Waits up to 5 s for the held response, then runs the looper for about 400 ms, so a
            // late download result would have had its chance to replace the PDF.
            served.await(5, TimeUnit.SECONDS)
            repeat(20) { idle(0); Thread.sleep(20) }
            assertEquals(listOf(true, false), listOf(reader.findViewById<View>(R.id.reader_pdf_view).isShown, office.isShown))
            // a second office document takes the place of the first
            listOf("b.txt", "c.txt").forEach { reader.open(base + it, -1); idle(0) }
            assertEquals(1, office.childCount)
        } finally {
            server.stop(0)
            reader.destroy()
        }
    }

    @Test
    fun replayPlaysTheCoursesVideosOneAfterAnother() {
        val urls = listOf(files + "vip-5002-1.mp4", files + "vip-5002-2.mp4")
        // Both replay videos last 1000 ms, and playing must see each become current in list order
        // before the COMPLETE toast.
        media(1000, *urls.toTypedArray())
        val main = mainFragment()
        toReplay(main, course("5002"))
        val replay = Robolectric.buildActivity(PlayVideoActivity::class.java, shadowOf(main.requireActivity()).nextStartedActivity).setup()
        val player = replay.get().findViewById<JzvdStdNew>(R.id.jz_play_video)
        urls.forEach { playing(player, it) }
        await("end", 50) { ShadowToast.showedToast(Constant.COMPLETE).takeIf { it } }
        replay.pause().stop().destroy()
    }
}
