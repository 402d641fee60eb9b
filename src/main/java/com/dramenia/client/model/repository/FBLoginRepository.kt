/*
 * Encodes a username and password and sends them as a login request inside a readyCall block, with
 * a fallback message string, yielding an FBResult of Students.
 */
package com.dramenia.client.model.repository

import com.dramenia.client.bean.Student
import com.dramenia.client.model.http.BaseFBRepository
import com.dramenia.client.model.http.FBClient
import com.dramenia.client.model.http.FBClientDebug
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.utils.EncodeUtils
import com.dramenia.client.utils.Md5Utils

class FBLoginRepository : BaseFBRepository() {
    suspend fun login(username: String, pwd: String): FBResult<ArrayList<Student>> =
        readyCall({
            val username64 = String(EncodeUtils.base64Encode(username), Charsets.UTF_8)
            val pwdMd5 = Md5Utils.md5(pwd)
            // The password is hashed with MD5 first, and only that hash is Base64-encoded and
            // sent.
            val pwd64 = String(EncodeUtils.base64Encode(pwdMd5), Charsets.UTF_8)

            // build-time switch between the debug and the release server
            if ("0" == "1") {
                val service = FBClientDebug.service
                call(service.login(username64, pwd64))
            } else {
                // The two literals compared above differ, so this FBClient branch is the one that
                // runs.
                val service = FBClient.service
                call(service.login(username64, pwd64))
            }
        }, "网络异常~")
}
