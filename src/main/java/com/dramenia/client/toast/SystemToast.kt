/*
 * Shows text as a long platform Toast through the application context, so it works from anywhere.
 */
package com.dramenia.client.toast

import android.widget.Toast
import com.dramenia.client.FBApplication

/**
 * 系统样式的 Toast，通知关闭或 Android 11 及以上时使用
 */
object SystemToast {
    fun show(msg: String) {
        Toast.makeText(FBApplication.context, msg, Toast.LENGTH_LONG).show()
    }
}
