/*
 * Fetches the app update record and the global configuration as suspend calls, each wrapped in
 * readyCall with the same fallback message; the literal comparison is false, so FBClient is always
 * used.
 */
package com.dramenia.client.model.repository

import com.dramenia.client.bean.Update
import com.dramenia.client.model.http.BaseFBRepository
import com.dramenia.client.model.http.FBClient
import com.dramenia.client.model.http.FBClientDebug
import com.dramenia.client.model.http.FBResult
import com.google.gson.JsonObject

class FBMainRepository : BaseFBRepository() {

    /*应用更新*/
    suspend fun update(): FBResult<Update> = readyCall({
        if ("0" == "1") {
            call(FBClientDebug.service7.update())
        } else {
            call(FBClient.service7.update())
        }
    },"网络异常~")

    /*获取全局配置*/
    suspend fun requestConfig(): FBResult<JsonObject> = readyCall({
        // Unlike update, this goes through service rather than service7.
        if ("0" == "1") {
            call(FBClientDebug.service.getGlobalConfig())
        } else {
            call(FBClient.service.getGlobalConfig())
        }
    },"网络异常~")
}
