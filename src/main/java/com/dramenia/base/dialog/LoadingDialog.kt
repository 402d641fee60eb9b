/*
 * Loading dialog built from dialog_loading; outside touches don't dismiss it. The shorter
 * constructors default to no message and background true. An empty content hides the message view
 * rather than showing blank text, and a layout without that view just skips this step.
 */
package com.dramenia.base.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dramenia.base.R
import com.dramenia.base.ui.BaseDialog

/**
 * 加载中对话框：转圈加一行可选文字。background 为 false 时不压暗背后的页面。
 */
class LoadingDialog(
    context: Context,
    themeResId: Int,
    private val content: String,
    private val background: Boolean
) : BaseDialog(context, themeResId) {

    constructor(context: Context, themeResId: Int, content: String) :
            this(context, themeResId, content, true)

    constructor(context: Context, themeResId: Int) : this(context, themeResId, "", true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_loading_content)?.apply {
            if (content.isEmpty()) {
                visibility = View.GONE
            } else {
                text = content
            }
        }
        if (!background) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }
}
