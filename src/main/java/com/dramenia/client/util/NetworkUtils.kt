package com.dramenia.client.util

import android.content.Context
import android.provider.Settings
import com.dramenia.client.FBApplication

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
     * 当前是否有可用的网络连接
     */
    fun isAvailable(context: Context): Boolean = NetworkUtils2.isConnected(context)
}
