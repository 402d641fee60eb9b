/*
 * Checks the rules the screens rely on, without opening any screen. ParseData turns server JSON
 * into course lists whose states depend on the current clock, so lesson times are built relative
 * to now and the tests hold whenever they run. Other tests restart the app to see settings persist
 * and compare the UserSession accessors. They also send a login and an action through to the API
 * server in StandIns, count receivers registered for network changes, and check URL prefixing.
 */
package com.dramenia.client.core

import android.content.Intent
import android.net.ConnectivityManager
import com.dramenia.base.config.SP
import com.dramenia.base.config.getLong
import com.dramenia.base.config.getString
import com.dramenia.base.config.readFlag
import com.dramenia.base.config.setBoolean
import com.dramenia.base.config.setInt
import com.dramenia.base.config.getInt
import com.dramenia.base.config.setString
import com.dramenia.client.AppTest
import com.dramenia.client.FBApplication
import com.dramenia.client.StandIns
import com.dramenia.client.bean.BindCourseTemp
import com.dramenia.client.bean.BindInfo
import com.dramenia.client.bean.CourseConfig
import com.dramenia.client.bean.CourseTempList
import com.dramenia.client.bean.CourseVip
import com.dramenia.client.bean.Student
import com.dramenia.client.bean.TeacherInfo
import com.dramenia.client.bean.VideoInfo
import com.dramenia.client.config.CourseConstants
import com.dramenia.client.config.GlobalData
import com.dramenia.client.config.UserSession
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBSplashRepository
import com.dramenia.client.receiver.NetWorkChangReceiver
import com.dramenia.client.ui.adapter.CourseState.StateIds
import com.dramenia.client.util.ParseData
import com.dramenia.client.util.addHttpPrefix
import com.dramenia.client.util.getGradeText
import com.dramenia.client.util.getReginText
import com.dramenia.client.util.getStudentId
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The rules the screens rest on — course states from the clock, parsers, prefs, session, request encoding. */
class CoreRulesTest : AppTest() {

    /**
     * Seconds since the epoch, the unit the server's times use.
     */
    private val now = System.currentTimeMillis() / 1000

    /** Day base of the sample lessons: a week ago; times are offsets after it, as the server sends them. */
    private val base = now - 7 * 86400

    /** Offset after [base] of a moment [minutes] from now. */
    private fun off(minutes: Int) = now - base + minutes * 60

    /**
     * One regular lesson: it starts startIn minutes from now and ends 60 minutes later; tk is raw
     * JSON, and platform "1" lessons read their replay data from it.
     */
    private fun lesson(id: String, startIn: Int, platform: String = "0", tk: String = "null") =
        """{"id":"$id","attends_date":"d","attends_date_time":$base,"ts_id":"ts1","course_id":"c1",
        "start_time":${off(startIn)},"end_time":${off(startIn + 60)},"start_text":"","end_text":"","name":"数学",
        "subject":1,"teacher":"t1","course_type":1,"platform":"$platform","talk_cloud_info":$tk}"""

    /**
     * The parsers take CopyOnWriteArrayList arguments.
     */
    private fun <T> cow(vararg items: T) = CopyOnWriteArrayList(items.toList())

    @Test
    fun regularLessonStatesFollowTheClock() {
        // A replay has a serial and a first path_url entry; noReplay has neither.
        val replay = """{"serial":"8801","student_pwd":"24","path_url":[{"playpath":"p","recordtitle":"r"}],"video_url":[]}"""
        val noReplay = """{"serial":null,"path_url":[],"video_url":[]}"""
        val json = JsonParser.parseString("""{"d1":[${lesson("in16min", 16)},${lesson("in14min", 14)},
            ${lesson("started", -1)},${lesson("ended10min", -70)}],
            "d2":[${lesson("ended30min", -90)},${lesson("ended30minVideo", -90)},${lesson("ended3days", -3 * 1440)},
            ${lesson("tkEnded5min", -65, "1", noReplay)},${lesson("tkReplay", -65, "1", replay)}]}""").asJsonObject
        // Related data is matched by id: config by course_id, bind info and video by lesson id,
        // teacher by teacher id.
        val courses = ParseData.parseCourseInfo(CopyOnWriteArrayList(ParseData.parseLesson(json)),
            cow(CourseConfig("c1", "李助教")), cow(BindInfo("started", "分数", "2")),
            cow(VideoInfo("ended30minVideo", "v.mp4")), cow(TeacherInfo("t1", "王老师")))

        // what MainFragment does on a tap: tip, enter, enter, "回放未生成", replay, nothing
        assertEquals(mapOf("in16min" to StateIds.notStarted(), "in14min" to StateIds.startingSoon(),
            "started" to StateIds.inClass(), "ended10min" to StateIds.inClass(), // platform "0": 20 min grace
            "ended30min" to StateIds.endedNoVideo(), "ended30minVideo" to StateIds.hasVideo(),
            "ended3days" to StateIds.expired(),
            "tkEnded5min" to StateIds.endedNoVideo(), "tkReplay" to StateIds.hasVideo()),
            courses.associate { it.id to it.courseState })
        val started = courses.first { it.id == "started" }
        // The teacher name comes via teacher id, the assistant via the course config, and the
        // handout from BindInfo, whose "2" yields sort "3".
        assertEquals(listOf("王老师", "t1", "李助教", "3", "分数"),
            listOf(started.teacher, started.teacherId, started.assistant, started.handout_sort, started.handout_name))
        val tk = courses.first { it.id == "tkReplay" }
        // Replay fields come from talk_cloud_info, with the first path_url entry used.
        assertEquals(listOf("8801", "24", "p", "r"), listOf(tk.serial, tk.student_pwd, tk.path_url, tk.recordtitle))
    }

    @Test
    fun tempBoundAndVipCoursesFromServerJson() {
        val gson = Gson()
        val temp = gson.fromJson("""{"list":[
            {"id":"tp1","date_text":"d","date":$base,"start_time":${off(-90)},"end_time":${off(-45)},"start_text":"",
             "end_text":"","name":"补课","type":2,"teacher":{"name":"陈老师"},"platform":"0","talk_cloud_info":null},
            {"id":"tp2","date_text":"d","date":$base,"start_time":${off(10)},"end_time":${off(55)},"start_text":"",
             "end_text":"","name":"加课","type":1,"teacher":{"name":"陈老师"},"platform":"1","talk_cloud_info":null}]}""",
            CourseTempList::class.java)
        val tempCourses = ParseData.parseTempCourseInfo(CopyOnWriteArrayList(temp.list), cow(VideoInfo("tp1", "v.mp4")))
        assertEquals(listOf("tp1"), tempCourses.map { it.id }) // platform "1" without talk_cloud_info is left out
        // A temp course's subject is the temp-type base plus its type 2.
        assertEquals(CourseConstants.Ids.tempTypeBase() + 2, tempCourses[0].subject)
        assertEquals(StateIds.hasVideo(), tempCourses[0].courseState)

        // Bound courses arrive as strings, with the date in milliseconds.
        val bound = gson.fromJson("""[{"id":"bt1","date":"${base * 1000}","start_time":"${off(-5)}",
            "end_time":"${off(55)}","name":"数学拓展","type":"2","teacher":{"name":"王老师"},"platform":"1",
            "talk_cloud_info":{"serial":"8803","student_pwd":"97","path_url":[],"video_url":[]}}]""",
            Array<BindCourseTemp>::class.java)
        val boundCourse = ParseData.parseBindTempCourseInfo(cow(*bound), cow()).single()
        // The millisecond date comes back as seconds, equal to base.
        assertEquals(listOf<Any>(base, StateIds.inClass(), "8803"),
            listOf(boundCourse.attends_date_time, boundCourse.courseState, boundCourse.serial))

        // a night course from 23:00 to 01:00 that started an hour ago, and one that ended 30 min ago
        val night = now - 3600 - 23 * 3600
        val vip = gson.fromJson("""[
            {"classroomId":"v1","dateText":"d","date":$night,"courseId":"5001","startTime":${23 * 3600},"endTime":3600,
             "startText":"23:00","endText":"01:00","courseName":"一对一","teacherName":"王老师","teacherId":"t1",
             "nextDay":true,"courseUrl":[]},
            {"classroomId":"v2","dateText":"d","date":$base,"courseId":"5002","startTime":${off(-90)},
             "endTime":${off(-30)},"startText":"","endText":"","courseName":"一对一","teacherName":"王老师",
             "teacherId":"t1","nextDay":false,"courseUrl":[{"url":"u/a.pdf","duration":0},{"url":"u/b.mp4","duration":30}]}]""",
            Array<CourseVip>::class.java)
        val vipCourses = ParseData.parseVipCourseInfo(cow(*vip))
        assertEquals(listOf(StateIds.inClass(), StateIds.hasVideo()), vipCourses.map { it.courseState })
        // Durations are stored in prefs keyed by URL: 0 for the pdf becomes 15, and 30 for the mp4
        // stays 30.
        assertEquals(listOf(15L, 30L), listOf(getLong("VIP_URL_TIME_PREFIX_u/a.pdf"), getLong("VIP_URL_TIME_PREFIX_u/b.mp4")))
    }

    @Test
    fun settingsSurviveANewAppStart() {
        // Writes through several pref APIs; GUIDE is unset, so readFlag gives false.
        SP.setString("PHONENUMBER", "13800000000")
        "STUDENT_ID".setString("1002")
        setBoolean("PROTOCAL", true)
        setInt("DEVICE_WIDTH", 1080)
        assertFalse(readFlag("GUIDE"))

        // Koin is stopped first because onCreate starts it again, which simulates a fresh app
        // start.
        stopKoin()
        (RuntimeEnvironment.getApplication() as FBApplication).onCreate()

        assertEquals("13800000000", getString("PHONENUMBER", ""))
        assertEquals("1002", getStudentId())
        assertTrue(readFlag("PROTOCAL"))
        assertEquals(1080, getInt("DEVICE_WIDTH", 0))
    }

    @Test
    fun sessionFormsShareOneStudentAndTheServerConfig() {
        val a = Student("1001", "小明", "13800000000", listOf(2, 4), listOf(3))
        val b = Student("1002", "小红", "13800000001", listOf(1), listOf(2))
        UserSession.saveStudents(arrayListOf(a, b)) // splash
        UserSession.setCurrentStudent(a)
        // All four read paths return the same instance that setCurrentStudent stored.
        assertEquals(listOf(a, b), UserSession.StudentSession.getStudents())
        for (seen in listOf(UserSession.studentSession.getStudent(), UserSession.student, GlobalData.getStudent(),
                UserSession.StudentSession.curStudent)) assertSame(a, seen)
        UserSession.StudentSession.current = b // switch student
        assertSame(b, UserSession.getCurrentStudent())

        // Grades are looked up by index: a's grades 2 and 4 give the third and fifth names joined
        // by "、". Region key "3" matches a's region.
        ParseData.parseGlobalConfig(JsonParser.parseString(
            """{"grade":["一年级","二年级","三年级","四年级","五年级"],"region":{"3":"广州"}}""").asJsonObject)
        assertEquals("三年级、五年级", a.getGradeText())
        assertEquals("广州", getReginText(a))
    }

    @Test
    fun requestValuesReachTheServerAsBase64AndMd5() = runBlocking {
        // the server keeps the password's MD5 and compares it after Base64-decoding
        val login = GlobalContext.get().get<FBSplashRepository>().login("13800000000", "abc12345")
        // The result is printed in the message on failure.
        assertTrue("$login", login is FBResult.Success)

        SP.setString("PHONENUMBER", "13800000000")
        UserSession.setCurrentStudent(Student("1001", "小明", "13800000000", listOf(2), listOf(1)))
        // uploadAction returns a Job, and join waits for the request to reach the server.
        FBUploadActionViewModel.uploadAction("r-core", "OS_main_access_dia", "\"course\":\"数学思维\"").join()
        // The server keeps the decoded JSON under the request's first argument; the last entry is
        // this test's own.
        val info = JsonParser.parseString(StandIns.api.actions.last { it.first == "r-core" }.second).asJsonObject
        assertEquals(listOf("OS_main_access_dia", "13800000000", "小明"),
            listOf("event_code", "telephone", "username").map { info[it].asString })
        assertEquals(listOf("数学思维", "1001"), listOf("course", "studentid").map { info["content"].asJsonObject[it].asString })
    }

    /** A network change reaches the receiver that FBApplication registers, once. */
    @Test
    fun networkChangesReachOneReceiver() {
        val receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Exactly one, so registering a second receiver would fail this check.
        assertEquals(1, receivers.count { it is NetWorkChangReceiver })
    }

    @Test
    fun addHttpPrefixKeepsEitherScheme() {
        assertEquals("https://h/a.pdf", "https://h/a.pdf".addHttpPrefix())
        assertEquals("http://h/a.mp4", "http://h/a.mp4".addHttpPrefix())
        assertEquals("http://h/a.mp4", "h/a.mp4".addHttpPrefix())
    }
}
