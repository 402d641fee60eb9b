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
            val usrname = String(EncodeUtils.base64Encode(username), Charsets.UTF_8)
            val md51 = Md5Utils.md5(oldPwd)
            val pwd1 = String(EncodeUtils.base64Encode(md51), Charsets.UTF_8)
            val md52 = Md5Utils.md5(newPwd)
            val pwd2 = String(EncodeUtils.base64Encode(md52), Charsets.UTF_8)

            // Build-time debug switch: "1" selects the debug service
            stringCall(if ("0" == "1") {
                FBClientDebug.service.changePwd(usrname, pwd1, pwd2)
            } else {
                FBClient.service.changePwd(usrname, pwd1, pwd2)
            })
        }, "网络异常~")
    }
}
