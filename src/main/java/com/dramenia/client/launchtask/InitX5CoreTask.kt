package com.dramenia.client.launchtask

import com.dramenia.client.FBApplication
import com.dramenia.client.util.coroutinesThreadInfo
import com.fmt.launch.starter.task.Task
import com.tencent.smtt.sdk.QbSdk

/**
 * Tencent X5 setup runs as a launch task: it first allows core download over non-Wi-Fi networks,
 * then starts initialization with a callback that only logs its results. The closing log marks
 * only the return of initX5Environment, not that either callback has run.
 */
class InitX5CoreTask : Task() {
    override fun run() {
        coroutinesThreadInfo("InitX5CoreTask start")
        QbSdk.setDownloadWithoutWifi(true)
        QbSdk.initX5Environment(
            FBApplication.getInstance(),
            object : QbSdk.PreInitCallback {
                override fun onCoreInitFinished() {
                    coroutinesThreadInfo("InitX5CoreTask onCoreInitFinished")
                }

                // The flag is only logged here; nothing else in the task reacts to a failed view
                // init.
                override fun onViewInitFinished(initialized: Boolean) {
                    coroutinesThreadInfo("InitX5CoreTask onViewInitFinished $initialized")
                }
            })
        coroutinesThreadInfo("InitX5CoreTask end")
    }
}
