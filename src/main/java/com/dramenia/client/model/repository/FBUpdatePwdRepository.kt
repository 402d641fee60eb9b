/*
 * Changes a user's password: the username is Base64-encoded, and the old and new passwords are
 * each MD5-hashed and then Base64-encoded before going to the service's changePwd. It uses the
 * readyStringCall and stringCall pair rather than readyCall and call, and the result carries
 * JsonNull as its data type.
 */
package com.dramenia.client.model.repository

import com.dramenia.client.model.http.BaseFBRepository
import com.dramenia.client.model.http.FBClient
import com.dramenia.client.model.http.FBClientDebug
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.utils.EncodeUtils
import com.dramenia.client.utils.Md5Utils
import com.google.gson.JsonNull

class FBUpdatePwdRepository : BaseFBRepository() {
    suspend fun changePwd(username: String, oldPwd: String, newPwd: String): FBResult<JsonNull> {
        return readyStringCall({
            val username64 = String(EncodeUtils.base64Encode(username), Charsets.UTF_8)
            // Both passwords take the same hash-then-encode path as in login.
            val oldPwdMd5 = Md5Utils.md5(oldPwd)
            val oldPwd64 = String(EncodeUtils.base64Encode(oldPwdMd5), Charsets.UTF_8)
            val newPwdMd5 = Md5Utils.md5(newPwd)
            val newPwd64 = String(EncodeUtils.base64Encode(newPwdMd5), Charsets.UTF_8)

            // Build-time debug switch: "1" selects the debug service
            stringCall(if ("0" == "1") {
                FBClientDebug.service.changePwd(username64, oldPwd64, newPwd64)
            } else {
                FBClient.service.changePwd(username64, oldPwd64, newPwd64)
            })
        }, "网络异常~")
    }
}
