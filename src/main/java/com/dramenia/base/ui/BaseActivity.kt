/*
 * An abstract base activity that hides the action bar, swallows Back unless a subclass enables it,
 * and reports resume and pause to Umeng analytics once UMConfigure.isInit is true. It also acts as
 * a coroutine scope on the main thread. The showLoading overloads and hideLoading share one
 * LoadingDialog slot. onDestroy empties that slot and cancels the scope, so coroutines launched
 * from the activity stop with it. The remaining helpers set bar colours and visibility through
 * ImmersionBar and decor-view flags.
 */
package com.dramenia.base.ui

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dramenia.base.R
import com.dramenia.base.dialog.LoadingDialog
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Holds at most one dialog at a time and is null when nothing is shown.
     */
    private var dialog: LoadingDialog? = null
    private var isBackEnable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // supportActionBar is null when the theme has no action bar, and the safe call then does
        // nothing.
        supportActionBar?.hide()
    }

    protected fun setBackEnable(enable: Boolean) {
        isBackEnable = enable
    }

    /**
     * Back is always consumed and never reaches super; the activity finishes only after
     * setBackEnable(true), so by default Back does nothing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBackEnable) finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Until UMConfigure.isInit is true, no resume is reported, so an early activity sends
        // nothing.
        if (UMConfigure.isInit) {
            MobclickAgent.onResume(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Uses the same check as onResume, so each reported resume gets a matching pause.
        if (UMConfigure.isInit) {
            MobclickAgent.onPause(this)
        }
    }

    fun showLoading(
        isTranslucent: Boolean,
        content: String,
        background: Boolean
    ) {
        // Each call dismisses a dialog still shown before creating a new one, so hideLoading
        // dismisses the only one.
        hideLoading()
        // isTranslucent only picks the style, and content and background are passed through
        // unchanged.
        dialog = if (isTranslucent)
            LoadingDialog(
                this,
                R.style.Loading_Dialog_Translucent,
                content,
                background
            )
        else LoadingDialog(this, R.style.Loading_Dialog, content, background)
        dialog?.show()
    }

    fun showLoading(isTranslucent: Boolean, content: String) {
        // Keeps the same order as the four-argument overload (dismiss, create, then show), just
        // without the background argument.
        hideLoading()
        dialog = if (isTranslucent)
            LoadingDialog(this, R.style.Loading_Dialog_Translucent, content)
        else LoadingDialog(this, R.style.Loading_Dialog, content)
        dialog?.show()
    }

    fun showLoading(isTranslucent: Boolean) {
        hideLoading()
        dialog = if (isTranslucent)
            LoadingDialog(this, R.style.Loading_Dialog_Translucent)
        else LoadingDialog(this, R.style.Loading_Dialog)
        dialog?.show()
    }

    fun hideLoading() {
        dialog?.apply {
            dismiss()
            // Clearing the field after dismiss means a second hideLoading call does nothing.
            this@BaseActivity.dialog = null
        }
    }

    open fun setStatusBarBackground(statusBarColor: Int) {
        // Each call builds a fresh ImmersionBar chain, and the settings take effect only at
        // init().
        ImmersionBar.with(this)
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .statusBarDarkFont(true)
            .statusBarColor(statusBarColor)
            .fitsSystemWindows(true)
            .init()
    }

    open fun setNavigationBarBackground(navigationBarColor: Int) {
        ImmersionBar.with(this)
            .autoNavigationBarDarkModeEnable(true, 0.2f)
            .navigationBarColor(navigationBarColor)
            .fitsSystemWindows(true)
            .init()
    }

    open fun setNavigationBarBackground(statusBarColor: Int, dialog: Dialog) {
        // Targets the window of the given dialog instead of the activity's own.
        ImmersionBar.with(this, dialog)
            .autoNavigationBarDarkModeEnable(true, 0.2f)
            .navigationBarColor(statusBarColor)
            .fitsSystemWindows(true)
            .init()
    }

    open fun showStatusBar() {
        ImmersionBar.showStatusBar(window)
    }

    open fun hideStatusBar() {
        ImmersionBar.hideStatusBar(window)
    }

    open fun hideNavigationBar() {
        // Does nothing on devices that report no navigation bar.
        if (ImmersionBar.hasNavigationBar(this)) {
            val decorView = window.decorView
            // Assigning the flags replaces any visibility flags already set, and the sticky mode
            // lets a swipe show the bars briefly.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    open fun showNavigationBar() {
        if (ImmersionBar.hasNavigationBar(this)) {
            val decorView = window.decorView
            // Writing SYSTEM_UI_FLAG_VISIBLE clears every flag that hideNavigationBar set,
            // including fullscreen, so the status bar comes back too.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    open fun getNotchHeight(): Int = ImmersionBar.getNotchHeight(this)

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog still showing so it is not left attached to the destroyed activity.
        hideLoading()
        try {
            // Cancels every coroutine launched from this activity's scope, and any throwable is
            // ignored so destruction finishes.
            cancel()
        } catch (ignore: Throwable) {
        }
    }
}
