/*
 * Drives the app's screens under Robolectric with student 1001 logged in: MainActivity's day list
 * and calendar, course taps that open classrooms or replays, permission dialogs, the mine tab,
 * avatar change, the update download and the image viewer. Network replies arrive from other
 * threads, so the tests poll with await, which idles the main looper in 50 ms steps for up to 10 s
 * until a condition gives a non-null value. rows, texts and tap read and press the list as a user
 * sees it, while pick and answer imitate a calendar tap and the system's permission reply. The
 * 3000dp-high screen qualifier gives the RecyclerView room to lay out every course row as a child,
 * which rows relies on. Every MainActivity is built through buildMain so closeMain can destroy it
 * after the test.
 */
package com.dramenia.client.main

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dramenia.base.config.setString
import com.dramenia.base.dialog.LoadingDialog
import com.dramenia.client.AppTest
import com.dramenia.client.R
import com.dramenia.client.StandIns
import com.dramenia.client.bean.Student
import com.dramenia.client.config.GlobalData
import com.dramenia.client.config.UserSession
import com.dramenia.client.ui.ChangeAvatarActivity
import com.dramenia.client.ui.ExchangeStuActivity
import com.dramenia.client.ui.FBGuideActivity
import com.dramenia.client.ui.ImageViewerActivity
import com.dramenia.client.ui.MainActivity
import com.dramenia.client.ui.ProtocalActivity
import com.dramenia.client.ui.UpdatePwdActivity
import com.dramenia.client.ui.classroom.ClassRoomActivity
import com.dramenia.client.ui.classroom.PlayVideoActivity
import com.dramenia.client.ui.classroom.TalkCloudReplayClassroomActivity
import com.dramenia.client.ui.classroom.VipClassRoomActivity
import com.dramenia.client.ui.dialog.CourseTipDialog
import com.dramenia.client.ui.dialog.PermissionDialog
import com.dramenia.client.ui.progressbutton.AnimProgressButton
import com.dramenia.client.util.getStuAvatar
import com.necer.calendar.Miui9Calendar
import com.necer.d.b_2
import org.joda.time.Days
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

/** The main screen after login (student 1001) against the stand-in server: lessons, course taps, the mine tab. */
@Config(qualifiers = "w600dp-h3000dp")
class MainScreenTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fixed when the test instance is made; every picked day is an offset from it, matching
     * lessons the server places relative to the current day.
     */
    private val today = LocalDate.now()

    @Before
    fun loggedIn() {
        // Both students are stored and 1001 is made current. Its id and phone are also written to
        // the preferences the screens read. The mine-tab test checks the grade and region shown
        // for 1001's ids 2 and 3.
        val student = Student("1001", "小明", "13800000000", listOf(2), listOf(3))
        UserSession.saveStudents(arrayListOf(student, Student("1002", "小红", "13800000001", listOf(4), listOf(2))))
        UserSession.setCurrentStudent(student)
        setString("STUDENT_ID", "1001")
        setString("PHONENUMBER", "13800000000")
    }

    /**
     * idleFor advances the looper's clock by ms as well as running due tasks, so delayed
     * main-thread posts come due while a test waits.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /**
     * A condition returns null for "not yet"; boolean checks use takeIf { it } to turn false into
     * null. On timeout the message names what was awaited.
     */
    private fun <T> await(what: String, done: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle(50)
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * showedToast looks at every toast shown during the test, not only the latest, so a later
     * toast does not hide an earlier one.
     */
    private fun toast(text: String) = await("toast $text") { ShadowToast.showedToast(text).takeIf { it } }

    /** The next screen started, passing over the system's permission requests. */
    private fun next(activity: Activity): Intent? = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }

    /**
     * Waits for the next intent naming a component, asserts it targets exactly type, and returns
     * it so extras can be checked.
     */
    private fun started(activity: Activity, type: Class<*>): Intent =
        await("start of ${type.simpleName}") { next(activity) }.also { assertEquals(type.name, it.component!!.className) }

    /**
     * Collects visible text depth-first; a hidden view drops its whole subtree. AnimProgressButton
     * is checked before TextView and read by its contentDescription in brackets, so row strings
     * tell a button label, e.g. "[进入课堂]", apart from the same words as plain text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is AnimProgressButton -> listOf("[${view.contentDescription}]")
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    private fun list(main: Activity) = main.findViewById<RecyclerView>(R.id.recyclerview)

    /** Each shown course row as one line of text, its button label in brackets. */
    private fun rows(main: Activity) = list(main).let { l -> (0 until l.childCount).map { texts(l.getChildAt(it)).joinToString(" ") } }

    /**
     * Matches only when the row count equals names.size and row i contains names[i], in order,
     * while the refresh view is shown. A stale list behind the empty or no-network view therefore
     * never matches. The row strings are returned for further checks.
     */
    private fun awaitRows(main: Activity, vararg names: String): List<String> = await(names.joinToString()) {
        rows(main).takeIf { r -> r.size == names.size && names.indices.all { r[it].contains(names[it]) } && main.findViewById<View>(R.id.xrefreshview).isShown }
    }

    private fun tap(main: Activity, name: String) {
        // first throws NoSuchElementException when no row contains name. The row's course_inclass
        // button is pressed if shown, otherwise course_inclass2, then 100 ms of looper time lets
        // the click's posts run.
        val row = (0 until list(main).childCount).map { list(main).getChildAt(it) }.first { texts(it).joinToString().contains(name) }
        row.findViewById<View>(R.id.course_inclass).takeIf { it.isShown }?.performClick()
            ?: row.findViewById<View>(R.id.course_inclass2).performClick()
        idle()
    }

    private val screens = mutableListOf<ActivityController<MainActivity>>()

    private fun buildMain() = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }

    /**
     * setup() runs create, start, resume and visible in one call.
     */
    private fun startMain(): MainActivity = buildMain().setup().get()

    /** LiveEventBus is one for the JVM: a main screen left alive would answer the next tests' events. */
    @After
    fun closeMain() = screens.forEach { it.pause().stop().destroy() }

    /** Selects [day] in the month calendar as a user does: pages to its month first, then taps its cell. */
    private fun pick(main: Activity, day: LocalDate) {
        // The title reads "<year>年<month>月". When another month is shown, a single page click
        // moves one month toward day, so day must lie at most one month from the shown page.
        // Paging must end with the empty view shown, which holds for the days these tests pick.
        val first = day.withDayOfMonth(1)
        val title = main.findViewById<TextView>(R.id.tv_month).text.toString()
        if (title != "${day.year}年${day.monthOfYear}月") {
            val earlier = title.split('年', '月').let { LocalDate(it[0].toInt(), it[1].toInt(), 1) } > first
            main.findViewById<View>(if (earlier) R.id.iv_lastmonth else R.id.iv_nextmonth).performClick()
            await("the paged day's empty list") { main.findViewById<View>(R.id.emptyview).isShown.takeIf { it } }
        }
        val cal = main.findViewById<Miui9Calendar>(R.id.miui9Calendar)
        // Joda numbers Monday 1 to Sunday 7; % 7 turns Sunday into 0, so cells count from the
        // Sunday on or before the 1st. For a month starting on a Wednesday (3), the grid starts 3
        // days earlier and the 15th gets index 3 + 14 = 17: column 3, week row 2.
        val index = Days.daysBetween(first.minusDays(first.dayOfWeek % 7), day).days
        // The week count is ceil((offset + days in month) / 7), computed as (offset + max + 6) / 7
        // in integers, plus one header row. With offset 3 and 31 days: (3 + 31 + 6) / 7 = 5 weeks,
        // so the height is split into 6 rows.
        val rowHeight = cal.height / ((first.dayOfWeek % 7 + first.dayOfMonth().maximumValue + 6) / 7 + 1f)
        val x = (index % 7 + 0.5f) * cal.width / 7f
        // The added 1.5 skips the header row and aims at the middle of the cell, as 0.5 does for
        // x.
        val y = (index / 7 + 1.5f) * rowHeight
        // A down and an up at the same point with 10 ms between them count as a tap.
        cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        cal.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Answers the last permission request as the system does, granting only [granted]. */
    private fun answer(activity: Activity, vararg granted: String) {
        // Granting through the shadow application makes later permission checks succeed. The reply
        // goes through the activity's result path under the "@android:requestPermissions:" key,
        // which Activity routes to onRequestPermissionsResult with the built names and results.
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*granted)
        val results = request.requestedPermissions.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results.toIntArray()))
        idle()
    }

    @Test
    fun dayLessonsFollowTheCalendar() {
        // Only created, not started, so the loading dialog shown during creation can be caught
        // before any lessons load.
        val created = buildMain().create()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        created.get().showLoading(true) // shown twice before the lessons come: neither stays
        val second = ShadowDialog.getLatestDialog()
        val main = created.start().resume().visible().get()
        // The first two rows carry an AnimProgressButton labelled in brackets; the third shows the
        // same words as plain text.
        val now = awaitRows(main, "数学思维 第1节 分数的认识", "一对一数学", "语文阅读")
        assertTrue(now[0].endsWith("[进入课堂]") && now[1].endsWith("[进入课堂]"))
        assertTrue(now[2].endsWith("进入课堂") && !now[2].contains("["))
        // FRAGMENTGOTDATA took the loading dialog away
        assertFalse(loading.isShowing || second.isShowing)

        pick(main, today.minusDays(1))
        val yesterday = awaitRows(main, "09:00-10:00", "15:00-15:45", "18:00-19:00")
        // The last space-separated token of each row is its button label.
        assertEquals(listOf("[回放生成中]", "[课程回顾]", "[课程回顾]"), yesterday.map { it.substringAfterLast(' ') })
        // two temporary courses of one day (both without course_id) are both listed
        main.findViewById<View>(R.id.tv_today).performClick()
        awaitRows(main, "分数的认识", "一对一数学", "语文阅读")
        pick(main, today.plusDays(3))
        // The trailing space in "暑期加课 " keeps it from matching the "暑期加课二" row, since each row is
        // matched by contains.
        awaitRows(main, "暑期加课 ", "暑期加课二")

        // Pages one month past the picked day's month, where nothing is scheduled.
        main.findViewById<View>(R.id.iv_nextmonth).performClick()
        val next = today.plusDays(3).plusMonths(1)
        await("next page empty") { main.findViewById<View>(R.id.emptyview).isShown.takeIf { it } }
        assertEquals("${next.year}年${next.monthOfYear}月", main.findViewById<TextView>(R.id.tv_month).text)
        main.findViewById<View>(R.id.tv_today).performClick()
        awaitRows(main, "分数的认识", "一对一数学", "语文阅读")
        assertEquals("${today.year}年${today.monthOfYear}月", main.findViewById<TextView>(R.id.tv_month).text)
        val calendar = main.findViewById<Miui9Calendar>(R.id.miui9Calendar)
        // Each tap on iv_calendar_tip flips the calendar between its week and month states.
        main.findViewById<View>(R.id.iv_calendar_tip).performClick()
        assertEquals(b_2.WEEK, calendar.calendarState)
        main.findViewById<View>(R.id.iv_calendar_tip).performClick()
        assertEquals(b_2.MONTH, calendar.calendarState)

        // the second back within 2 s calls exitProcess, which would end the test JVM: only the first is checked
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        toast("再按一次退出程序")
    }

    @Test
    fun noNetworkShowsRetryThatLoadsOnceOnline() {
        // The active network is kept so it can be put back; a null active network makes the screen
        // report no connection.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val main = startMain()
        await("no-network view") { main.findViewById<View>(R.id.nonetview).isShown.takeIf { it } }
        assertFalse(main.findViewById<View>(R.id.xrefreshview).isShown)
        // Retrying while still offline only shows the toast and keeps the no-network view.
        main.findViewById<View>(R.id.tv_nonet_refresh).performClick()
        toast("网络异常，请先检查网络~")
        shadowOf(connectivity).setActiveNetworkInfo(network)
        main.findViewById<View>(R.id.tv_nonet_refresh).performClick()
        awaitRows(main, "分数的认识", "一对一数学", "语文阅读")
        assertFalse(main.findViewById<View>(R.id.nonetview).isShown)
    }

    @Test
    fun liveCourseEntersAfterCameraAndMicrophonePermission() {
        val main = startMain()
        awaitRows(main, "分数的认识", "一对一数学", "语文阅读")
        // Waits for a showing PermissionDialog, checks its message, cancels it and asserts that no
        // screen was started.
        fun refused(message: String) {
            val dialog = await("permission dialog") { ShadowDialog.getShownDialogs().lastOrNull { it is PermissionDialog && it.isShowing } }
            assertEquals(message, dialog.findViewById<TextView>(R.id.tv_permission_content).text)
            dialog.findViewById<View>(R.id.tv_permission_cancel).performClick()
            assertNull(next(main))
        }
        tap(main, "分数的认识")
        // Nothing granted: the message names both camera and microphone.
        answer(main)
        refused("进入课堂需要相机和麦克风权限，请在设置中开启")
        // a later refusal tells what is still missing
        tap(main, "分数的认识")
        // Camera granted alone: the message names only the microphone.
        answer(main, CAMERA)
        refused("进入课堂需要麦克风权限，请在设置中开启")

        // after an earlier refusal the system shows its rationale: granting there enters too
        listOf(CAMERA, RECORD_AUDIO).forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        tap(main, "分数的认识")
        // Granting both in the shadow application persists, so the one-to-one course below opens
        // its classroom with no further request.
        answer(main, CAMERA, RECORD_AUDIO)
        val room = started(main, ClassRoomActivity::class.java)
        assertEquals("第1节 分数的认识", room.getStringExtra("ROOM_HANDOUT_NAME"))
        assertEquals("王老师", room.getStringExtra("TEACHER_NAME"))

        tap(main, "一对一数学")
        // The VIP classroom gets its room id, course id and the course's two file URLs.
        val vip = started(main, VipClassRoomActivity::class.java)
        assertEquals("v301", vip.getStringExtra("ROOM_ID"))
        assertEquals("5001", vip.getStringExtra("COURSE_ID"))
        assertEquals(2, vip.getStringArrayListExtra("VIP_URLS")!!.size)
    }

    @Test
    fun endedAndFutureCoursesByState() {
        val main = startMain()
        awaitRows(main, "分数的认识", "一对一数学", "语文阅读")
        pick(main, today.minusDays(1))
        awaitRows(main, "语文阅读", "补课", "数学思维")
        tap(main, "语文阅读")
        // A replay not yet generated shows the toast and starts no screen.
        toast("回放未生成")
        assertNull(next(main))
        tap(main, "补课")
        // The make-up course plays its single replay file from the server's files path.
        assertEquals(listOf(StandIns.api.baseUrl + "files/replay-tp2.mp4"),
            started(main, PlayVideoActivity::class.java).getStringArrayListExtra("VIP_URLS"))

        pick(main, today.minusDays(2))
        awaitRows(main, "英语口语")
        tap(main, "英语口语")
        // The older course opens the replay classroom with type 1 and the replay file's full URL.
        val replay = started(main, TalkCloudReplayClassroomActivity::class.java)
        assertEquals(1, replay.getIntExtra("ROOM_REPLAY_TYPE", 0))
        assertEquals(StandIns.api.baseUrl + "files/replay-880001.mp4", replay.getStringExtra("ROOM_PATH"))

        // not started yet: the course tip, and no classroom
        pick(main, today.plusDays(1))
        awaitRows(main, "小数的意义")
        tap(main, "小数的意义")
        // A course that has not begun shows CourseTipDialog, whose text is read from its window's
        // view tree.
        val tip = await("course tip") { ShadowDialog.getLatestDialog()?.takeIf { it is CourseTipDialog && it.isShowing } }
        assertTrue(texts(tip.window!!.decorView).contains("课程还未开始，请在开课前15分钟进入教室~"))
        assertNull(next(main))
    }

    @Test
    fun mineTabReachesItsScreensAndKeepsTheAvatar() {
        val main = startMain()
        main.findViewById<View>(R.id.minebtn).performClick()
        idle()
        // The mine tab replaces the course list.
        assertFalse(main.findViewById<View>(R.id.recyclerview).isShown)
        assertEquals("三年级", main.findViewById<TextView>(R.id.tv_mine_grade).text)
        // region 3 is the server's "广州", not the local "天津"
        await("region") { main.findViewById<TextView>(R.id.tv_mine_region).text.takeIf { it == "广州" } }
        // Clicks the view, then waits for and checks the started screen, returning its intent.
        fun open(id: Int, type: Class<*>) = main.findViewById<View>(id).performClick().let { started(main, type) }
        open(R.id.tv_exchange_stu, ExchangeStuActivity::class.java)
        open(R.id.tv_user_manual, FBGuideActivity::class.java)
        assertEquals(1, open(R.id.tv_user_agreement, ProtocalActivity::class.java).getIntExtra("TAG", 0))
        assertEquals(2, open(R.id.tv_user_privacy, ProtocalActivity::class.java).getIntExtra("TAG", 0))
        assertTrue(open(R.id.tv_change_pwd, UpdatePwdActivity::class.java).getBooleanExtra("isFromMain", false))
        main.findViewById<View>(R.id.tv_check_update).performClick()
        // With the package's default version, the server's version 1 is not newer, so the manual
        // check reports that the app is up to date.
        toast("当前已是最新版本~")

        // a pick in one tab is dropped by switching tabs; a pick in the shown tab is kept for the student
        val changeIntent = open(R.id.tv_change_avatar, ChangeAvatarActivity::class.java)
        // Read before any change, to confirm later that a dropped pick leaves it alone.
        val defaultAvatar = getStuAvatar("1001")
        // Each call builds a fresh ChangeAvatarActivity from the same intent. For each pick it
        // clicks a tab, then the avatar at a grid index, optionally clicks a final tab, and
        // confirms. The screen must be finishing whether or not the pick was kept.
        fun change(tab: Int?, picks: List<Pair<Int, Int>>) {
            val screen = Robolectric.buildActivity(ChangeAvatarActivity::class.java, changeIntent).setup().get()
            val grid = screen.findViewById<RecyclerView>(R.id.rv_avatar)
            picks.forEach { (tabId, index) ->
                screen.findViewById<View>(tabId).performClick()
                idle()
                grid.getChildAt(index).findViewById<View>(R.id.iv_avatar).performClick()
            }
            tab?.let { screen.findViewById<View>(it).performClick() }
            screen.findViewById<View>(R.id.ab_sure).performClick()
            idle()
            assertTrue(screen.isFinishing)
        }
        // A pick made in tab1, followed by a switch to tab2, is dropped: no success toast, avatar
        // unchanged.
        change(R.id.tv_tab2, listOf(R.id.tv_tab1 to 2))
        assertFalse(ShadowToast.showedToast("修改成功"))
        assertEquals(defaultAvatar, getStuAvatar("1001"))
        // A pick of index 3 in the tab left shown is saved, and equals
        // GlobalData.femaleAvatars[3].
        change(null, listOf(R.id.tv_tab2 to 3))
        toast("修改成功")
        assertEquals(GlobalData.femaleAvatars[3], getStuAvatar("1001"))
    }

    @Test
    fun newerVersionDownloadsAndManualCheckSaysSo() {
        // the installed app is older than the stand-in's version 1
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 0
        // Starting the screen runs the update check itself; with version 0 it begins the download
        // without any tap.
        val main = startMain()
        toast("正在下载最新版本，请稍候...")
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app_1.0.0.apk")
        // The saved file must match, byte for byte, the resource the server sends for
        // app-1.0.0.apk.
        val served = javaClass.getResource("/com/dramenia/stubserver/files/app-1.0.0.apk")!!.readBytes()
        await("download") { apk.takeIf { it.exists() && it.readBytes().contentEquals(served) } }
        main.findViewById<View>(R.id.minebtn).performClick()
        idle()
        main.findViewById<View>(R.id.tv_check_update).performClick()
        // While the download is under way, a manual check shows a different message.
        toast("正在下载最新版本~")
    }

    @Test
    fun imageViewerShowsTheUrlAndSavesOnLongPress() {
        val url = StandIns.api.baseUrl + "files/photo.png"
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, Intent(app, ImageViewerActivity::class.java)
            .putExtra("VIP_IMAGE_VIEWER_URL", url).putExtra("VIP_IMAGE_VIEWER_FILE_PREFIX", "vip_")).setup().get()
        val image = viewer.findViewById<android.widget.ImageView>(R.id.iv_content)
        // Waits until the image from the URL has been set on the view.
        await("image loaded") { image.drawable }
        val panel = viewer.findViewById<View>(R.id.rl_save_image)
        assertFalse(panel.isShown)
        image.performLongClick()
        assertTrue(panel.isShown)

        viewer.findViewById<View>(R.id.tv_sure_save).performClick()
        // Nothing granted: saving stops with the storage-permission toast.
        answer(viewer)
        toast("请允许存储权限")
        val resolver = shadowOf(app.contentResolver)
        // The insert is expected to yield EXTERNAL_CONTENT_URI/1, where the output stream
        // registered next collects the written image bytes.
        resolver.setNextDatabaseIdForInserts(0)
        val saved = ByteArrayOutputStream()
        resolver.registerOutputStream(android.net.Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1"), saved)
        viewer.findViewById<View>(R.id.tv_sure_save).performClick()
        answer(viewer, WRITE_EXTERNAL_STORAGE)
        // Exactly one insert, with a display name starting with the prefix passed as
        // VIP_IMAGE_VIEWER_FILE_PREFIX.
        assertTrue(resolver.insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("vip_"))
        assertTrue(saved.size() > 0)
        assertTrue(viewer.findViewById<View>(R.id.ll_save_image_success).isShown)
        assertFalse(panel.isShown)

        // saving an image that did not load saves nothing and keeps the viewer
        val failed = Robolectric.buildActivity(ImageViewerActivity::class.java, Intent(app, ImageViewerActivity::class.java)
            .putExtra("VIP_IMAGE_VIEWER_URL", StandIns.api.baseUrl + "files/missing.png")).setup().get()
        // One second of looper time lets the failed load finish before saving is tried.
        idle(1000)
        failed.findViewById<View>(R.id.iv_save_image).performClick()
        assertFalse(failed.findViewById<View>(R.id.ll_save_image_success).isShown || failed.isFinishing)
    }
}
