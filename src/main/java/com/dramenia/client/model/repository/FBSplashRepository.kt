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
            val usrname = String(EncodeUtils.base64Encode(username), Charsets.UTF_8)
            val passward = String(EncodeUtils.base64Encode(Md5Utils.md5(pwd)), Charsets.UTF_8)
            // Build-time debug switch: "1" selects the debug service
            call(if ("0" == "1") {
                FBClientDebug.service.login(usrname, passward)
            } else {
                FBClient.service.login(usrname, passward)
            })
        }, "网络异常~")
    }
}
