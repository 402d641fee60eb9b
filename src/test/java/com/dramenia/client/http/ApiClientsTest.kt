/*
 * Exercises the HTTP layer end to end: view models and repositories come from the global Koin
 * container and call the server held by StandIns.api, and each test checks what reaches their
 * LiveData fields or FBResult values. View-model calls post their results asynchronously, so await
 * drains the main looper until a value appears. Repository suspend calls run directly under
 * runBlocking and are unwrapped by ok. Tests that change server state, such as the stored password
 * or a stopped server, restore it in a finally block so later tests still see the original account
 * and a running server.
 */
package com.dramenia.client.http

import android.os.Looper
import androidx.lifecycle.LiveData
import com.dramenia.base.config.setString
import com.dramenia.client.AppTest
import com.dramenia.client.StandIns
import com.dramenia.client.bean.ChangePwd
import com.dramenia.client.bean.Student
import com.dramenia.client.config.UserSession
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBClassRoomRepository
import com.dramenia.client.model.repository.FBLoginRepository
import com.dramenia.client.model.repository.FBMainFragmentRepository
import com.dramenia.client.model.repository.FBUpdatePwdRepository
import com.dramenia.client.util.ParseData
import com.dramenia.client.utils.DateChecker
import com.dramenia.client.viewmodel.FBClassRoomViewModel
import com.dramenia.client.viewmodel.FBLoginViewModel
import com.dramenia.client.viewmodel.FBMainFragmentViewModel
import com.dramenia.client.viewmodel.FBMainViewModel
import com.dramenia.client.viewmodel.FBSplashViewModel
import com.dramenia.client.viewmodel.FBUpdatePwdViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The repositories through FBClient's Retrofit services (as Koin hands them out) against the stand-in. */
class ApiClientsTest : AppTest() {

    /**
     * phone and pwd are the credentials the server accepts; xiaoming is put into UserSession where
     * a call reads the current student.
     */
    private val phone = "13800000000"
    private val pwd = "abc12345"
    private val xiaoming = Student("1001", "小明", phone, listOf(2), listOf(1))

    /**
     * The reified type parameter picks which Koin definition is looked up, so callers write
     * koin<FBLoginViewModel>() with no class argument.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** Runs the main looper until the view model has posted a value. */
    private fun <T> await(live: LiveData<T>): T {
        // Each round idles the main looper first so pending posts run, then returns the first
        // non-null value; after 15 s it fails with "nothing posted". A LiveData that already holds
        // a value returns at once, so await reads whatever value is current.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.let { return it }
            check(System.currentTimeMillis() < end) { "nothing posted" }
            Thread.sleep(10)
        }
    }

    /**
     * Success yields its data. Error fails the test with the carried exception as the cause, so a
     * failing repository call shows its own stack trace.
     */
    private fun <T : Any> ok(result: FBResult<T>): T = when (result) {
        is FBResult.Success -> result.data
        is FBResult.Error -> throw AssertionError(result.exception)
    }

    @Test
    fun loginRightAndWrongPassword() {
        // The right password posts both students on this phone, compared by id in the order
        // posted.
        val right = koin<FBLoginViewModel>().apply { login(phone, pwd) }
        assertEquals(listOf("1001", "1002"), await(right.mStudents).map { it.id })
        // A wrong password posts an empty list and shows a toast. The extra idle below lets the
        // toast's post run before its text is read.
        val wrong = koin<FBLoginViewModel>().apply { login(phone, "abc99999") }
        assertEquals(0, await(wrong.mStudents).size)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        // FBSplashViewModel has its own login; an unknown phone also ends in an empty list.
        val splash = koin<FBSplashViewModel>().apply { login("13900000000", pwd) } // no such account
        assertEquals(0, await(splash.mStudents).size)
    }

    @Test
    fun changePwdChangesTheStoredPassword() {
        // A wrong old password yields ChangePwd(-1, message) and leaves the stored password as it
        // was, so the real change below starts from pwd.
        val wrongOld = koin<FBUpdatePwdViewModel>().apply { changePwd(phone, "abc99999", "new12345") }
        assertEquals(ChangePwd(-1, "原密码错误"), await(wrongOld.result))
        try {
            val vm = koin<FBUpdatePwdViewModel>().apply { changePwd(phone, pwd, "new12345") }
            assertEquals(ChangePwd(0, ""), await(vm.result))
            // The change is checked through the repository: only the new password now logs in.
            runBlocking {
                val login = koin<FBLoginRepository>()
                assertTrue(login.login(phone, "new12345") is FBResult.Success)
                assertTrue(login.login(phone, pwd) is FBResult.Error)
            }
        } finally {
            // Setting the password back in finally keeps later tests, which log in with pwd,
            // working even if an assertion above failed.
            runBlocking { koin<FBUpdatePwdRepository>().changePwd(phone, "new12345", pwd) }
        }
    }

    @Test
    fun updateAndGlobalConfig() {
        // Clearing first means the count of 6 checked below comes from requestConfig alone, not
        // from an earlier test.
        UserSession.StudentSession.getGradeList().clear()
        val vm = koin<FBMainViewModel>().apply { update() }
        val update = await(vm.update)
        assertEquals(listOf<Any>(1, "1.0.0"), listOf(update.versionCode, update.versionName))
        // The download URL must point at the same server the API calls use.
        assertTrue(update.downloadUrl!!.startsWith(StandIns.api.baseUrl))
        // requestConfig returns a Job; join waits for it, whereas update is read back through
        // await.
        runBlocking { vm.requestConfig().join() }
        assertEquals(6, UserSession.StudentSession.getGradeList().size)
        assertEquals("广州", UserSession.StudentSession.getRegionMap()[3])
    }

    @Test
    fun homeTabCallsAndAStudentWithoutLessons() {
        val repo = koin<FBMainFragmentRepository>()
        // The calls below are made for student 1001; the id is set both in the stored STUDENT_ID
        // string and in UserSession.
        setString("STUDENT_ID", "1001")
        UserSession.setCurrentStudent(xiaoming)
        runBlocking {
            // (1..9).map { "10$it" } gives "101" to "109". The parsed ids are sorted because
            // parseLesson's order is not under test.
            assertEquals((1..9).map { "10$it" }, ParseData.parseLesson(ok(repo.getStudentLesson())).map { it.id }.sorted())
            assertEquals(listOf("tp1", "tp3", "tp2"), ok(repo.getStudentTempLesson()).list.map { it.id })
            // List-valued parameters are passed as the bracketed string form of a list, here "[c1,
            // c2]".
            assertEquals(listOf("bt1"), ok(repo.getStudentTempLessonWithCourse("[c1, c2]")).map { it.id })
            assertEquals(listOf("v301", "v302", "v303"), ok(repo.getStudentVipLesson()).map { it.classroomId })
            assertEquals(listOf("王老师", "陈老师"), ok(repo.getTeacherInfo("[t1, t2]")).map { it.name })
            assertEquals("李助教", ok(repo.getCourseConfigList("[c1]")).single().assistant)
            // Of the three classrooms asked for, only 101 and 103 come back bound.
            assertEquals(listOf("101", "103"), ok(repo.getBindInfo("[101, 102, 103]")).map { it.classroom })
            assertEquals(listOf("105", "tp2"), ok(repo.getVideoUrl("[105, tp2]")).map { it.room_id })

            // Student 1003 has no grades or classes: both lesson calls must still succeed, with
            // empty results rather than Error.
            setString("STUDENT_ID", "1003")
            UserSession.setCurrentStudent(Student("1003", "小刚", "13800000009", listOf(), listOf()))
            assertEquals(0, ok(repo.getStudentLesson()).size())
            assertEquals(0, ok(repo.getStudentTempLesson()).list.size)
        }
        // 1003 is still the current student, so the home view model posts empty lists for both the
        // day's courses and the marked days.
        val home = koin<FBMainFragmentViewModel>().apply { getLessons(DateChecker.getDate(), true) }
        assertEquals(0, await(home.curCourseInfos).size)
        assertEquals(0, await(home.hasCourseList).size) // no day has a course
    }

    @Test
    fun classroomCallsAndTheEnterKey() {
        // updateStuClassTime takes only the course id; the "1001" recorded at the server comes
        // from this session student.
        UserSession.setCurrentStudent(xiaoming)
        val api = StandIns.api
        val vm = koin<FBClassRoomViewModel>()
        // All five calls start before any await. Each posts to its own LiveData, so the reads
        // below can come in any order.
        vm.getIP("r101")
        vm.uploadEntranceTest("r101", "1001", "http://127.0.0.1/a.jpg")
        vm.getVipCourseInfo("5001")
        vm.getVipCoursewareTag("http://127.0.0.1/files/vip-5001-2.pdf")
        vm.updateStuEnterClass("5001")
        val ip = await(vm.classRoomIp)
        // The reply is a JSON object; port2 must be the port of StandIns.socket.
        assertEquals(listOf("127.0.0.1", "${StandIns.socket.port}"), listOf(ip["ip2"].asString, ip["port2"].asString))
        assertEquals("ok", await(vm.upload))
        // api.entranceTests records each upload as room id plus a JSON array holding one
        // student/url entry.
        assertTrue(api.entranceTests.contains(Pair("r101", """[{"student_id":"1001","url":"http://127.0.0.1/a.jpg"}]""")))
        assertEquals(2, await(vm.courseUrls).single().courseUrl.size)
        assertEquals("pdf", await(vm.courseWareTag))
        // The key issued for updateStuEnterClass maps, in api.enterKeys, to the recorded request,
        // whose studentId comes from the session.
        val key = await(vm.courseSaveKey)
        assertEquals("1001", api.enterKeys[key]!!["studentId"].asString)
        runBlocking {
            // These calls return Jobs, joined so the server's records exist before last() is read.
            vm.updateResolution("uuid-a", "uuid-b", "r101", 1080, 30).join()
            assertEquals(listOf("uuid-a", "uuid-b", "r101", "1080", "30"), api.resolutions.last())
            vm.updateStuClassTime("5001").join()
            assertEquals(Pair("1001", "5001"), api.classTimes.last())
            vm.updateStuLeftClass(key).join()
            assertTrue(api.leftKeys.contains(key))
            // An unknown enter key is answered as an FBResult.Error rather than a thrown
            // exception.
            assertTrue(koin<FBClassRoomRepository>().updateStuLeftClass("enter-none") is FBResult.Error)
        }
    }

    @Test
    fun serverDownGivesTheFallbacks() {
        StandIns.api.stop()
        try {
            // All five requests start before any await and fail together. Each view model posts
            // its fallback: an empty list, versionCode -1, ChangePwd(-1, ...), an empty object and
            // no marked days.
            val login = koin<FBLoginViewModel>().apply { login(phone, pwd) }
            val main = koin<FBMainViewModel>().apply { update() }
            val changePwd = koin<FBUpdatePwdViewModel>().apply { changePwd(phone, pwd, "new12345") }
            val room = koin<FBClassRoomViewModel>().apply { getIP("r101") }
            val home = koin<FBMainFragmentViewModel>().apply { getLessons(DateChecker.getDate(), true) }
            assertEquals(0, await(login.mStudents).size)
            assertEquals(-1, await(main.update).versionCode)
            assertEquals(ChangePwd(-1, "网络异常~"), await(changePwd.result))
            assertEquals(0, await(room.classRoomIp).size())
            assertEquals(0, await(home.hasCourseList).size)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("网络异常~", ShadowToast.getTextOfLatestToast())
        } finally {
            // Restarting in finally keeps a failed assertion from leaving the server down for
            // later tests.
            StandIns.api.start() // same port: the services keep their base URL
        }
    }
}
