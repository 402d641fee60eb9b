/*
 * Declares the server calls as Retrofit suspend functions, each answering with an FBResponse
 * around its typed body. Calls that send fields are form-encoded POSTs, and the two without
 * parameters are plain GETs. The form services in FBClient share this interface, so the host a
 * call reaches depends on which property the caller uses. Each method returns the body type
 * directly, so Retrofit throws HttpException on a non-2xx status and the I/O exception on a failed
 * connection, and callers must catch both.
 */
package com.dramenia.client.model.http

import com.dramenia.client.bean.BindCourseTemp
import com.dramenia.client.bean.BindInfo
import com.dramenia.client.bean.CourseConfig
import com.dramenia.client.bean.CourseTempList
import com.dramenia.client.bean.CourseVip
import com.dramenia.client.bean.FBResponse
import com.dramenia.client.bean.Student
import com.dramenia.client.bean.TeacherInfo
import com.dramenia.client.bean.Update
import com.dramenia.client.bean.VideoInfo
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Calls of the form-encoded clients (service … service7, serviceVIP). Every field is the Base64
 * text of its value; passwords are Base64 of their MD5.
 */
interface FBService {
    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(@Field("username") username: String, @Field("password") password: String): FBResponse<ArrayList<Student>>

    /**
     * A GET with no form annotation, because Retrofit refuses a form-encoded method that has no
     * Field.
     */
    @GET("api/getGlobalConfig")
    suspend fun getGlobalConfig(): FBResponse<JsonObject>

    /**
     * The answer carries no data, typed JsonNull, so only the response's status tells success.
     */
    @FormUrlEncoded
    @POST("api/changePwd")
    suspend fun changePwd(@Field("username") username: String, @Field("old_password") oldPassword: String,
                          @Field("new_password") newPassword: String): FBResponse<JsonNull>

    /**
     * The lesson data comes back untyped, as a JsonObject read by key.
     */
    @FormUrlEncoded
    @POST("api/getStudentLesson")
    suspend fun getStudentLesson(@Field("student_id") studentId: String): FBResponse<JsonObject>

    @FormUrlEncoded
    @POST("api/getStudentTempLesson")
    suspend fun getStudentTempLesson(@Field("student_id") studentId: String): FBResponse<CourseTempList>

    /**
     * All course ids travel in one field as a single string, and the answer is a list.
     */
    @FormUrlEncoded
    @POST("api/getStudentTempLessonWithCourse")
    suspend fun getStudentTempLessonWithCourse(@Field("course_ids") courseIds: String): FBResponse<List<BindCourseTemp>>

    @FormUrlEncoded
    @POST("api/getTeacherInfos")
    suspend fun getTeacherInfos(@Field("teacher_ids") teacherIds: String): FBResponse<List<TeacherInfo>>

    @FormUrlEncoded
    @POST("api/getVideoUrl")
    suspend fun getVideoUrl(@Field("classroom_ids") classroomIds: String): FBResponse<List<VideoInfo>>

    /**
     * The room's addresses come back as a raw JsonObject rather than a bean.
     */
    @FormUrlEncoded
    @POST("api/getRoomIp")
    suspend fun getRoomIp(@Field("room_id") roomId: String): FBResponse<JsonObject>

    @FormUrlEncoded
    @POST("api/getCourseConfigList")
    suspend fun getCourseConfigList(@Field("course_ids") courseIds: String): FBResponse<List<CourseConfig>>

    @FormUrlEncoded
    @POST("api/getBindInfo")
    suspend fun getBindInfo(@Field("classroom_ids") classroomIds: String): FBResponse<List<BindInfo>>

    @FormUrlEncoded
    @POST("api/uploadEntranceTest")
    suspend fun uploadEntranceTest(@Field("room_id") roomId: String, @Field("info") info: String): FBResponse<String>

    /**
     * Every value, numbers included, is a String, so the caller formats them before encoding.
     */
    @FormUrlEncoded
    @POST("api/updateResolution")
    suspend fun updateResolution(@Field("uuid_local") uuidLocal: String, @Field("uuid_remote") uuidRemote: String,
                                 @Field("lesson_number") lessonNumber: String, @Field("resolution") resolution: String,
                                 @Field("time_consume") timeConsume: String): FBResponse<JsonElement>

    /**
     * Plain GET that maps the update information into the Update bean.
     */
    @GET("api/update")
    suspend fun update(): FBResponse<Update>

    @FormUrlEncoded
    @POST("api/uploadAction")
    suspend fun uploadAction(@Field("classroom") classroom: String, @Field("info") info: String): FBResponse<List<String>>

    /**
     * Looks lessons up by telephone number instead of a student id.
     */
    @FormUrlEncoded
    @POST("api/getStudentVipLesson")
    suspend fun getStudentVipLesson(@Field("telephone") telephone: String): FBResponse<List<CourseVip>>

    /**
     * Answers with a list even though it asks about one course id.
     */
    @FormUrlEncoded
    @POST("api/getVipCourseInfo")
    suspend fun getVipCourseInfo(@Field("course_id") courseId: String): FBResponse<List<CourseVip>>

    @FormUrlEncoded
    @POST("api/getVipCoursewareTag")
    suspend fun getVipCoursewareTag(@Field("url") url: String): FBResponse<String>
}
