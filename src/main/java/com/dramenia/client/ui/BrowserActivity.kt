/*
 * Builds its web view in code rather than from a layout, and frees it when the activity is
 * destroyed.
 */
package com.dramenia.client.ui

import android.os.Bundle
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.base.view.X5WebView

/**
 * Shows the page of the "URL" extra (started by NavigationKt.toBrowser).
 */
class BrowserActivity : BaseAutoSizeActivity() {

    private var webView: X5WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = X5WebView(this).also {
            setContentView(it)
            // Without the extra, the view loads an empty address instead of failing.
            it.loadUrl(intent.getStringExtra("URL") ?: "")
        }
        setBackEnable(true)
    }

    override fun onDestroy() {
        // The view is kept in a field so it can be released here, before the activity tears down.
        webView?.release()
        super.onDestroy()
    }
}
