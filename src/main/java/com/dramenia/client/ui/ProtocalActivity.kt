/*
 * Shows two tabs, each backed by its own web view, and switches which one is visible and
 * highlighted when a tab is tapped. onCreate sets the layout and window bars, waits 500 ms,
 * selects the starting tab from the "TAG" intent extra, and then wires the tab and back clicks.
 * selectTab keeps currentTab in step, so tapping the tab that is already selected does nothing.
 * finish releases both web views before closing.
 */
package com.dramenia.client.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.R
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import kotlinx.android.synthetic.main.activity_agreement.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Function: 用户协议页面
 */
class ProtocalActivity : BaseAutoSizeActivity() {

    /**
     * The tab last passed to selectTab. 1 means the first tab; any other value is shown as the
     * second tab.
     */
    private var currentTab = 1

    // 重写onCreate方法
    override fun onCreate(savedInstanceState: Bundle?) {
        // 调用父类的onCreate方法
        super.onCreate(savedInstanceState)

        // Must run before any synthetic view such as tv_tab1 is touched, or those lookups find
        // nothing.
        setContentView(R.layout.activity_agreement)

        // 强制非全屏显示
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        )
        setStatusBarBackground(R.color.white)
        setNavigationBarBackground(R.color.transparent)
        // The click listeners are attached only after the delay ends, so taps on the tabs or the
        // back icon during those 500 ms do nothing.
        launch {
            delay(500)
            // A missing extra defaults to 1. Since selectTab only tests for 1, a value of 2, 0 or
            // anything else opens the second tab.
            val fromTag = intent.getIntExtra("TAG", 1)
            // 根据当前标签页selectTab方法
            selectTab(fromTag)
            tv_tab1.setOnClickListener {
                // 如果currentTab不等于1
                // 选择第一个tab
                if (currentTab != 1) {
                    selectTab(1)
                }
            }
            tv_tab2.setOnClickListener {
                // 如果currentTab不等于2
                // 选择第二个tab
                if (currentTab != 2) {
                    selectTab(2)
                }
            }
            iv_back.setOnClickListener {
                // 退出
                finish()
            }
            setBackEnable(true)
        }
        // 上传点击事件ID
        FBUploadActionViewModel.uploadAction("100000", "OS_agreement_inside")
    }

    /**
     * 选中的标签页
     * @param tabPosition 当前选中的标签页
     */
    private fun selectTab(tabPosition: Int) {
        // Set first so the click guards in onCreate compare against the newly chosen tab.
        currentTab = tabPosition
        if (tabPosition == 1) {
            // 第一个tab的样式
            tv_tab1.run {
                this.setTextColor(ContextCompat.getColor(this@ProtocalActivity, R.color.main_orange))
            }
            iv_tab1.run {
                visibility = View.VISIBLE
                background = ContextCompat.getDrawable(this@ProtocalActivity, R.drawable.agreement_tabline)
            }
            tv_tab2.run {
                this.setTextColor(
                    ContextCompat.getColor(
                        this@ProtocalActivity,
                        R.color.text_gray1
                    )
                )
            }
            iv_tab2.visibility = View.GONE
            agreement_web_view1.run {
                visibility = View.VISIBLE
                // Each selection calls loadUrl again, so switching back to a tab reloads its page
                // instead of keeping the earlier state.
                loadUrl("http://server.example/agreement/user_agreement.html")
            }
            agreement_web_view2.visibility = View.GONE
        } else {
            // 第二个tab的样式
            tv_tab2.run {
                this.setTextColor(ContextCompat.getColor(this@ProtocalActivity, R.color.main_orange))
            }
            iv_tab2.run {
                visibility = View.VISIBLE
                background = ContextCompat.getDrawable(this@ProtocalActivity, R.drawable.agreement_tabline)
            }
            tv_tab1.run {
                this.setTextColor(
                    ContextCompat.getColor(
                        this@ProtocalActivity,
                        R.color.text_gray1
                    )
                )
            }
            iv_tab1.visibility = View.GONE
            agreement_web_view2.run {
                visibility = View.VISIBLE
                loadUrl("http://server.example/agreement/user_privacy.html")
            }
            agreement_web_view1.visibility = View.GONE
        }
    }

    /**
     * Overridden so both web views are released on every finish path, including the back icon. The
     * safe calls skip a view that is null.
     */
    override fun finish() {
        agreement_web_view1?.release()
        agreement_web_view2?.release()
        super.finish()
    }
}
