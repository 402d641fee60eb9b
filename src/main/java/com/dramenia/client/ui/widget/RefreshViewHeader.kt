package com.dramenia.client.ui.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.andview.refreshview.callback.IHeaderCallBack

/**
 * The course list's pull-to-refresh header: a spinner while refreshing and a line of text for the
 * pull state.
 */
class RefreshViewHeader(context: Context) : LinearLayout(context), IHeaderCallBack {

    private val contentHeight = (60 * resources.displayMetrics.density).toInt()
    private val progressBar = ProgressBar(context)
    private val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val size = (24 * resources.displayMetrics.density).toInt()
        addView(progressBar, LayoutParams(size, size).apply { rightMargin = size / 3 })
        textView.setTextColor(Color.GRAY)
        textView.textSize = 14f
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        onStateNormal()
    }

    override fun onStateNormal() {
        progressBar.visibility = View.GONE
        textView.text = "下拉刷新"
    }

    override fun onStateReady() {
        progressBar.visibility = View.GONE
        textView.text = "松开刷新"
    }

    override fun onStateRefreshing() {
        progressBar.visibility = View.VISIBLE
        textView.text = "正在刷新..."
    }

    override fun onStateFinish(success: Boolean) {
        progressBar.visibility = View.GONE
        textView.text = if (success) "刷新完成" else "刷新失败"
    }

    override fun getHeaderHeight(): Int = contentHeight
}
