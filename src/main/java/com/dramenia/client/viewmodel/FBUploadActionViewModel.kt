/*
 * Builds a JSON event record for a user action and hands it to the repository on a background
 * coroutine. The companion's vals (repository, OS release, device id, app version) are set once,
 * when the companion is first used, and are shared by every call. Each call launches in a fresh
 * scope on UploadPoolHolder.uploadPool with its own SupervisorJob. Any Exception or Error inside
 * the coroutine is reported to Bugly and not rethrown.
 */
package com.dramenia.client.viewmodel

import com.dramenia.base.config.getString
import com.dramenia.base.threadpool.UploadPoolHolder
import com.dramenia.client.config.UserSession
import com.dramenia.client.model.repository.FBUploadActionRepository
import com.dramenia.client.util.errorLog
import com.dramenia.client.util.getUUid
import com.dramenia.client.util.getVerName
import com.dramenia.client.utils.DateChecker
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

class FBUploadActionViewModel {

    companion object {
        private val fbUploadActionRespository = FBUploadActionRepository()
        private val system = android.os.Build.VERSION.RELEASE
        private val imei = getUUid()
        private val version = getVerName()

        /**
         * Convenience overload with no extra content; it drops the returned Job, so its caller
         * cannot cancel or join the upload.
         */
        fun uploadAction(classroom: String, eventCode: String) {
            uploadAction(classroom, eventCode, "")
        }

        fun uploadAction(classroom: String, eventCode: String, info: String): Job {
            // The scope is created per call and belongs to no lifecycle, so the upload keeps
            // running after the caller is gone.
            return CoroutineScope(UploadPoolHolder.uploadPool + SupervisorJob()).launch {
                try {
                    val time = DateChecker.formatTime(System.currentTimeMillis())
                    val telephone = getString("PHONENUMBER", "")
                    val name = UserSession.studentSession.getStudent()?.name ?: ""
                    val id = UserSession.studentSession.getStudent()?.id ?: ""

                    // info is inserted unquoted as extra members of the "content" object
                    var baseInfo = "{\"version\":1,\"event_code\":\"$eventCode\""
                    baseInfo += ","
                    // quote() escapes quotes and backslashes in these values
                    baseInfo += "\"classroom\":${JSONObject.quote(classroom)}"
                    baseInfo += ","
                    baseInfo += "\"telephone\":${JSONObject.quote(telephone)}"
                    baseInfo += ","
                    baseInfo += "\"username\":${JSONObject.quote(name)}"
                    baseInfo += ","
                    baseInfo += "\"event_time\":\"$time\""
                    baseInfo += ","
                    baseInfo += "\"content\":{"
                    // With an empty info, "content" holds only the four fixed members. Otherwise
                    // info must be member text with no trailing comma: info "\"score\":5" gives
                    // "content":{"score":5,"operatingsystem":...}.
                    if (info.isNotEmpty()) {
                        baseInfo += info
                        baseInfo += ","
                    }
                    // The release string is appended directly, so release 13 gives "Android13".
                    baseInfo += "\"operatingsystem\":\"Android$system\""
                    baseInfo += ","
                    baseInfo += "\"imeivenderid\":\"$imei\""
                    baseInfo += ","
                    baseInfo += "\"version\":\"$version\""
                    baseInfo += ","
                    baseInfo += "\"studentid\":\"$id\""
                    // The first brace closes "content" and the second closes the outer object.
                    baseInfo += "}}"


                    errorLog("uploadAction: $baseInfo")

                    // The classroom goes to the repository both as its own argument and inside the
                    // JSON.
                    fbUploadActionRespository.uploadAction(classroom, baseInfo)

                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                } catch (e: Error) {
                    CrashReport.postCatchedException(e)
                }
            }
        }
    }
}
