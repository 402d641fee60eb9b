/*
 * Covers the classroom SDK wrappers, from a parsed lesson to the room and replay screens, plus the
 * live helpers' web calls, the member list dialog and the bitmap blur. A lesson is built from a
 * JSON payload through ParseData and passed to toTalkCloudLive or toTalkCloudReplay from a bare
 * fragment; the screen that fragment started is then built from the recorded intent and run past
 * its join delay. Room state lives in shared singletons such as TKRoomManager,
 * RoomSession.memberList, RoomInfo and RoomClient, so tests read results from them, and some seed
 * them directly. Replies from other threads are absorbed by await, which polls while advancing the
 * main looper.
 */
package com.dramenia.client.talkcloud

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.blur.SupportBlur
import com.classroomsdk.http.ResponseCallBack
import com.dramenia.client.AppTest
import com.dramenia.client.bean.Course
import com.dramenia.client.bean.Student
import com.dramenia.client.config.UserSession
import com.dramenia.client.ui.classroom.TalkCloudClassroomActivity
import com.dramenia.client.ui.classroom.TalkCloudReplayClassroomActivity
import com.dramenia.client.util.ParseData
import com.dramenia.client.util.toTalkCloudLive
import com.dramenia.client.util.toTalkCloudReplay
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.talkcloud.room.RoomUser
import com.talkcloud.room.TKRoomManager
import com.zalnotra.R
import com.zalnotra.room.RoomClient
import com.zalnotra.room.RoomInfo
import com.zalnotra.room.RoomSession
import com.zalnotra.ui.dialogFragment.LiveUserListDialog
import com.zalnotra.ui.live.helper.TKLiveApi
import com.zalnotra.ui.live.helper.TKLiveConstants
import com.zalnotra.ui.view.LiveUserMoreLayoutView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** TalkCloud rooms and replays from a platform "1" lesson, the live helpers' web calls, the member list, blur. */
class TalkCloudTest : AppTest() {

    /**
     * Advances the main looper clock by ms, 50 by default, and runs the tasks due in that span.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** Runs the main looper until [done] gives a value (background threads answer meanwhile), at most 10 s. */
    private fun <T> await(what: String, done: () -> T?): T {
        // Uses a wall-clock deadline because replies come from real threads; a null from done
        // means keep waiting.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** A platform "1" lesson as the server sends it, parsed into the Course that MainFragment passes on a tap. */
    private fun course(talkCloudInfo: String): Course {
        // Only talk_cloud_info varies, and it is inserted as raw JSON text, so callers pass either
        // null or an object with serial, student_pwd, path_url and video_url.
        val json = JsonParser.parseString("""{"d":[{"id":"r108","attends_date":"d","attends_date_time":0,"ts_id":"ts3",
            "course_id":"c3","start_time":0,"end_time":3600,"start_text":"","end_text":"","name":"英语口语","subject":3,
            "teacher":"t3","course_type":1,"platform":"1","talk_cloud_info":$talkCloudInfo}]}""").asJsonObject
        // parseCourseInfo gets the parsed lesson with four empty lists and must yield exactly one
        // Course, because single() throws otherwise.
        return ParseData.parseCourseInfo(CopyOnWriteArrayList(ParseData.parseLesson(json)), CopyOnWriteArrayList(),
            CopyOnWriteArrayList(), CopyOnWriteArrayList(), CopyOnWriteArrayList()).single()
    }

    /** MainFragment's place: a fragment on screen that the navigation functions start from. */
    private fun mainFragment(): Fragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so requireActivity works in the navigation
        // calls that follow.
        return Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "main").commitNow() }
    }

    /** Runs the TalkCloud screen that [fragment] started, past its 500 ms wait before joining. */
    private fun <T : Activity> started(fragment: Fragment, type: Class<T>): ActivityController<T> {
        // Consumes the host's next recorded start, so each call sees only the screen started by
        // the latest navigation call.
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // idle(600) goes 100 ms past the join wait.
        return Robolectric.buildActivity(type, intent).setup().also { idle(600) }
    }

    /**
     * Collects TextView texts depth-first in child order, so the lists come out in layout order;
     * other views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun liveLessonJoinsItsRoomAsTheStudentUntilTheRoomEnds() {
        // The current student gives the room identity: peer id 1001, its name as nickname and role
        // 2.
        UserSession.StudentSession.setCurrentStudent(Student("1001", "小明", null, listOf(), listOf()))
        val main = mainFragment()
        toTalkCloudLive(main, course("null")) // the room is not generated yet: no serial
        await("toast") { ShadowToast.showedToast("该课程未生成！").takeIf { it } }
        assertNull(shadowOf(main.requireActivity()).nextStartedActivity)

        // With a serial present, the room screen starts and carries student_pwd as ROOM_PASSWORD.
        toTalkCloudLive(main, course("""{"serial":"880002","student_pwd":"1357","path_url":[],"video_url":[]}"""))
        val room = started(main, TalkCloudClassroomActivity::class.java)
        assertEquals("1357", room.get().intent.getStringExtra("ROOM_PASSWORD"))
        // After the join, the room manager holds the serial with type live, the member list holds
        // just this student, and RoomInfo keeps the serial.
        val properties = TKRoomManager.getInstance().roomProperties
        assertEquals(listOf("880002", "live"), listOf(properties.getString("serial"), properties.getString("type")))
        assertEquals(listOf("1001 2 小明"), RoomSession.memberList.map { "${it.peerId} ${it.role} ${it.nickName}" })
        assertEquals("880002", RoomInfo.getInstance().serial)

        TKRoomManager.getInstance().leaveRoom() // the SDK's room UI ends the room
        // Leaving the room finishes the screen and empties the shared member list, so no stale
        // member reaches later code.
        assertTrue(room.get().isFinishing)
        assertTrue(RoomSession.memberList.isEmpty())
    }

    @Test
    fun endedLessonReplaysItsRecordedRoomOrItsMp4() {
        val record = """"path_url":[{"playpath":"http://127.0.0.1/files/record-880001","recordtitle":"英语口语回放"}]"""
        val main = mainFragment()
        // With video_url empty, the replay joins the recorded room in playback mode at the first
        // path_url playpath.
        toTalkCloudReplay(main, course("""{"serial":"880001","student_pwd":"2468",$record,"video_url":[]}"""))
        val replay = started(main, TalkCloudReplayClassroomActivity::class.java)
        val properties = TKRoomManager.getInstance().roomProperties
        assertEquals(listOf("880001", "playback", "http://127.0.0.1/files/record-880001"),
            listOf("serial", "type", "path").map { properties.getString(it) })
        replay.pause().stop().destroy() // closing the screen leaves the recorded room
        // Destroying the screen sets roomProperties back to null.
        assertNull(TKRoomManager.getInstance().roomProperties)

        val mp4 = "http://127.0.0.1/files/replay-880001.mp4"
        // With both a recording and a video_url entry, the mp4 playpath is played directly and the
        // screen finishes itself.
        toTalkCloudReplay(main, course("""{"serial":"880001","student_pwd":"2468",$record,"video_url":[{"playpath":"$mp4"}]}"""))
        val player = started(main, TalkCloudReplayClassroomActivity::class.java)
        assertEquals(mp4, TKRoomManager.getInstance().playingUrl)
        assertTrue(player.get().isFinishing)
    }

    @Test
    fun memberListShowsTheRoomsMembersAndTheTappedOnesDetails() {
        RoomSession.memberList.apply {
            // Seeds the shared list with one role-0 teacher and two role-2 students, in the order
            // the rows must show them.
            clear(); add(RoomUser("t3", 0, "王老师")); add(RoomUser("1001", 2, "小明")); add(RoomUser("1002", 2, "小红"))
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = LiveUserListDialog.getInstance().apply { show(activity.supportFragmentManager, "users") }
        idle()
        val list = dialog.requireDialog().findViewById<RecyclerView>(R.id.tk_rv_user_list)
        // The dialog's list is measured and laid out by hand at 1000 by 2000, so view holders
        // exist for the position lookups.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // The first two rows put a role label before the name, while the third shows the name
        // alone.
        assertEquals(listOf("老师 王老师", "学生 小明", "小红"), (0..2).map { texts(row(it)).joinToString(" ") })

        row(2).findViewById<View>(R.id.iv_student_more).performClick()
        // The details view is searched for depth-first through the whole dialog window, because
        // the tap adds it outside the row.
        fun more(v: View): View? = v as? LiveUserMoreLayoutView ?: (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { more(g.getChildAt(it)) } }
        assertEquals(listOf("昵称：小红", "身份：学生", "编号：1002"), texts(more(dialog.requireDialog().window!!.decorView)!!))

        // shown again after a dismiss, its new window gets the details too
        dialog.dismiss()
        dialog.show(activity.supportFragmentManager, "users")
        idle()
        val again = dialog.requireDialog().findViewById<RecyclerView>(R.id.tk_rv_user_list).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        again.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_student_more).performClick()
        assertEquals(listOf("昵称：小明", "身份：学生", "编号：1001"), texts(more(dialog.requireDialog().window!!.decorView)!!))
    }

    @Test
    fun liveHelpersSendEachCallWithItsFieldsToTheWebServer() {
        // Each request is queued as method plus path, with its form body decoded into a field map.
        val requests = LinkedBlockingQueue<Pair<String, Map<String, String>>>()
        fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
        // Port 0 lets the system pick a free loopback port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // Empty pieces are dropped, so a request with no body gives an empty map.
            requests.add("${ex.requestMethod} ${ex.requestURI.path}" to body.split("&").filter { it.isNotEmpty() }
                .associate { it.split("=").let { (k, v) -> decode(k) to decode(v) } })
            // The answer is the request path, so each callback's response can be matched to the
            // call that caused it.
            val answer = ex.requestURI.path.toByteArray()
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.start()
        try {
            val host = "127.0.0.1:${server.address.port}"
            RoomClient.webServer = host // before TKLiveConstants is first used
            // Joining as student 1001 in room 880002 gives the helpers the serial, user id, role
            // and nickname that they put into the requests.
            RoomClient.getInstance().joinRoom(null, hashMapOf<String, Any>("serial" to "880002", "userrole" to 2, "nickname" to "小明", "userid" to "1001"))
            val api = TKLiveApi.getInstance()
            /** One call: what the server got, after the callback has had the server's answer. */
            fun call(request: (ResponseCallBack) -> Unit): Pair<String, Map<String, String>> {
                var answer: String? = null
                request(object : ResponseCallBack {
                    // Failure stores a description rather than null, so a failed call shows up as
                    // a mismatched answer instead of a timeout.
                    override fun success(statusCode: Int, response: String?) { answer = response }
                    override fun failure(statusCode: Int, error: Throwable?, response: String?) { answer = "failed $statusCode $error" }
                })
                // Waits up to 10 s for the server to log the request, then for the callback, which
                // must have received that request's path.
                val got = requests.poll(10, TimeUnit.SECONDS)!!
                assertEquals(got.first.substringAfter(' '), await("answer") { answer })
                return got
            }
            val room = mapOf("serial" to "880002", "companyid" to "1")
            // Both list queries share the page 2 fields and differ by one extra field: userId for
            // the caller's own questions, isPublish for published ones.
            val qa = mapOf("serial" to "880002", "pageNum" to "2", "listOrder" to "0", "pageListOrder" to "1")
            assertEquals("POST /ClientAPI/qaList" to qa + ("userId" to "1001"), call { api.requestQAData("type_my_question", 2, it) })
            assertEquals("POST /ClientAPI/qaList" to qa + ("isPublish" to "1"), call { api.requestQAData("type_published_question", 2, it) })
            assertEquals("POST /ClientAPI/askQuestion" to mapOf("serial" to "880002", "userId" to "1001", "userRoleId" to "2",
                "userName" to "小明", "content" to "为什么？"), call { api.requestAskQuestion("为什么？", it) })
            assertEquals("POST /ClientAPI/signIn" to mapOf("serial" to "880002", "signinid" to "s9", "userid" to "1001",
                "userroleid" to "2", "username" to "小明"), call { api.requestSignIn("s9", it) })
            assertEquals("GET /ClientAPI/getWebFormVersion" to mapOf<String, String>(), call { api.getWebFormVersion(it) })
            val form = room + mapOf("formid" to "f1", "userid" to "1001", "form_number" to "n1")
            // The nested answer JSON is flattened into bracketed keys: the inner array gives
            // answer[0][0] and answer[0][1], and the plain string gives answer[1].
            assertEquals("POST /ClientAPI/submitForm" to form + mapOf("type" to "0", "lang" to "ch",
                "answer[0][0]" to "A", "answer[0][1]" to "C", "answer[1]" to "B"),
                call { api.requestSubmitForm("f1", "n1", "ch", JSONObject("""{"answer":[["A","C"],"B"]}"""), it) })
            assertEquals("POST /ClientAPI/answerReview" to form, call { api.requestAnswerReview("f1", "n1", it) })
            assertEquals("POST /ClientAPI/serialOnlineNumber" to room, call { api.requestOnlineNumber(it) })

            // host_address and the nickname come percent-encoded, the nickname as UTF-8 bytes;
            // only the prefix up to startTime is compared, so its value is not checked.
            assertTrue(TKLiveConstants.getLiveFormUrl("form", "answer", "f1", "n1", "0", "ch").startsWith(
                "http://$host/static/form/index.html?client_type=app&mode=answer&host_address=http%3A%2F%2F127.0.0.1%3A" +
                    "${server.address.port}&form_type=0&lang=ch&form_id=f1&user_id=1001&role=2&companyid=1&form_number=n1" +
                    "&serial=880002&user_name=%E5%B0%8F%E6%98%8E&startTime="))
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running.
            server.stop(0)
        }
    }

    @Test
    fun supportBlurTurnsAnEdgeIntoARamp() {
        val bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        // Left half black and right half white, so row 10 has one sharp edge between x 9 and x 10.
        for (x in 0 until 20) for (y in 0 until 20) bitmap.setPixel(x, y, if (x < 10) Color.BLACK else Color.WHITE)
        SupportBlur.blur(RuntimeEnvironment.getApplication(), bitmap, 4)
        // From x 6 to 13 the red channel must rise strictly, above 0 at the start and below 255 at
        // the end, so the edge has become a ramp.
        val edge = (6..13).map { Color.red(bitmap.getPixel(it, 10)) }
        assertTrue("$edge", edge.first() > 0 && edge.last() < 255 && edge.zipWithNext().all { (a, b) -> a < b })
        // Columns 0 and 19 lie far from the edge and keep their pure values, so the blur stays
        // local.
        assertEquals(listOf(0, 255), listOf(Color.red(bitmap.getPixel(0, 10)), Color.red(bitmap.getPixel(19, 10))))
    }
}
