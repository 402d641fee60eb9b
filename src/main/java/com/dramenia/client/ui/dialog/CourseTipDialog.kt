package com.dramenia.client.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.dramenia.base.ui.BaseDialog
import com.dramenia.client.R

/**
 * Shown when a course that has not started yet is tapped: the classroom opens 15 minutes before
 * the start.
 */
class CourseTipDialog(activity: Activity, themeResId: Int) : BaseDialog(activity, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_tip)
        findViewById<TextView>(R.id.tv_tip_sure).setOnClickListener {
            dismiss()
        }
    }
}
