/*
 * Decides the first screen after launch. onCreate finishes at once when the activity was only
 * brought to the front while a student is already in session; otherwise it keeps the screen on and
 * calls checkLogin after 500 ms. checkLogin shows the agreement dialog until the PROTOCAL flag is
 * set and continues to checkNext when an AgreementEvent arrives. checkNext routes to the guide or
 * login screen based on the stored values; otherwise it logs in with the saved phone and password.
 * loginBack then picks the current student and opens the main screen, or falls back to relogin.
 */
package com.dramenia.client.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.dramenia.base.config.getBoolean
import com.dramenia.base.config.getString
import com.dramenia.base.config.readFlag
import com.dramenia.base.ui.BaseActivity
import com.dramenia.client.R
import com.dramenia.client.bean.Student
import com.dramenia.client.config.Constant
import com.dramenia.client.config.UserSession
import com.dramenia.client.event.AgreementEvent
import com.dramenia.client.ui.agreement.AgreementDialog
import com.dramenia.client.util.initScreenMetrics
import com.dramenia.client.util.toActivity
import com.dramenia.client.util.toMainActivity
import com.dramenia.client.viewmodel.FBSplashViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CancelAdapt
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Function: 开屏activity
 */
class SplashActivity : BaseActivity(), CancelAdapt {
    /**
     * Provided by Koin. Login results arrive through its mStudents LiveData.
     */
    private val viewModel: FBSplashViewModel by viewModel()

    // 页面启动
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initScreenMetrics()
        // Both conditions are required, so the login flow is not repeated for an app that is
        // already running with a chosen student.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && UserSession.getCurrentStudent() != null) {
            finish()
            return
        }
        // 当前activity显示，保持屏幕常亮，不灭屏
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 调用检查登陆方法
        launch {
            delay(500)
            checkLogin()
        }
    }

    /**
     * 检测登录状态
     */
    private fun checkLogin() {
        // 如果没有同意协议，就弹出协议
        if (!readFlag("PROTOCAL")) {
            // The activity implements CancelAdapt, so density is converted by hand to
            // Constant.DESIGN_WIDTH before the dialog is shown.
            AutoSizeCompat.autoConvertDensity(super.getResources(), Constant.DESIGN_WIDTH, true)
            // The observer is bound to this activity's lifecycle. Every AgreementEvent received
            // while the activity is active runs checkNext again.
            LiveEventBus.get("AGREEMENT", AgreementEvent::class.java).observe(this, Observer {
                // 执行检测登录状态
                checkNext()
            })
            AgreementDialog(this, R.style.Dialog).show()
        } else {
            // 执行检测登录状态
            checkNext()
        }
    }

    /**
     * SharedPreference中取保存的数据
     */
    private fun checkNext() {
        // The default is false, so on a fresh install the guide screen comes before any login
        // check.
        val isShowGuide = getBoolean("GUIDE", false)
        val phone = getString("PHONENUMBER", "")
        val pwd = getString("PASSWORD", "")
        val studentId = getString("STUDENT_ID", "")
        // 如果没有显示引导页
        if (!isShowGuide) {
            // 跳转到引导页面
            toActivity(this, GuideActivity::class.java)
            finish()
            return
        }
        // All three stored values are required. If any one is empty, the plain login screen opens,
        // without the isRelogin extra.
        if (phone.isNullOrEmpty() || pwd.isNullOrEmpty() || studentId.isNullOrEmpty()) {
            toActivity(this, LoginActivity::class.java)
            finish()
            return
        }
        // 如果SP中有数据，取登录
        viewModel.login(phone, pwd)
        // Registered after login is called. LiveData hands the latest value to a new observer, so
        // a result set before this line is still delivered.
        viewModel.mStudents.observe(this, Observer {
            loginBack(it)
        })
    }

    /**
     * 登录返回的用户数据，进行学员选择
     *
     * @param students 登录返回的用户数据
     */
    private fun loginBack(students: ArrayList<Student>) {
        // 登录返回的用户数据
        if (students.isNullOrEmpty()) {
            relogin()
            return
        }
        // With exactly one student, the saved STUDENT_ID is not compared; that student simply
        // becomes current.
        if (students.size == 1) {
            // 只有一个学员
            UserSession.saveStudents(students)
            UserSession.setCurrentStudent(students[0])
            toMainActivity(this, students[0].id)
        } else {
            // 超过一个学员
            val studentId = getString("STUDENT_ID", "")
            UserSession.saveStudents(students)
            // Selects the student whose id equals the saved one. For example, with ids "a" and "b"
            // and "b" saved, "b" becomes current. If none match, whatever UserSession already
            // holds decides the branch below.
            students.forEach {
                if (studentId == it.id) {
                    UserSession.setCurrentStudent(it)
                }
            }
            // 取出类中保存的学生，如果有值的话，就跳转主界面
            if (UserSession.getCurrentStudent() != null) {
                UserSession.getCurrentStudent()?.id?.let {
                    toMainActivity(this, it)
                }
            } else {
                // 走登陆页面
                relogin()
            }
        }
    }

    /**
     * 去登陆页
     */
    private fun relogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // Marks this login screen as reached after the automatic login failed, unlike the route
        // taken at 213.
        intent.putExtra("isRelogin", true)
        startActivity(intent)
        finish()
    }
}
