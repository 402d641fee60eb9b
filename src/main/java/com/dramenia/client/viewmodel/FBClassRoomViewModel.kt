/*
 * Runs classroom network calls through FBClassRoomRepository and publishes their outcomes as
 * LiveData for the screen to observe. Each public method launches its own coroutine on the IO pool
 * from IOPoolHolder. That coroutine calls one repository method and, where a LiveData exists for
 * it, posts the Success data or an empty value on Error. The enter-class report stores its
 * returned key in courseSaveKey, while the left-class report takes a save key as an argument.
 */
package com.dramenia.client.viewmodel

import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dramenia.base.threadpool.IOPoolHolder
import com.dramenia.base.ui.BaseViewModel
import com.dramenia.client.bean.ClassEntry
import com.dramenia.client.bean.CourseVip
import com.dramenia.client.config.UserSession
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBClassRoomRepository
import com.dramenia.client.util.getVerName
import com.dramenia.client.util.parseInt
import com.google.gson.JsonObject
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FBClassRoomViewModel(private val fbClassroomRespository: FBClassRoomRepository) : BaseViewModel() {
    /**服务ip集合*/
    val classRoomIp = MutableLiveData<JsonObject>()

    /**
     * Holds the repository's reply to the entrance-test upload, or "" on Error or on a caught
     * throwable.
     */
    val upload = MutableLiveData<String>()
    val courseUrls = MutableLiveData<List<CourseVip>>()
    val courseWareTag = MutableLiveData<String>()

    /**
     * 进入课堂上报返回的key
     */
    val courseSaveKey = MutableLiveData<String>()

    /**
     * The fresh SupervisorJob in the launch context becomes the coroutine's parent in place of
     * viewModelScope's job. On Error, or on any caught Exception or Error, an empty JsonObject is
     * posted so observers still receive a value. Caught throwables are also reported through
     * CrashReport.
     */
    fun getIP(roomid: String) = viewModelScope.launch(IOPoolHolder.getIOPool() + SupervisorJob()) {
        try {
            var result = fbClassroomRespository.getIP(roomid)
            if (result is FBResult.Success) {
                classRoomIp.postValue(result.data)
            } else if (result is FBResult.Error) {
                classRoomIp.postValue(JsonObject())
            }
        } catch (e: Exception) {
            classRoomIp.postValue(JsonObject())
            CrashReport.postCatchedException(e)
        } catch (e: Error) {
            classRoomIp.postValue(JsonObject())
            CrashReport.postCatchedException(e)
        }
    }

    fun uploadEntranceTest(roomid: String, stuId: String, url: String) =
        viewModelScope.launch(IOPoolHolder.getIOPool() + SupervisorJob()) {
            try {
                // Builds a one-element JSON array by string formatting; for example, stuId "7" and
                // url "u" give [{"student_id":"7","url":"u"}].
                val info = String.format("[{\"student_id\":\"%s\",\"url\":\"%s\"}]", stuId, url)
                val result = fbClassroomRespository.uploadEntranceTest(roomid, info)
                if (result is FBResult.Success) {
                    upload.postValue(result.data)
                } else if (result is FBResult.Error) {
                    upload.postValue("")
                }
            } catch (e: Exception) {
                upload.postValue("")
                CrashReport.postCatchedException(e)
            } catch (e: Error) {
                upload.postValue("")
                CrashReport.postCatchedException(e)
            }
        }

    fun updateResolution(uuid_local: String, uuid_remote: String, lesson_number: String, resolution: Int, time_consume: Int) =
        viewModelScope.launch(IOPoolHolder.getIOPool() + SupervisorJob()) {
            try {
                // The repository result is discarded; only thrown failures are reported.
                fbClassroomRespository.updateResolution(uuid_local, uuid_remote, lesson_number, resolution, time_consume)
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            } catch (e: Error) {
                CrashReport.postCatchedException(e)
            }
        }

    /**
     * Error posts an empty list, so observers can treat an empty list as no course data.
     */
    fun getVipCourseInfo(courseId: String) = viewModelScope.launch(IOPoolHolder.getIOPool() + SupervisorJob()) {
        val result = fbClassroomRespository.getVipCourseInfo(courseId)
        if (result is FBResult.Success) {
            courseUrls.postValue(result.data)
        } else if (result is FBResult.Error) {
            courseUrls.postValue(emptyList())
        }
    }

    fun getVipCoursewareTag(coursewareUrl: String) = viewModelScope.launch(IOPoolHolder.getIOPool() + SupervisorJob()) {
        val result = fbClassroomRespository.getVipCoursewareTag(coursewareUrl)
        if (result is FBResult.Success) {
            courseWareTag.postValue(result.data)
        } else if (result is FBResult.Error) {
            // An empty tag stands for the Error case.
            courseWareTag.postValue("")
        }
    }

    /**
     * 学生上课上报
     */
    fun updateStuEnterClass(courseId: String) = viewModelScope.launch(IOPoolHolder.getIOPool() + SupervisorJob()) {
        // The entry carries the app version name, the course id passed through parseInt, the
        // device model, the current student's id and the Android release string.
        val entry = ClassEntry(
            getVerName(), parseInt(courseId), Build.MODEL,
            UserSession.StudentSession.getCurrentStudent()?.id!!,
            android.os.Build.VERSION.RELEASE
        )
        val result=fbClassroomRespository.updateStuEnterClass(entry)
        if(result is FBResult.Success){
            // The key stored here identifies this enter-class report; Error posts "" instead.
            courseSaveKey.postValue(result.data)
        }else if(result is FBResult.Error){
            courseSaveKey.postValue("")
        }
    }

    /**
     * 学生上课时间上报
     */
    fun updateStuClassTime(courseId: String) = viewModelScope.launch(IOPoolHolder.getIOPool() + SupervisorJob()) {
        // Sends the current student's id with the course id passed through parseInt; the result is
        // not used.
        fbClassroomRespository.updateStuClassTime(UserSession.StudentSession.getCurrentStudent()?.id!!, parseInt(courseId))
    }


    fun updateStuLeftClass(saveKey: String) = viewModelScope.launch(IOPoolHolder.getIOPool() + SupervisorJob()) {
        // Passes the save key through unchanged and ignores the result.
        fbClassroomRespository.updateStuLeftClass(saveKey)
    }
}
