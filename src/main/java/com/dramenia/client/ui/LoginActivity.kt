/*
 * Collects a phone number and password, checks them locally, and asks FBLoginViewModel to log in
 * only when the device is connected. Each click and each rejected input reports an action through
 * FBUploadActionViewModel.uploadAction. The result comes back through the view model's mStudents
 * LiveData into loginBack. loginBack clears the in-flight flag, stores the students and the
 * entered credentials, and opens the main screen for a single student or ChooseStuActivity for
 * several.
 */
package com.dramenia.client.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.dramenia.base.config.SP
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.R
import com.dramenia.client.bean.Student
import com.dramenia.client.config.Constant
import com.dramenia.client.config.UserSession
import com.dramenia.client.utils.DensityUtils
import com.dramenia.client.utils.KeyboardUtils
import com.dramenia.client.util.NetworkUtils
import com.dramenia.client.util.getUploadTag
import com.dramenia.client.util.showToast
import com.dramenia.client.util.toActivity
import com.dramenia.client.util.toMainActivity
import com.dramenia.client.viewmodel.FBLoginViewModel
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import com.sxu.shadowdrawable.b_2
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseAutoSizeActivity() {
    /**
     * Set just before the login request and cleared only in loginBack; while it is true, clicks
     * that pass validation send no second request.
     */
    private var isLogining = false

    private val viewModel: FBLoginViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The same flag is passed as value and mask, so only FLAG_FORCE_NOT_FULLSCREEN is changed
        // and other window flags are kept.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        )
        setStatusBarBackground(R.color.white)
        setNavigationBarBackground(R.color.transparent)
        initView()

        // A missing extra defaults to false, so the toast only appears when the caller explicitly
        // passes isRelogin as true.
        if (intent.getBooleanExtra("isRelogin", false)) {
            showToast("登陆失效，请重新登陆")
        }
    }

    private fun initView() {
        b_2.a(
            mSignInBtBg,
            Color.parseColor("#FFFD653C"),
            DensityUtils.dp2px(this@LoginActivity, 35f),
            Color.parseColor("#52FD653C"),
            DensityUtils.dp2px(this@LoginActivity, 8f), 0, 0
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mUserNameInputLayout.boxBackgroundColor =
                ContextCompat.getColor(this@LoginActivity, R.color.white)
            mPasswordInputLayout.boxBackgroundColor =
                ContextCompat.getColor(this@LoginActivity, R.color.white)
        }
        // Checks run in a fixed order: account, then password, then network. The first failure
        // shows a toast, reports OS_login_error with type account, password or net, and returns.
        // For example, an empty phone and an empty password report only type account.
        mSignInBt.setOnClickListener {
            KeyboardUtils.hideKeyboard(this@LoginActivity)
            val userName = mUserNameEditText.text.toString()
            val pwd = mPasswordEditText.text.toString()
            // Sent on every click before any check, so invalid or empty account text is reported
            // too.
            FBUploadActionViewModel.uploadAction("100000", "OS_login", "\"account\":\"$userName\"")
            if (userName.isEmpty()) {
                showToast("请输入手机号码")
                FBUploadActionViewModel.uploadAction(
                    "100000",
                    "OS_login_error",
                    "\"type\":\"account\""
                )
                return@setOnClickListener
            } else if (userName.length < Constant.PHONELEN || !userName.startsWith("1")) {
                showToast("请输入正确格式手机号码")
                FBUploadActionViewModel.uploadAction(
                    "100000",
                    "OS_login_error",
                    "\"type\":\"account\""
                )
                return@setOnClickListener
            }
            if (pwd.isEmpty()) {
                showToast("请输入密码")
                FBUploadActionViewModel.uploadAction(
                    "100000",
                    "OS_login_error",
                    "\"type\":\"password\""
                )
                return@setOnClickListener
            } else if (pwd.length < Constant.MINPWD || pwd.length > Constant.MAXPWD) {
                showToast("密码为8-16位")
                FBUploadActionViewModel.uploadAction(
                    "100000",
                    "OS_login_error",
                    "\"type\":\"password\""
                )
                return@setOnClickListener
            }
            if (NetworkUtils.isConnected(this@LoginActivity)) {
                // When offline the flag is left unset, so the user can retry after reconnecting.
                if (!isLogining) {
                    isLogining = true
                    // The loading view stays up until loginBack calls hideLoading.
                    showLoading(false)
                    viewModel.login(userName, pwd)
                }
            } else {
                showToast("网络异常，请先检查网络~")
                FBUploadActionViewModel.uploadAction("100000", "OS_login_error", "\"type\":\"net\"")
            }

        }

        tv_changepwd.setOnClickListener {
            val intent = Intent(this@LoginActivity, UpdatePwdActivity::class.java)
            // finish() is not called, so returning from UpdatePwdActivity lands back on this
            // screen.
            intent.putExtra("isFromMain", false)
            startActivity(intent)
        }
        // Observed with this activity as lifecycle owner, so results are delivered only while it
        // is active.
        viewModel.mStudents.observe(this, Observer {
            loginBack(it)
        })
        // Show the keyboard on the user name field once the layout has settled
        MainScope().launch {
            delay(300)
            KeyboardUtils.showKeyboard(mUserNameEditText)
        }
    }

    private fun loginBack(students: ArrayList<Student>) {
        isLogining = false
        hideLoading()
        // An empty list hides the loading view and only reports notype; the user stays here and
        // can retry.
        if (students.isEmpty()) {
            FBUploadActionViewModel.uploadAction(
                "100000",
                "OS_login_error",
                "\"type\":\"notype\""
            )
            return
        }
        // The phone and password are read back from the fields at callback time, not taken from
        // the values passed to login.
        if (students.size == 1) {
            UserSession.StudentSession.saveStudents(students)
            UserSession.StudentSession.setCurrentStudent(students[0])
            SP.setString("PHONENUMBER", mUserNameEditText.text.toString())
            SP.setString("PASSWORD", mPasswordEditText.text.toString())
            toMainActivity(this@LoginActivity, students[0].id)
            // The name is read back from the session, so it belongs to students[0] set above; a
            // null name is written as the text null.
            FBUploadActionViewModel.uploadAction(
                getUploadTag(),
                "OS_longin_account",
                "\"name\":\"${UserSession.StudentSession.getCurrentStudent()?.name}\""
            )
        } else {
            // No current student is chosen here; the choice is left to ChooseStuActivity, and only
            // this branch calls finish() directly.
            UserSession.StudentSession.saveStudents(students)
            SP.setString("PHONENUMBER", mUserNameEditText.text.toString())
            SP.setString("PASSWORD", mPasswordEditText.text.toString())
            toActivity(this@LoginActivity, ChooseStuActivity::class.java)
            finish()
        }
    }
}
