/*
 * Hides or shows the soft keyboard through the system InputMethodManager.
 */
package com.dramenia.client.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /**
     * 收起当前页面的软键盘
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // With no focused view the decor view still supplies the window's token, so hiding works
        // on any page.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 让输入框获得焦点并弹出软键盘
     */
    @JvmStatic
    fun showKeyboard(view: View) {
        // Focus comes first, since the input method shows only for the view it is serving.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
