/*
 * Runs ClassRoomActivity end to end against the socket and API servers held by StandIns and the
 * in-process ZegoMediaService. Before each test, enter() does the following in order: it clears
 * the socket connection and the media streams, seeds prefs and the session for student 1001, and
 * loads today's lessons through FBMainFragmentViewModel. It then opens lesson 101 through
 * toClassroom from a bare fragment and waits for both the socket login and the start of
 * publishing. Each test pushes server events, such as socket messages or streams added and
 * removed. It then polls the main looper with await/until and checks views, the room's Zego state,
 * messages sent after mark, and what the API server recorded. The servers outlive each test, so
 * their recorded lists keep growing across tests.
 */
package com.dramenia.client.classroom

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.TextureView
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dramenia.base.config.getInt
import com.dramenia.base.config.setInt
import com.dramenia.base.config.setString
import com.dramenia.client.AppTest
import com.dramenia.client.R
import com.dramenia.client.StandIns
import com.dramenia.client.bean.Student
import com.dramenia.client.config.UserSession
import com.dramenia.client.socket.MSG
import com.dramenia.client.socket.SocketController
import com.dramenia.client.ui.classroom.ClassRoomActivity
import com.dramenia.client.ui.classroom.UploadImgActivity
import com.dramenia.client.ui.dialog.ChangeRatioDialog
import com.dramenia.client.ui.widget.ViewLive
import com.dramenia.client.ui.widget.ViewLiveV2
import com.dramenia.client.util.getRaceToFirstMarginTop
import com.dramenia.client.util.toClassroom
import com.dramenia.client.utils.DateChecker
import com.dramenia.client.viewmodel.FBMainFragmentViewModel
import com.dramenia.stubserver.ClassroomSocketServer
import com.zego.zegoliveroom.ZegoMediaService
import com.zego.zegoliveroom.constants.ZegoConstants
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit

/** The small-group classroom entered from today's lesson 101 (begun 10 min ago) as the main screen does. */
@Config(qualifiers = "w960dp-h540dp-land")
class ClassroomTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One server for the whole run, so its received list also holds messages from earlier tests.
     */
    private val socket get() = StandIns.socket
    /**
     * Assigned in enter(); leave() tears this activity down after every test.
     */
    private lateinit var controller: ActivityController<ClassRoomActivity>
    private val room get() = controller.get()
    /**
     * Read from the activity on every access, so it always reflects the room currently entered.
     */
    private val zego get() = room.getZegoLiveRoom()
    /**
     * Size of socket.received when this test entered; sent() and the login lookup skip everything
     * before it.
     */
    private var mark = 0
    /**
     * The first STU_LOGIN message after mark, kept for the ids checked in the first test.
     */
    private lateinit var login: ClassroomSocketServer.ClientMessage

    /**
     * With 0 it runs only the tasks already due; a positive value also moves the looper clock,
     * which fires delayed posts such as the class-state image timers.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** Runs the main looper until [done] gives a value, at most 15 s. */
    private fun <T> await(what: String, done: () -> T?): T {
        // The deadline uses wall time rather than looper time, because answers arrive from server
        // and network threads that only progress in real time.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // Each pass lets main-thread callbacks posted by those threads run before done() is
            // checked.
            idle()
            done()?.let { return it }
            // Gives the other threads time to deliver before the next check.
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * A false result becomes null, so await keeps polling until the condition holds.
     */
    private fun until(what: String, done: () -> Boolean) = await(what) { done().takeIf { it } }

    /** What the room sent on the socket since it was entered, by sub-type. */
    private fun sent(subType: Byte) = socket.received.drop(mark).filter { it.type == MSG.SEND && it.subType == subType }

    private fun <V : View> v(id: Int): V = room.findViewById(id)

    private fun live(id: Int) = v<ViewLive>(id)

    /**
     * Compares the resource id the drawable was created from, not its pixels.
     */
    private fun image(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    /**
     * Passes if a toast with exactly this text has been shown since the last ShadowToast reset,
     * even if it is no longer visible.
     */
    private fun toasted(text: String) = until("toast $text") { ShadowToast.showedToast(text) }

    @Before
    fun enter() {
        // Drops the previous test's connection so this room performs a fresh STU_LOGIN.
        SocketController.disconnect()
        // Clears streams left over from earlier tests, such as the teacher stream or classmates.
        ZegoMediaService.reset()
        // Student 1001 gives the login id and the own stream id stu_1001.
        setString("STUDENT_ID", "1001")
        // Starting quality 1; the first test expects it to become 0 after picking the
        // high-definition choice.
        setInt("CLASSROOM_RADIO", 1)
        UserSession.setCurrentStudent(Student("1001", "小明", "13800000000", listOf(2), listOf(1)))
        mark = socket.received.size
        // getLessons fetches from the API server asynchronously; curCourseInfos fills in later.
        val home = GlobalContext.get().get<FBMainFragmentViewModel>().apply { getLessons(DateChecker.getDate(), true) }
        val course = await("lessons") { home.curCourseInfos.value?.firstOrNull { it.id == "101" } }
        // toClassroom needs a Fragment attached to an activity; commitNow attaches it before the
        // call.
        val main = Fragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(main, "main").commitNow()
        toClassroom(main, course)
        // toClassroom started the room for a result from the host activity; that intent is
        // replayed into a new ClassRoomActivity, and setup() takes it through create, start and
        // resume.
        controller = Robolectric.buildActivity(ClassRoomActivity::class.java, shadowOf(main.requireActivity()).nextStartedActivityForResult.intent).setup()
        // The join completes in two steps: the socket login arrives first, then the media room
        // starts publishing the own stream.
        login = await("socket login") { socket.received.drop(mark).firstOrNull { it.type == MSG.STU_LOGIN } }
        until("publishing") { zego.publishingStreamID != null }
    }

    @After
    fun leave() {
        // Releases the socket and media room before the next test's enter(); this also runs after
        // the exit test has already finished the activity.
        controller.pause().stop().destroy()
    }

    @Test
    fun joinsSocketAndZegoAndFollowsTheTeacherWithQualityChoice() {
        // Both ids reach the socket as integers, though the prefs hold them as strings.
        assertEquals(listOf(101, 1001), listOf(login.roomId, login.id))
        assertEquals(listOf("101", ZegoConstants.RoomRole.Audience), listOf(zego.roomID, zego.role))
        assertEquals("stu_1001", zego.publishingStreamID)
        assertEquals("stu_1001", live(R.id.vl_view1).streamID)
        // The local camera preview is drawn into the own window's texture view.
        assertTrue(zego.previewView === live(R.id.vl_view1).contentView)
        // The own microphone starts muted; only the teacher's mic messages or the stage open it.
        assertTrue(zego.audioPublishMuted)
        // The stream's extra info is JSON whose rtmp field combines the host, room 101 and stream
        // stu_1001.
        assertEquals("rtmp://127.0.0.1/zego/101/stu_1001", await("extra info") { zego.streamExtraInfo }.let { JSONObject(it)["rtmp"] })
        // no teacher yet, past the ready time: the waiting image; quality can't change
        until("waiting image") { image(v(R.id.iv_classstate)) == R.mipmap.class_state1 }
        // With no teacher stream, the quality button opens no ChangeRatioDialog.
        v<View>(R.id.main_content).performClick()
        v<View>(R.id.change_radio).performClick()
        assertFalse(ShadowDialog.getLatestDialog() is ChangeRatioDialog)

        // A stream id starting with tch_ is treated as the teacher and shown in the big window.
        ZegoMediaService.addStream("101", "tch_1", "王老师")
        until("teacher") { zego.playViews["tch_1"] === live(R.id.vl_big_view).contentView }
        // Video layer 1 matches CLASSROOM_RADIO 1, set in enter().
        assertEquals(1, zego.videoLayers["tch_1"])
        assertEquals(R.mipmap.class_ready, image(v(R.id.iv_classstate)))
        // The readying sound is queued as one effect, and its path must exist as a file on disk.
        assertTrue(room.getAudioPlayer()!!.effects.single().path.let { it.endsWith("class_readying.mp3") && File(it).exists() })
        // Looper time drives the state image: after 700 ms it switches to class_ready0, and after
        // a further 2700 ms it is hidden.
        idle(700)
        assertEquals(R.mipmap.class_ready0, image(v(R.id.iv_classstate)))
        idle(2700)
        assertEquals(View.GONE, v<View>(R.id.iv_classstate).visibility)
        // The API records a resolution report of student stream, teacher stream, room, 720 and a
        // flag; the flag is "0" here on joining and "1" on leaving (see below).
        until("begin report") { StandIns.api.resolutions.contains(listOf("stu_1001", "tch_1", "101", "720", "0")) }

        // Waits until the wall-clock second is past the start time the room recorded for the
        // current quality, so the switch falls in a later second.
        until("a second at this quality") { System.currentTimeMillis() / 1000 > room.getResolutionStartTime() }
        v<View>(R.id.change_radio).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ChangeRatioDialog
        dialog.findViewById<View>(R.id.tv_ratio_high).performClick()
        idle()
        toasted("切换成功")
        // High definition maps to layer 0; the label and the saved pref change along with it.
        assertEquals(listOf(0, "高清", 0), listOf(zego.videoLayers["tch_1"], v<TextView>(R.id.change_radio).text.toString(), getInt("CLASSROOM_RADIO", 1)))

        ZegoMediaService.removeStream("101", "tch_1")
        // With the teacher gone, the waiting image must be both set and visible again.
        until("waiting again") { image(v(R.id.iv_classstate)) == R.mipmap.class_state1 && v<View>(R.id.iv_classstate).isShown }
        assertFalse(zego.playViews.containsKey("tch_1"))
        until("left report") { StandIns.api.resolutions.contains(listOf("stu_1001", "tch_1", "101", "720", "1")) }
    }

    @Test
    fun groupWindowsMicrophonesAndStage() {
        // Teacher and two classmates join; stu_1003 is not in the group sent below.
        listOf("tch_1", "stu_1002", "stu_1003").forEach { ZegoMediaService.addStream("101", it) }
        until("teacher") { zego.playViews.containsKey("tch_1") }
        // A group of the own stream and stu_1002; the order of entries decides which window each
        // student gets.
        val group = """{"data":[{"streamid":"stu_1001","group":1,"name":"小明","groupname":"第一组"},{"streamid":"stu_1002","group":1,"name":"小红"}]}"""
        socket.sendGroupInfo(1001, group)
        // The group member takes the second window and is played there.
        until("group") { live(R.id.vl_view2).streamID == "stu_1002" && zego.playViews.containsKey("stu_1002") }
        assertEquals(listOf("小红", "第一组", 1), listOf(live(R.id.vl_view2).showName, v<TextView>(R.id.tv_group_name).text.toString(), zego.viewModes["stu_1002"]))
        // The third window stays free, and the non-member stu_1003 is not played.
        assertTrue(live(R.id.vl_view3).isFree)
        assertFalse(zego.playViews.containsKey("stu_1003"))

        // Per-stream mic states: own mic on, the classmate's off, which shows as the disabled
        // icon.
        socket.sendAllMic(1001, """{"data":[{"streamid":"stu_1001","mic":1},{"streamid":"stu_1002","mic":0}]}""")
        until("own mic open") { !zego.audioPublishMuted }
        assertEquals(R.mipmap.class_microphone, image(live(R.id.vl_view1).findViewById(R.id.iv_audio)))
        assertEquals(R.mipmap.class_microphone_disable, image(live(R.id.vl_view2).findViewById(R.id.iv_audio)))
        // A list holding only the own stream with mic 0 mutes publishing again.
        socket.sendAllMic(1001, """{"data":[{"streamid":"stu_1001","mic":0}]}""")
        until("own mic closed") { zego.audioPublishMuted }

        // on stage: own mic open; a classmate outside the group is heard, not seen
        socket.sendChatOnline(1001, """{"data":["stu_1001","stu_1003","stu_1002"]}""")
        until("stage audio") { zego.playViews.containsKey("stu_1003") }
        assertFalse(zego.audioPublishMuted)
        // The off-group classmate is played with no view: video inactive, audio active.
        assertEquals(listOf(null, false, true), listOf(zego.playViews["stu_1003"], zego.videoActive["stu_1003"], zego.audioActive["stu_1003"]))
        // On stage, the group classmate's mic icon shows as enabled even though their mic was off.
        assertEquals(R.mipmap.class_microphone, image(live(R.id.vl_view2).findViewById(R.id.iv_audio)))
        // An empty stage list stops the extra audio stream and mutes the own mic again.
        socket.sendChatOnline(1001, """{"data":[]}""")
        until("off stage") { !zego.playViews.containsKey("stu_1003") }
        assertTrue(zego.audioPublishMuted)

        // A new group name, with stu_1002 removed from the data, frees and hides window 2 and
        // shows the regroup toast.
        socket.sendGroupInfo(1001, group.replace("第一组", "第二组").replace(""",{"streamid":"stu_1002","group":1,"name":"小红"}""", ""))
        until("regrouped") { live(R.id.vl_view2).isFree }
        toasted("注意，你的小组可能发生了变化哦~")
        assertEquals(listOf("第二组", View.GONE), listOf(v<TextView>(R.id.tv_group_name).text.toString(), live(R.id.vl_view2).visibility))
        assertFalse(zego.playViews.containsKey("stu_1002"))

        // windows built in code, with only a context, have their views as those of the layout
        for (window in listOf(ViewLive(room), ViewLiveV2(room))) {
            window.setShowName("小红")
            assertEquals("小红", window.showName)
            assertTrue(window.contentView is TextureView)
        }
    }

    /** The camera app: resolves ACTION_IMAGE_CAPTURE; FEATURE_CAMERA for hasCamera. */
    private fun camera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "camera" } }
        })
    }

    /**
     * Starts UploadImgActivity from the room's request and idles 600 ms, so it has either launched
     * the capture or finished.
     */
    private fun upload(intent: Intent) = Robolectric.buildActivity(UploadImgActivity::class.java, intent).setup().get().also { idle(600) }

    @Test
    fun raceHandUpPhotoStageHomeworkAndExitSummary() {
        // The race button appears with the margins given by getRaceToFirstMarginTop.
        socket.sendRaceFirstStart(1001)
        val race = await("race button") { v<View>(R.id.btn_racetofirst).takeIf { it.isShown } }
        val margins = race.layoutParams as MarginLayoutParams
        assertEquals(listOf(getRaceToFirstMarginTop(), 0), listOf(margins.topMargin, margins.bottomMargin))
        race.performClick()
        // A tap sends one SEND_RACE_FIRST message carrying the student's name as its text.
        assertEquals("小明", await("race first") { sent(MSG.SEND_RACE_FIRST).singleOrNull() }.text)
        socket.sendRaceFirstEnd(1001)
        until("race over") { race.visibility == View.GONE }

        v<View>(R.id.handup).performClick()
        toasted("真棒，你正在积极举手哦~")
        // The hand-up message carries the numeric student id.
        assertEquals(1001, await("hand up") { sent(MSG.SEND_HANDS_UP).singleOrNull() }.id)

        // Flag 1 opens the photo-answer round and 0 closes it; each is checked by its toast.
        socket.sendStartTakePhoto(1001, 1)
        toasted("开始答题啦~")
        socket.sendStartTakePhoto(1001, 0)
        toasted("拍照答题环节已经结束~")

        // homework: camera → COS → the object's URL on the socket
        camera()
        // Homework requests use CALLBACK_TYPE 1; the entrance test below uses 2.
        v<View>(R.id.takepicture).performClick()
        val request = shadowOf(room).nextStartedActivityForResult.intent
        assertEquals(listOf("101", 1), listOf(request.getStringExtra("ROOM_ID"), request.getIntExtra("CALLBACK_TYPE", 0)))
        val photo = upload(request)
        val capture = shadowOf(photo).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // A 40×30 JPEG is registered under the capture's EXTRA_OUTPUT uri, so reading that uri
        // yields real image bytes.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(app.contentResolver).registerInputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(jpeg.toByteArray()))
        // Delivers the camera result, which starts the upload.
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, Intent())
        // The upload activity finishes once the upload is done and returns the URL in
        // INTENT_UPLOADURL.
        until("uploaded") { photo.isFinishing }
        val url = shadowOf(photo).resultIntent.getStringExtra("INTENT_UPLOADURL")!!
        // the COS stand-in was built with the first test's context: its folder is the one in the URL
        val obj = File(URI(url))
        assertTrue(url, obj.path.endsWith("/cos/homework/android_homework/101/" + url.substringAfterLast('/')))
        assertTrue(obj.length() > 0)
        // Forwards the upload activity's result to the room, as the system would on return.
        shadowOf(room).receiveResult(request, shadowOf(photo).resultCode, shadowOf(photo).resultIntent)
        // The homework message text is exactly the uploaded URL.
        assertEquals(url, await("homework") { sent(MSG.HOMEWORK).singleOrNull() }.text)
        toasted("作业上传成功")

        v<View>(R.id.exit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(room.isFinishing)
        assertNull(zego.roomID)
        assertFalse(ZegoMediaService.hasStream("101", "stu_1001"))
        assertFalse(SocketController.connected)
        // The server's view of the login is cleared asynchronously, so it is polled.
        until("socket closed") { !socket.isLoggedIn(1001) }
        val summary = await("summary") { StandIns.api.actions.firstOrNull { it.first == "101" && it.second.contains("OS_class_state") } }
        // The summary counts this test's events: one photo, one race, one hand up, no mic and no
        // quality change.
        assertTrue(summary.second, summary.second.contains(""""picture":"1","rush":"1","handup":"1","turnonmic":"0","resolution":"0""""))
    }

    @Test
    fun entranceTestAnswerGoesToSocketAndServerWithRetry() {
        // Flag 1 with a start 65 s in the past, so the timer already shows over a minute.
        socket.sendEntranceTest(1001, 1, (System.currentTimeMillis() / 1000).toInt() - 65)
        val test = await("entrance test") { v<View>(R.id.et_entrancetest).takeIf { it.isShown } }
        val time = test.findViewById<TextView>(R.id.tv_entrance_time)
        // 65 s elapsed reads as 00:01:05; the prefix check tolerates the seconds that pass during
        // polling.
        until("timer") { time.text.startsWith("00:01:") }
        test.findViewById<View>(R.id.tv_entrance_submit).performClick()
        val request = shadowOf(room).nextStartedActivityForResult.intent
        assertEquals(2, request.getIntExtra("CALLBACK_TYPE", 0))

        val url = "file:///cos/homework/android_homework/101/answer.jpg"
        // With the API stopped, the server submit fails while the socket send still goes out.
        StandIns.api.stop()
        try {
            shadowOf(room).receiveResult(request, 1001, Intent().putExtra("INTENT_UPLOADURL", url))
            toasted("答案提交成功~")
            // The submit count rises on the attempt itself, even though the server submit fails.
            assertEquals("已提交1次", test.findViewById<TextView>(R.id.tv_entrance_count).text.toString())
            assertEquals(url, await("socket answer") { sent(MSG.ENTRANCETEST).singleOrNull() }.text)
            // A failed server submit leaves the upload value as an empty string.
            until("failed upload") { room.getClassRoomViewModel().upload.value == "" }
        } finally {
            // Restarted in finally, so later tests still have the API even if an assertion failed.
            StandIns.api.start()
        }
        // Five seconds of looper time lets the delayed retry fire.
        idle(5000)
        // The server records the room and a JSON array pairing the student id with the URL.
        until("retried") { StandIns.api.entranceTests.contains(Pair("101", """[{"student_id":"1001","url":"$url"}]""")) }

        // Flag 0 ends the test; the panel hides and the end toast shows.
        socket.sendEntranceTest(1001, 0, 0)
        until("test over") { test.visibility == View.GONE }
        toasted("进门考已结束~")
    }

    /** A MediaStore that refuses every insert. */
    class RefusingMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    @Test
    fun photoFallsBackWithoutCameraAppOrMediaStoreUri() {
        // Permission and feature are set but nothing resolves ACTION_IMAGE_CAPTURE, so no camera
        // app exists.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        v<View>(R.id.takepicture).performClick()
        val noCameraApp = upload(shadowOf(room).nextStartedActivityForResult.intent)
        // No capture intent is started; the activity finishes and shows the camera toast instead.
        assertNull(shadowOf(noCameraApp).nextStartedActivityForResult)
        assertTrue(noCameraApp.isFinishing)
        toasted("请检查摄像头")

        camera()
        // Now a camera app resolves, but the MediaStore authority refuses to create the output
        // uri.
        Robolectric.setupContentProvider(RefusingMediaStore::class.java, MediaStore.AUTHORITY)
        // Clears the first toast so the check below needs a new one.
        ShadowToast.reset()
        v<View>(R.id.takepicture).performClick()
        val noUri = upload(shadowOf(room).nextStartedActivityForResult.intent)
        assertNull(shadowOf(noUri).nextStartedActivityForResult)
        assertTrue(noUri.isFinishing)
        toasted("请检查摄像头")
    }
}
