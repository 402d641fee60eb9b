/*
 * A launch task that initializes the Umeng SDK for a phone device, using the application instance
 * and the current student id, and logs thread info before and after the call.
 */
package com.dramenia.client.launchtask

import com.dramenia.client.FBApplication
import com.dramenia.client.util.coroutinesThreadInfo
import com.dramenia.client.util.getStudentId
import com.fmt.launch.starter.task.Task
import com.umeng.commonsdk.UMConfigure

class InitUmengTask : Task() {
    override fun run() {
        coroutinesThreadInfo("InitUmengTask start")
        UMConfigure.init(
            FBApplication.getInstance(),
            "YOUR_UMENG_APP_KEY",
            getStudentId(),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        coroutinesThreadInfo("InitUmengTask end")
    }
}
