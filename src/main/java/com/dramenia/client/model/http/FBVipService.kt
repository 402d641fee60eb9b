/*
 * Declares the JSON client's suspend calls, each returning an FBResponse. The converter serializes
 * the body of updateStuEnterClass, and the other two send their values only in the query string.
 */
package com.dramenia.client.model.http

import com.dramenia.client.bean.ClassEntry
import com.dramenia.client.bean.FBResponse
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Calls of the JSON client (serviceVIP2). Values are sent as they are, without Base64.
 */
interface FBVipService {
    @POST("vip/updateStuEnterClass")
    suspend fun updateStuEnterClass(@Body entry: ClassEntry): FBResponse<String>

    /**
     * The POST takes no body parameter, and course_id is sent as the Int's decimal text.
     */
    @POST("vip/updateStuClassTime")
    suspend fun updateStuClassTime(@Query("student_id") stuId: String, @Query("course_id") courseId: Int): FBResponse<JsonElement>

    @POST("vip/updateStuLeftClass")
    suspend fun updateStuLeftClass(@Query("save_key") saveKey: String): FBResponse<JsonElement>
}
