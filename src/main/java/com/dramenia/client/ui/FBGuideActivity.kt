/*
 * Shows a guide page full screen in an X5 WebView, with the screen kept on and the system bars
 * hidden. initWebView must run before the page loads so that navigation and progress callbacks go
 * through its clients. Its WebViewClient keeps http and https links inside the view and shows the
 * progress bar while a page loads. Its WebChromeClient moves the bar as loading goes on and swaps
 * the page for videoContainer while a full-screen custom view is shown. finish steps back through
 * the web history first and releases the WebView only when leaving for good.
 */
package com.dramenia.client.ui

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.R
import com.dramenia.client.util.errorLog
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_course_guide.*

/*
* 使用指南
* */
class FBGuideActivity : BaseAutoSizeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_course_guide)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setStatusBarBackground(R.color.transparent)
        setNavigationBarBackground(R.color.transparent)

        setBackEnable(true)

        //init web
        initWebView()

        // Loaded after initWebView so the first page already drives the progress bar.
        web_view.loadUrl("http://rtsserver.example/userManual/index.html#/appLink")

        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Done on every resume, not once, so the bars are hidden again after the user returns to
        // the screen.
        hideStatusBar()
        hideNavigationBar()
    }

    // The back arrow also calls this, so each tap steps back one page until the history runs out.
    override fun finish() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            web_view?.release()
            super.finish()
        }
    }

    private fun initWebView() {
        // Context.getDrawable(Int) needs API 21; older devices fall back to the deprecated
        // Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress_bar.progressDrawable = this.getDrawable(R.drawable.color_progressbar)
        } else
            progress_bar.progressDrawable = this.resources.getDrawable(R.drawable.color_progressbar)

        web_view.webViewClient = object : WebViewClient() {
            // http and https URLs are loaded into the same view; any other scheme also returns
            // true, so it is neither loaded nor handed to another app; an exception returns false
            // and lets the WebView take over.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        view.loadUrl(url)
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }

                return true
            }

            override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap)
                progress_bar.visibility = View.VISIBLE
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                progress_bar.visibility = View.GONE
            }
        }

        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress_bar.progress = newProgress
                "browser".errorLog(newProgress.toString())
            }

            // Hides the page, title and progress bar and shows the full-screen view, such as a
            // playing video, in videoContainer instead.
            override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback) {
                "onShowCustomView".errorLog()
                web_view.visibility = View.GONE
                rl_title.visibility = View.GONE
                progress_bar.visibility = View.GONE
                videoContainer.visibility = View.VISIBLE
                videoContainer.addView(view)

                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                "onHideCustomView".errorLog()
                web_view.visibility = View.VISIBLE
                rl_title.visibility = View.VISIBLE
                // The old custom view is removed so the next onShowCustomView starts from an empty
                // container.
                videoContainer.removeAllViews()
                videoContainer.visibility = View.GONE
                super.onHideCustomView()
            }
        }
    }
}
