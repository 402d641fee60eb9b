/*
 * Reports the screen's pixel width and height, read from display metrics on each access, through
 * one kept instance tied to the application context.
 */
package com.dramenia.client.utils

import android.content.Context

/**
 * 屏幕尺寸（像素）
 */
class ScreenHelper private constructor(private val context: Context) {

    val width: Int
        get() = context.resources.displayMetrics.widthPixels

    val height: Int
        get() = context.resources.displayMetrics.heightPixels

    fun getScreenHeight(): Int = height

    companion object {
        private var singleton: ScreenHelper? = null

        @JvmStatic
        @Synchronized
        fun getSingleton(context: Context): ScreenHelper {
            val appContext = context.applicationContext ?: context
            // A new instance replaces the kept one only when a different context is given; the
            // lock stops two callers from each building one.
            return singleton?.takeIf { it.context === appContext }
                ?: ScreenHelper(appContext).also { singleton = it }
        }
    }
}
