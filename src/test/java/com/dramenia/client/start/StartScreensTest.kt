/*
 * Drives the app's first screens under Robolectric, building each next activity from the intent
 * the previous one recorded rather than letting them chain by themselves. The await helper
 * advances the main looper in short steps while network replies arrive on real threads, so checks
 * on toasts and started activities poll until they hold or ten seconds pass. Flags and credentials
 * written through the config getters and setters carry state between splash starts, so a second
 * launcher start in one test sees what the first stored. Each test clears the current student
 * first, so a student chosen in one test cannot decide the screens in the next.
 */
package com.dramenia.client.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dramenia.base.config.getBoolean
import com.dramenia.base.config.getString
import com.dramenia.base.config.setBoolean
import com.dramenia.base.config.setString
import com.dramenia.client.AppTest
import com.dramenia.client.R
import com.dramenia.client.bean.Student
import com.dramenia.client.config.UserSession
import com.dramenia.client.ui.ChooseStuActivity
import com.dramenia.client.ui.GuideActivity
import com.dramenia.client.ui.LoginActivity
import com.dramenia.client.ui.MainActivity
import com.dramenia.client.ui.ProtocalActivity
import com.dramenia.client.ui.SplashActivity
import com.dramenia.client.ui.UpdatePwdActivity
import com.dramenia.client.ui.adapter.StudentAdapter
import com.dramenia.client.ui.agreement.AgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The first screens as a new family meets them, from the launcher, against the stand-in server. */
class StartScreensTest : AppTest() {
    /**
     * Account the server accepts; the password-change test sets it back at its end so later logins
     * still succeed.
     */
    private val phone = "13800000000"
    private val password = "abc12345"

    /**
     * Choosing a student or auto-login sets UserSession.StudentSession.current, and the
     * getCurrentStudent checks would otherwise see one left by an earlier test.
     */
    @Before
    fun freshSession() {
        UserSession.StudentSession.current = null
    }

    /**
     * Advances the paused main looper clock by ms and runs every task due in that span; the
     * delayed steps of the splash and guide only fire through this.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** Runs the main looper until [done] holds (background threads answer meanwhile), at most 10 s. */
    private fun <T> await(what: String, done: () -> T?): T {
        // Uses wall-clock time because replies come from real threads; each round also moves
        // looper time forward by 50 ms, so a long wait can fire scheduled UI timers too.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle(50)
            // A null result means not yet; the first non-null value ends the wait and is returned,
            // so a Boolean condition must map false to null with takeIf.
            done()?.let { return it }
            // Gives background threads real time to post their replies before the next round.
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call waits for a
     * later start than the one before.
     */
    private fun next(activity: Activity, what: String) = await(what) { shadowOf(activity).nextStartedActivity }

    /**
     * Matches any toast shown with that text so far in the test, not only the latest one.
     */
    private fun toast(text: String) = await("toast $text") { ShadowToast.showedToast(text).takeIf { it } }

    /**
     * setup() creates, starts and resumes the activity; without an intent an explicit one for type
     * is built.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(RuntimeEnvironment.getApplication(), type)).setup().get()

    private fun type(activity: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    /**
     * The login answer arrives later, so callers await a toast or the next start after this
     * returns.
     */
    private fun login(pwd: String): LoginActivity = start(LoginActivity::class.java).also {
        type(it, R.id.mUserNameEditText to phone, R.id.mPasswordEditText to pwd)
        it.findViewById<View>(R.id.mSignInBt).performClick()
    }

    /**
     * Checks that the launch intent targets SplashActivity, so the tests fail if the app's launch
     * activity changes.
     */
    private fun launcher(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return start(SplashActivity::class.java, intent)
    }

    @Test
    fun firstStartAsksForAgreementThenGuideThenLogin() {
        // a splash left within its first half second asks nothing and starts nothing
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        // Moves past the half-second mark, so any timer the destroyed splash left behind would
        // have fired by now.
        idle(600)
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(left.get()).nextStartedActivity)

        // This time the splash stays open past the delay, and with no agreement accepted yet it
        // shows the agreement dialog.
        val splash = launcher()
        idle(600)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AgreementDialog && dialog.isShowing)
        val detail = dialog.findViewById<TextView>(R.id.tv_detail)
        val text = detail.text as Spanned
        // The two clickable spans come back in text order: span i must cover the i-th title and
        // start ProtocalActivity with TAG i + 1, so the second link gives TAG 2.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        listOf("【示例课堂服务使用协议】", "【示例课堂隐私协议】").forEachIndexed { i, title ->
            assertEquals(title, text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString())
            links[i].onClick(detail)
            val page = shadowOf(splash).nextStartedActivity
            assertEquals(ProtocalActivity::class.java.name, page.component!!.className)
            assertEquals(i + 1, page.getIntExtra("TAG", 0))
        }
        // Declining shows the expected toast, keeps the dialog up and starts nothing.
        dialog.findViewById<View>(R.id.tv_cancle).performClick()
        toast("同意协议才能进入应用")
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)

        // Accepting closes the dialog, and since the guide has not been seen it leads to the
        // guide.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        val guide = next(splash, "guide")
        assertFalse(dialog.isShowing)
        assertEquals(GuideActivity::class.java.name, guide.component!!.className)

        val guideScreen = start(GuideActivity::class.java, guide)
        guideScreen.findViewById<View>(R.id.tv_ignore).performClick()
        assertEquals(LoginActivity::class.java.name, next(guideScreen, "login").component!!.className)

        // second start: neither the agreement nor the guide again
        val again = launcher()
        val login = next(again, "login on second start")
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The latest dialog is still the first one, so the second start created no new agreement
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    /**
     * Native graphics make draw() render real pixels, so page colours can be read back from a
     * bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun guideEndsInLoginByEnterButtonOrCountdown() {
        val guide = start(GuideActivity::class.java)
        val enter = guide.findViewById<View>(R.id.ab_sure)
        // The enter button stays hidden until the last page is reached.
        assertFalse(enter.isShown)
        // each page shows its own opaque colour, drawn as the screen draws it
        val screen = guide.window.decorView
        // Jumps to pages 0, 1 and 2 without animation and samples the centre pixel of the whole
        // window after each one.
        val colours = (0..2).map { page ->
            guide.findViewById<ViewPager>(R.id.vp_guide).setCurrentItem(page, false)
            idle()
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            bitmap.getPixel(screen.width / 2, screen.height / 2)
        }
        assertTrue("$colours", colours.distinct().size == 3 && colours.all { Color.alpha(it) == 255 })
        assertTrue(enter.isShown)
        enter.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        // Entering finishes the guide and stores the GUIDE flag that the splash reads on later
        // starts.
        assertTrue(guide.isFinishing && getBoolean("GUIDE"))

        val waiting = start(GuideActivity::class.java)
        // Without a tap nothing starts within 4 s, yet login has started by 5.1 s, so the
        // countdown ends between those two marks.
        idle(4000)
        assertNull(shadowOf(waiting).nextStartedActivity)
        idle(1100)
        assertEquals(LoginActivity::class.java.name, shadowOf(waiting).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginRefusesBadPhoneAndShowsServerError() {
        val screen = start(LoginActivity::class.java)
        // 2380000000 has ten digits, one fewer than the phone above, and must be refused with the
        // format toast.
        type(screen, R.id.mUserNameEditText to "2380000000", R.id.mPasswordEditText to password)
        screen.findViewById<View>(R.id.mSignInBt).performClick()
        toast("请输入正确格式手机号码")

        // The right phone with a wrong password draws the server's error as a toast; the screen
        // stays open and starts nothing.
        val wrong = login("wrong1234")
        toast("密码错误")
        assertNull(shadowOf(wrong).nextStartedActivity)
        assertFalse(wrong.isFinishing)
    }

    @Test
    fun twoStudentsAreChosenFromTheListThenMain() {
        val screen = login(password)
        assertEquals(ChooseStuActivity::class.java.name, next(screen, "choose").component!!.className)
        // A good login saves phone and password under PHONENUMBER and PASSWORD, which auto-login
        // reads on later starts.
        assertEquals(phone, getString("PHONENUMBER", ""))
        assertEquals(password, getString("PASSWORD", ""))

        val choose = start(ChooseStuActivity::class.java)
        val list = choose.findViewById<RecyclerView>(R.id.recyclerview)
        // The students load asynchronously, so one looper pass is needed before the two rows
        // exist.
        idle()
        assertEquals(2, list.childCount)
        // Tapping the second row's button makes student 1002 current and stores its id under
        // STUDENT_ID.
        list.getChildAt(1).findViewById<View>(R.id.tv_inmain).performClick()
        assertEquals(MainActivity::class.java.name, next(choose, "main").component!!.className)
        assertEquals("1002", UserSession.getCurrentStudent()?.id)
        assertEquals("1002", getString("STUDENT_ID", ""))

        // a row reused for a student without a grade shows no grade
        (list.adapter as StudentAdapter).setData(listOf(Student("1003", "小刚", null, listOf(), listOf())))
        idle()
        // Row 0 is rebound with a null grade, and its grade text must be cleared rather than keep
        // the earlier student's grade.
        assertEquals("", list.getChildAt(0).findViewById<TextView>(R.id.tv_stugrade).text.toString())
    }

    @Test
    fun autoLoginPicksTheSavedStudentByExactId() {
        // Presets what an earlier session would have saved: both flags, the credentials and a
        // chosen student id.
        setBoolean("PROTOCAL", true)
        setBoolean("GUIDE", true)
        setString("PHONENUMBER", phone)
        setString("PASSWORD", password)
        setString("STUDENT_ID", "1002")
        // The splash logs in with the saved credentials, finds 1002 among the students and goes
        // straight to main.
        val splash = launcher()
        assertEquals(MainActivity::class.java.name, next(splash, "main").component!!.className)
        assertEquals("1002", UserSession.getCurrentStudent()?.id)

        // a saved id that only contains a student's id picks nobody: log in again
        UserSession.StudentSession.current = null
        setString("STUDENT_ID", "10012")
        val stale = launcher()
        val login = next(stale, "relogin")
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The relogin intent carries isRelogin, which makes the login screen show its
        // expired-session toast when it starts; no student is left current.
        assertTrue(login.getBooleanExtra("isRelogin", false))
        assertNull(UserSession.getCurrentStudent())
        start(LoginActivity::class.java, login)
        toast("登陆失效，请重新登陆")
    }

    @Test
    fun changePasswordFromLoginChangesTheServersPassword() {
        val screen = start(LoginActivity::class.java)
        screen.findViewById<View>(R.id.tv_changepwd).performClick()
        val link = shadowOf(screen).nextStartedActivity
        assertEquals(UpdatePwdActivity::class.java.name, link.component!!.className)
        // Opened from login, the intent marks the change as not coming from main.
        assertFalse(link.getBooleanExtra("isFromMain", true))

        // Each attempt opens a fresh screen from the same intent, fills phone, old and new
        // password, then submits.
        fun change(old: String, new: String): UpdatePwdActivity = start(UpdatePwdActivity::class.java, link).also {
            type(it, R.id.et_phone to phone, R.id.et_oldpwd to old, R.id.et_newpwd to new)
            it.findViewById<View>(R.id.tv_sure).performClick()
        }
        // 12345678 is digits only and fails the format check; xyz98765 mixes letters and digits
        // and passes it, so the next attempt fails only on the wrong old password.
        change(password, "12345678")
        toast("新密码为8-16位字母和数字组合")
        change("wrong1234", "xyz98765")
        toast("原密码错误")

        val changed = change(password, "xyz98765")
        // Success finishes the screen once the server answers on a background thread, so the test
        // polls for it.
        await("password changed") { changed.isFinishing.takeIf { it } }
        toast("修改密码成功")
        // the server now takes only the new one: changing it back proves it and restores the account
        val back = change("xyz98765", password)
        await("password restored") { back.isFinishing.takeIf { it } }
    }
}
