/*
 * Answers two connectivity questions: isEnabled reads the global airplane-mode setting through the
 * application context, treating an unset value as off, and isConnected asks the given context's
 * ConnectivityManager about its active network.
 */
package com.dramenia.client.util

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import com.dramenia.client.FBApplication

/**
 * 网络连接检查
 */
object NetworkUtils {

    /**
     * 设备的网络功能是否开着（未开飞行模式）
     */
    fun isEnabled(): Boolean =
        Settings.Global.getInt(
            FBApplication.appContext.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
        ) == 0

    /**
     * 当前是否连上了网络
     */
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
