/*
 * Checks the three fields in order and shows the first failing rule as a toast. Only when all of
 * them pass does it show loading and ask the view model to change the password. The observed
 * result hides the loading, then either finishes the activity or shows the server's message.
 */
package com.dramenia.client.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dramenia.base.config.SP
import com.dramenia.base.config.getString
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.R
import com.dramenia.client.config.Constant
import com.dramenia.client.util.isPassword
import com.dramenia.client.util.showToast
import com.dramenia.client.viewmodel.FBUpdatePwdViewModel
import kotlinx.android.synthetic.main.activity_updatepwd.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Change password: phone (the saved one; typed when opened from login), old and new password.
 */
class UpdatePwdActivity : BaseAutoSizeActivity() {
    private val viewModel: FBUpdatePwdViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updatepwd)
        setBackEnable(true)
        et_phone.setText(getString("PHONENUMBER", ""))
        // From the main screen the field is hidden but still holds the saved phone, and that phone
        // is what gets sent.
        if (intent.getBooleanExtra("isFromMain", false)) {
            et_phone.visibility = View.GONE
        }
        iv_back.setOnClickListener { finish() }
        tv_sure.setOnClickListener {
            val phone = et_phone.text.toString()
            val oldPwd = et_oldpwd.text.toString()
            val newPwd = et_newpwd.text.toString()
            // A phone shorter than Constant.PHONELEN, or one that does not start with 1, is
            // refused. Longer numbers pass this check.
            if (phone.length < Constant.PHONELEN || !phone.startsWith("1")) {
                showToast("请输入正确格式手机号码")
            } else if (oldPwd.isEmpty()) {
                showToast("请输入原密码")
            } else if (!isPassword(newPwd)) {
                showToast("新密码为8-16位字母和数字组合")
            } else {
                showLoading(false)
                viewModel.changePwd(phone, oldPwd, newPwd)
            }
        }
        viewModel.result.observe(this, Observer {
            hideLoading()
            // Code 0 is success; any other code shows msg exactly as the server returned it.
            if (it.code == 0) {
                // the saved login keeps working with the new password
                if (et_phone.text.toString() == getString("PHONENUMBER", "")) {
                    SP.setString("PASSWORD", et_newpwd.text.toString())
                }
                showToast("修改密码成功")
                finish()
            } else {
                showToast(it.msg)
            }
        })
    }
}
