package com.dramenia.client.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络连接检查
 */
object NetworkUtils2 {

    val checker: NetworkUtils2
        get() = this

    /**
     * 当前是否连上了网络
     */
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkAvailable(context: Context): Boolean = isConnected(context)
}
