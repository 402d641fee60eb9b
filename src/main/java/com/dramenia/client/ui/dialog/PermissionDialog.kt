package com.dramenia.client.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.dramenia.base.ui.BaseDialog
import com.dramenia.client.R
import com.dramenia.client.util.toSetting

/**
 * Tells which classroom permission is missing (1 camera and microphone, 2 camera, 3 microphone)
 * and offers the app's settings page.
 */
class PermissionDialog(private val activity: Activity, themeResId: Int, private val permissionContent: Int) :
    BaseDialog(activity, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_permission_content).text = when (permissionContent) {
            1 -> "进入课堂需要相机和麦克风权限，请在设置中开启"
            2 -> "进入课堂需要相机权限，请在设置中开启"
            else -> "进入课堂需要麦克风权限，请在设置中开启"
        }
        findViewById<TextView>(R.id.tv_permission_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_permission_setting).setOnClickListener {
            dismiss()
            toSetting(activity)
        }
    }
}
