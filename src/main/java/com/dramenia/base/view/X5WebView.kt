/*
 * WebView with JavaScript and DOM storage turned on in init, before any page loads. release() also
 * removes child views; a view without a ViewGroup parent skips the detach step.
 */
package com.dramenia.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.tencent.smtt.sdk.WebView

/**
 * X5 内核 WebView，页面关闭时调用 release() 释放
 */
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    /**
     * 停止加载、从父布局移除并销毁
     */
    fun release() {
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        destroy()
    }
}
