/*
 * Logs a student in by Base64-encoding the username and the MD5 hash of the password, then passing
 * both to the service's login through readyCall and call from BaseFBRepository; the result is an
 * FBResult holding a list of Student.
 */
package com.dramenia.client.model.repository

import com.dramenia.client.bean.Student
import com.dramenia.client.model.http.BaseFBRepository
import com.dramenia.client.model.http.FBClient
import com.dramenia.client.model.http.FBClientDebug
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.utils.EncodeUtils
import com.dramenia.client.utils.Md5Utils

/**
 * 启动界面基础数据仓库
 */
class FBSplashRepository : BaseFBRepository() {

    suspend fun login(username: String, pwd: String): FBResult<ArrayList<Student>> {
        return readyCall({
            val username64 = String(EncodeUtils.base64Encode(username), Charsets.UTF_8)
            // The password is hashed before encoding, so only its hash is sent.
            val pwd64 = String(EncodeUtils.base64Encode(Md5Utils.md5(pwd)), Charsets.UTF_8)
            // Build-time debug switch: "1" selects the debug service
            call(if ("0" == "1") {
                FBClientDebug.service.login(username64, pwd64)
            } else {
                FBClient.service.login(username64, pwd64)
            })
        }, "网络异常~")
    }
}
