/*
 * Sets up the process at start: stores itself for the companion, initialises the preference store
 * before any config access, starts Koin with the app module list, runs startup tasks via
 * TaskDispatcher and registers a network receiver. All companion accessors return the same
 * instance and throw if read before onCreate.
 */
package com.dramenia.client

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.dramenia.client.launchtask.InitUmengTask
import com.dramenia.client.launchtask.InitX5CoreTask
import com.dramenia.client.receiver.NetWorkChangReceiver
import com.fmt.launch.starter.TaskDispatcher
import com.jeremy.fastsharedpreferences.FastSharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class FBApplication : Application() {

    companion object {
        /**
         * 当前应用，onCreate 时设置
         */
        lateinit var app: FBApplication

        val instance: FBApplication
            /**
             * JvmName avoids a clash with getInstance(), which would otherwise share the getter's
             * default JVM name.
             */
            @JvmName("instance") get() = app

        val context: Context
            get() = app

        val appContext: Context
            get() = app

        fun getInstance(): FBApplication = app
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // 配置存储要在第一次读写配置之前初始化
        FastSharedPreferences.init(this)
        startKoin {
            androidContext(this@FBApplication)
            modules(module)
        }
        TaskDispatcher.createInstance()
            .addTask(InitUmengTask())
            .addTask(InitX5CoreTask())
            .start()
        registerReceiver(NetWorkChangReceiver(), IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        })
    }
}
