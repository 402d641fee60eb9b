/*
 * Wraps a set of remote classroom calls, each handed as a suspend lambda to readyCall from
 * BaseFBRepository together with the same fixed string. Inside every lambda the same constant
 * comparison chooses between the FBClientDebug and FBClient service objects, and as written it
 * always takes the FBClient branch. Most methods Base64-encode each string argument and wrap the
 * result in String before the service call, while the three serviceVIP2 methods pass their
 * arguments unchanged. Each service response goes through call, whose result the lambda hands back
 * to readyCall. The methods share no state and need no call order.
 */
package com.dramenia.client.model.repository

import com.dramenia.client.bean.ClassEntry
import com.dramenia.client.model.http.BaseFBRepository
import com.dramenia.client.model.http.FBClient
import com.dramenia.client.model.http.FBClientDebug
import com.dramenia.client.utils.EncodeUtils

/**
 * Holds no fields of its own; every method reaches the network only through the service objects on
 * FBClient or FBClientDebug.
 */
class FBClassRoomRepository : BaseFBRepository() {

    /**
     * Both Int parameters become decimal text through string templates before encoding, so a
     * resolution of 720 is sent as the Base64 form of the three characters "720", which is four
     * Base64 characters long. All five values go to service6.updateResolution by position, so
     * their order must match that interface.
     */
    suspend fun updateResolution(uuid_local: String, uuid_remote: String, lesson_number: String, resolution: Int,
                                 time_consume:Int) = readyCall(
        {
            // The debug client is used only when the build flag is "1"; here it is fixed at "0".
            if ("0" == "1") {
                val service = FBClientDebug.service6
                val response = service.updateResolution(
                    String(EncodeUtils.base64Encode(uuid_local)),
                    String(EncodeUtils.base64Encode(uuid_remote)),
                    String(EncodeUtils.base64Encode(lesson_number)),
                    String(EncodeUtils.base64Encode("$resolution")),
                    String(EncodeUtils.base64Encode("$time_consume")))
                call(response)
            } else {
                // Takes the same argument list as the debug branch, so a change to one branch has
                // to be made in the other to keep them in step.
                val service = FBClient.service6
                val response = service.updateResolution(
                    String(EncodeUtils.base64Encode(uuid_local)),
                    String(EncodeUtils.base64Encode(uuid_remote)),
                    String(EncodeUtils.base64Encode(lesson_number)),
                    String(EncodeUtils.base64Encode("$resolution")),
                    String(EncodeUtils.base64Encode("$time_consume")))
                call(response)
            }
        },
        "\u7f51\u7edc\u5f02\u5e38~"
    )

    suspend fun getIP(roomId: String) = readyCall(
        {
            // The room id is encoded once before the branch, so either service receives the same
            // encoded value.
            val room = String(EncodeUtils.base64Encode(roomId))
            if ("0" == "1") {
                val service = FBClientDebug.service3
                val response = service.getRoomIp(room)
                call(response)
            } else {
                val service = FBClient.service3
                val response = service.getRoomIp(room)
                call(response)
            }
        },
        "\u7f51\u7edc\u5f02\u5e38~"
    )


    suspend fun uploadEntranceTest(roomId: String, data: String) = readyCall(
        {
            // Both the room id and the test payload are Base64-encoded, so a large data string
            // grows by about a third, since every three input bytes become four output characters.
            val room = String(EncodeUtils.base64Encode(roomId))
            val info = String(EncodeUtils.base64Encode(data))
            if ("0" == "1") {
                val service = FBClientDebug.service5
                val response = service.uploadEntranceTest(room, info)
                call(response)
            } else {
                val service = FBClient.service5
                val response = service.uploadEntranceTest(room, info)
                call(response)
            }
        },
        "\u7f51\u7edc\u5f02\u5e38~"
    )

    /**
     * The parameter courseid and the local courseId differ only in case, and only the encoded
     * local value is sent to serviceVIP.
     */
    suspend fun getVipCourseInfo(courseid: String) = readyCall(
        {
            val courseId = String(EncodeUtils.base64Encode(courseid))
            if ("0" == "1") {
                val service = FBClientDebug.serviceVIP
                val response = service.getVipCourseInfo(courseId)
                call(response)
            } else {
                val service = FBClient.serviceVIP
                val response = service.getVipCourseInfo(courseId)
                call(response)
            }
        },
        "\u7f51\u7edc\u5f02\u5e38~"
    )

    /**
     * The url is encoded as a whole, so the service receives none of its characters in their plain
     * form, only inside the Base64 text.
     */
    suspend fun getVipCoursewareTag(url: String) = readyCall(
        {
            val courseUrl = String(EncodeUtils.base64Encode(url))
            if ("0" == "1") {
                val service = FBClientDebug.serviceVIP
                val response = service.getVipCoursewareTag(courseUrl)
                call(response)
            } else {
                val service = FBClient.serviceVIP
                val response = service.getVipCoursewareTag(courseUrl)
                call(response)
            }
        },
        "\u7f51\u7edc\u5f02\u5e38~"
    )

    /**
     * Unlike the encoding methods above, the ClassEntry bean is passed as an object to
     * serviceVIP2, so how it is serialized depends on that service interface.
     */
    suspend fun updateStuEnterClass(bean: ClassEntry) = readyCall(
        {
            if ("0" == "1") {
                val service = FBClientDebug.serviceVIP2
                val response = service.updateStuEnterClass(bean)
                call(response)
            } else {
                val service = FBClient.serviceVIP2
                val response = service.updateStuEnterClass(bean)
                call(response)
            }
        },
        "\u7f51\u7edc\u5f02\u5e38~"
    )

    /**
     * stuId is sent as plain text and courseId as an Int, with no Base64 step.
     */
    suspend fun updateStuClassTime(stuId: String, courseId: Int ) = readyCall(
        {
            if ("0" == "1") {
                val service = FBClientDebug.serviceVIP2
                val response = service.updateStuClassTime(stuId,courseId)
                call(response)
            } else {
                val service = FBClient.serviceVIP2
                val response = service.updateStuClassTime(stuId,courseId)
                call(response)
            }
        },
        "\u7f51\u7edc\u5f02\u5e38~"
    )

    /**
     * saveKey is passed unencoded to serviceVIP2.updateStuLeftClass.
     */
    suspend fun updateStuLeftClass(saveKey: String) = readyCall(
        {
            if ("0" == "1") {
                val service = FBClientDebug.serviceVIP2
                val response = service.updateStuLeftClass(saveKey)
                call(response)
            } else {
                val service = FBClient.serviceVIP2
                val response = service.updateStuLeftClass(saveKey)
                call(response)
            }
        },
        "\u7f51\u7edc\u5f02\u5e38~"
    )

}
