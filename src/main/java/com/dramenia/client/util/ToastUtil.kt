/*
 * Shows short text messages from any thread by launching the work on the main dispatcher. When
 * notifications are disabled or the API level is at or above Constant.ANDROID_11, the message goes
 * to SystemToast instead. Otherwise a custom layout is inflated, the toast tracked in lastToast is
 * cancelled, and the new toast is stored there so the next call can cancel it. Exceptions raised
 * while building or showing a toast are caught and ignored.
 */
package com.dramenia.client.util

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dramenia.client.FBApplication
import com.dramenia.client.R
import com.dramenia.client.config.Constant
import com.dramenia.client.toast.SystemToast
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Holds the last custom toast shown by these functions. It is set only after show, so at most one
 * of them is on screen. The SystemToast path never updates it.
 */
var lastToast: Toast? = null

fun showToast(msg: String) {
    showToast(msg, true)
}

/**
 * 字符串写法，如 "网络异常~".showToast()
 */
@JvmName("showToastOf")
fun String.showToast() = showToast(this, true)

/**
 * 默认样式的提示，与 showToast(msg) 相同
 */
fun showDefaultToast(msg: String) {
    showToast(msg, true)
}

fun showToast(msg: String, isLong: Boolean = true) {
    // MainScope dispatches on the main thread, which inflation and Toast display require. A new
    // scope is made on every call.
    MainScope().launch {
        try {
            // The custom toast view is only used when notifications are enabled and below API 30
            if (!areNotificationsEnabled(FBApplication.context) || Build.VERSION.SDK_INT >= Constant.ANDROID_11) {
                SystemToast.show(msg)
                return@launch
            }
            if (lastToast != null) {
                lastToast?.cancel()
                lastToast = null
            }
            val inflater = FBApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent means the root's layout parameters from XML are not
            // applied.
            val view = inflater.inflate(R.layout.custom_toast, null)
            val txtToast = view.findViewById<TextView>(R.id.tv_toast)
            txtToast.text = msg
            txtToast.paint?.isFakeBoldText = true
            val toast = Toast(FBApplication.context)
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            // Because isLong defaults to true, every helper in this file shows long toasts.
            toast.duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            toast.view = view
            toast.show()
            lastToast = toast
        } catch (t: Throwable) {
        }
    }

}

fun showSuccessToast(msg: String) {
    showSpecToast(msg, R.color.vip_toast_success_text, R.mipmap.vip_hw_upload_succ)
}

fun showFailToast(msg: String) {
    showSpecToast(msg, R.color.vip_toast_fail_text, R.mipmap.vip_hw_upload_fail)
}

/**
 * txtColor is a color resource id and txtBg a drawable resource id, both resolved through
 * ContextCompat. This follows the same fallback and cancel steps as showToast, using the
 * custom_toast2 layout.
 */
fun showSpecToast(msg: String, txtColor: Int, txtBg: Int) {
    MainScope().launch {
        try {
            // The custom toast view is only used when notifications are enabled and below API 30
            if (!areNotificationsEnabled(FBApplication.context) || Build.VERSION.SDK_INT >= Constant.ANDROID_11) {
                SystemToast.show(msg)
                return@launch
            }
            if (lastToast != null) {
                lastToast?.cancel()
                lastToast = null
            }
            val inflater = FBApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.custom_toast2, null)
            val txtToast = view.findViewById<TextView>(R.id.tv_toast)
            txtToast.text = msg
            txtToast.setTextColor(ContextCompat.getColor(FBApplication.context, txtColor))
            txtToast.background = ContextCompat.getDrawable(FBApplication.context, txtBg)
            txtToast.paint?.isFakeBoldText = true
            val toast = Toast(FBApplication.context)
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            // The duration is fixed at long here; there is no short option.
            toast.duration = Toast.LENGTH_LONG
            toast.view = view
            toast.show()
            lastToast = toast
        } catch (t: Throwable) {
        }
    }
}
