/*
 * Fetches a student's lessons, temporary and VIP courses, teacher details, course configuration,
 * bindings and video links, each through a suspend call that returns an FBResult. Every method
 * Base64-encodes one key string, turns the encoded result into a String, passes it to one of
 * several FBClient service objects, and wraps the request in call inside readyCall with the same
 * message string. No state is kept between calls, and the stored student id is read again on each
 * request.
 */
package com.dramenia.client.model.repository

import com.dramenia.base.config.getString
import com.dramenia.client.bean.BindCourseTemp
import com.dramenia.client.bean.BindInfo
import com.dramenia.client.bean.CourseConfig
import com.dramenia.client.bean.CourseTempList
import com.dramenia.client.bean.CourseVip
import com.dramenia.client.bean.TeacherInfo
import com.dramenia.client.bean.VideoInfo
import com.dramenia.client.config.UserSession
import com.dramenia.client.model.http.BaseFBRepository
import com.dramenia.client.model.http.FBClient
import com.dramenia.client.model.http.FBClientDebug
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.utils.EncodeUtils
import com.google.gson.JsonObject

// The debug build flag is inlined as "0": the release services are used unless it is "1".
class FBMainFragmentRepository : BaseFBRepository() {

    suspend fun getStudentLesson(): FBResult<JsonObject> = readyCall({
        // STUDENT_ID is read from stored config with an empty default; the !! still throws if
        // getString returns null.
        call(if ("0" != "1") FBClient.service.getStudentLesson(String(EncodeUtils.base64Encode(getString("STUDENT_ID", "")!!))) else FBClientDebug.service.getStudentLesson(String(EncodeUtils.base64Encode(getString("STUDENT_ID", "")!!))))
    }, "网络异常~")

    suspend fun getStudentTempLesson(): FBResult<CourseTempList> = readyCall({
        // Uses the same stored student id as getStudentLesson but returns a typed CourseTempList
        // rather than a raw JsonObject.
        call(if ("0" != "1") FBClient.service.getStudentTempLesson(String(EncodeUtils.base64Encode(getString("STUDENT_ID", "")!!))) else FBClientDebug.service.getStudentTempLesson(String(EncodeUtils.base64Encode(getString("STUDENT_ID", "")!!))))
    }, "网络异常~")

    suspend fun getStudentTempLessonWithCourse(courseid: String): FBResult<List<BindCourseTemp>> = readyCall({
        // The caller's course id is encoded as given, so any formatting must already be done by
        // the caller.
        call(if ("0" != "1") FBClient.service.getStudentTempLessonWithCourse(String(EncodeUtils.base64Encode(courseid))) else FBClientDebug.service.getStudentTempLessonWithCourse(String(EncodeUtils.base64Encode(courseid))))
    }, "网络异常~")

    suspend fun getStudentVipLesson(): FBResult<List<CourseVip>> = readyCall({
        // The key here is the current session student's telephone, read through a safe call, so
        // with no current student a null is passed to base64Encode.
        call(if ("0" != "1") FBClient.serviceVIP.getStudentVipLesson(String(EncodeUtils.base64Encode(UserSession.StudentSession.curStudent?.telephone))) else FBClientDebug.serviceVIP.getStudentVipLesson(String(EncodeUtils.base64Encode(UserSession.StudentSession.curStudent?.telephone))))
    }, "网络异常~")

    suspend fun getTeacherInfo(teachers: String): FBResult<List<TeacherInfo>> = readyCall({
        // The teachers string is encoded whole as one value and is not split before sending.
        call(if ("0" != "1") FBClient.service.getTeacherInfos(String(EncodeUtils.base64Encode(teachers))) else FBClientDebug.service.getTeacherInfos(String(EncodeUtils.base64Encode(teachers))))
    }, "网络异常~")

    suspend fun getCourseConfigList(courseid: String): FBResult<List<CourseConfig>> = readyCall({
        call(if ("0" != "1") FBClient.service4.getCourseConfigList(String(EncodeUtils.base64Encode(courseid))) else FBClientDebug.service4.getCourseConfigList(String(EncodeUtils.base64Encode(courseid))))
    }, "网络异常~")

    suspend fun getBindInfo(classroomids: String): FBResult<List<BindInfo>> = readyCall({
        // Takes the same classroomids key as getVideoUrl but goes to a different service object.
        call(if ("0" != "1") FBClient.service5.getBindInfo(String(EncodeUtils.base64Encode(classroomids))) else FBClientDebug.service5.getBindInfo(String(EncodeUtils.base64Encode(classroomids))))
    }, "网络异常~")

    suspend fun getVideoUrl(classroomids: String): FBResult<List<VideoInfo>> = readyCall({
        call(if ("0" != "1") FBClient.service2.getVideoUrl(String(EncodeUtils.base64Encode(classroomids))) else FBClientDebug.service2.getVideoUrl(String(EncodeUtils.base64Encode(classroomids))))
    }, "网络异常~")

}
