/*
 * Uploads an action record for a classroom: the classroom id and the info text are both
 * Base64-encoded without hashing and sent to service7's uploadAction through readyCall and call,
 * giving an FBResult of a list of strings.
 */
package com.dramenia.client.model.repository

import com.dramenia.client.model.http.BaseFBRepository
import com.dramenia.client.model.http.FBClient
import com.dramenia.client.model.http.FBClientDebug
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.utils.EncodeUtils

class FBUploadActionRepository : BaseFBRepository() {
    suspend fun uploadAction(classroom: String, info: String): FBResult<List<String>> {
        return readyCall({
            val classroomId = String(EncodeUtils.base64Encode(classroom), Charsets.UTF_8)
            val infoCnt = String(EncodeUtils.base64Encode(info), Charsets.UTF_8)

            // Build-time debug switch: "1" selects the debug service
            call(if ("0" == "1") {
                // This call goes through service7, not the service used by login and changePwd.
                FBClientDebug.service7.uploadAction(classroomId, infoCnt)
            } else {
                FBClient.service7.uploadAction(classroomId, infoCnt)
            })
        }, "网络异常~")
    }
}
