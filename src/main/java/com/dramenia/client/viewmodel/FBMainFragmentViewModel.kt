package com.dramenia.client.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dramenia.base.threadpool.IOPoolHolder
import com.dramenia.base.ui.BaseViewModel
import com.dramenia.client.bean.BindCourseTemp
import com.dramenia.client.bean.BindInfo
import com.dramenia.client.bean.Course
import com.dramenia.client.bean.CourseConfig
import com.dramenia.client.bean.CourseTemp
import com.dramenia.client.bean.CourseVip
import com.dramenia.client.bean.Lesson
import com.dramenia.client.bean.TeacherInfo
import com.dramenia.client.bean.VideoInfo
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBMainFragmentRepository
import com.dramenia.client.util.ParseData
import com.dramenia.client.util.errorLog
import com.dramenia.client.util.showToast
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The home tab's lessons: regular, temporary, bound and VIP lessons of the current student, kept
 * for every date, and the chosen day's courses posted to curCourseInfos.
 */
class FBMainFragmentViewModel(val fbHomeFragmentRepository: FBMainFragmentRepository) : BaseViewModel() {

    val allCourseInfos = CopyOnWriteArrayList<Course>()
    @JvmField
    val allLessons = CopyOnWriteArrayList<Lesson>()
    val allTempCourseList = CopyOnWriteArrayList<CourseTemp>()
    val allTempBindCourseList = CopyOnWriteArrayList<BindCourseTemp>()
    val allVipCourseList = CopyOnWriteArrayList<CourseVip>()
    val allVideoUrls = CopyOnWriteArrayList<VideoInfo>()
    val allCourseConfigs = CopyOnWriteArrayList<CourseConfig>()
    val allBindInfos = CopyOnWriteArrayList<BindInfo>()
    val allTeachersInfo = CopyOnWriteArrayList<TeacherInfo>()

    /** The courses of the day last asked for. */
    val curCourseInfos = MutableLiveData<List<Course>>()

    /** The days ("yyyy-MM-dd") that have courses, for the calendar's dots. */
    val hasCourseList = MutableLiveData<List<String>>()

    fun getAllLessons(): List<Lesson> = allLessons

    /** date is "yyyy-MM-dd"; refresh reloads from the server instead of the kept lessons. */
    fun getLessons(date: String, refresh: Boolean): Job {
        return viewModelScope.launch(IOPoolHolder.ioPool + SupervisorJob()) {
            getLessonsBody(refresh, date)
        }
    }

    fun postCurLessons(date: String?) {
        curCourseInfos.postValue(allCourseInfos.filter { it.attends_date == date })
        hasCourseList.postValue(allCourseInfos.map { it.attends_date }.distinct())
    }

    /**
     * The regular lessons' configs, teachers, bind infos and bound temporary lessons; adds the
     * lessons' classroom ids to ids.
     */
    suspend fun getOnlineBookLessons(ids: ArrayList<String>): Int {
        allCourseConfigs.clear()
        allTeachersInfo.clear()
        allBindInfos.clear()
        allTempBindCourseList.clear()
        return loadLessonCount(this, ids)
    }

    fun getVipLessons(): Deferred<Int> = viewModelScope.async(IOPoolHolder.ioPool + SupervisorJob()) {
        allVipCourseList.clear()
        val result = fbHomeFragmentRepository.getStudentVipLesson()
        if (result is FBResult.Success) allVipCourseList.addAll(result.data)
        1
    }

    fun getTempLessons(): Deferred<Int> = viewModelScope.async(IOPoolHolder.ioPool + SupervisorJob()) {
        allTempCourseList.clear()
        val result = fbHomeFragmentRepository.getStudentTempLesson()
        if (result is FBResult.Success) allTempCourseList.addAll(result.data.list)
        1
    }

    fun getVideoUrl(ids: String): Deferred<Int> = loadInto(allVideoUrls) { fbHomeFragmentRepository.getVideoUrl(ids) }

    fun getCourseConfigList(courseIds: String): Deferred<Int> = loadInto(allCourseConfigs) { fbHomeFragmentRepository.getCourseConfigList(courseIds) }

    fun getTeacherList(teacherIds: String): Deferred<Int> = loadInto(allTeachersInfo) { fbHomeFragmentRepository.getTeacherInfo(teacherIds) }

    fun getBindInfo(classroomIds: String): Deferred<Int> = loadInto(allBindInfos) { fbHomeFragmentRepository.getBindInfo(classroomIds) }

    fun getTempLessonsWithCourse(courseIds: String): Deferred<Int> = loadInto(allTempBindCourseList) { fbHomeFragmentRepository.getStudentTempLessonWithCourse(courseIds) }

    /** Refills [list] on the IO pool with what [call] returns; the list stays empty on an error. */
    private fun <T : Any> loadInto(list: MutableList<T>, call: suspend () -> FBResult<List<T>>): Deferred<Int> =
        viewModelScope.async(IOPoolHolder.ioPool + SupervisorJob()) {
            list.clear()
            val result = call()
            if (result is FBResult.Success) list.addAll(result.data)
            1
        }
}

/**
 * Reuses the cached list unless refresh is set or it is empty; each fetch stage catches its own
 * failure, so later stages run with whatever the earlier ones filled.
 */
suspend fun FBMainFragmentViewModel.getLessonsBody(refresh: Boolean, date: String?) {
    try {
        if (allCourseInfos.size>0 && !refresh) {
            postCurLessons(date)
            return
        }
        //检索allLessons
        try {
            // Cleared first, so a failed fetch leaves no lessons.
            allLessons.clear()
            val result = fbHomeFragmentRepository.getStudentLesson()
            if(result is FBResult.Success)
                allLessons.addAll(ParseData.parseLesson(result.data))
        }catch (e:Exception){
                CrashReport.postCatchedException(e)
        }

        //所有课堂的id
        val ids = arrayListOf<String>()
        //并行获取三种线上课
        try {
            //线上课
            val onlineBookLessonsJob = viewModelScope.async(IOPoolHolder.ioPool + SupervisorJob()) {
                getOnlineBookLessons(ids)
            }
            //VIP课
            val vipLessonsJob = getVipLessons()
            //模板课
            val templateJob = getTempLessons()
            //并行获取三个子项的数据
            // An await that throws skips the awaits after it and jumps to the catch below; the
            // other jobs keep running.
            onlineBookLessonsJob.await()
            templateJob.await()
            vipLessonsJob.await()
        }catch (e:Exception){
            errorLog(e.stackTraceToString())
            CrashReport.postCatchedException(e)
        }

        // Ids are gathered only after all jobs are awaited; ids.toString() sends ["1","2"] as "[1,
        // 2]".
        try{
            for (i in allTempCourseList){
                ids.add(i.id)
            }
            for (i in allTempBindCourseList){
                ids.add(i.id)
            }
            //获取视频地址列表
            getVideoUrl(ids.toString()).await()
        }catch (e:Exception){
            CrashReport.postCatchedException(e)
        }

        allCourseInfos.clear()
        if (allVipCourseList.size>0)
            allCourseInfos.addAll(ParseData.parseVipCourseInfo(allVipCourseList))
        if (allTempCourseList.size >0)
            allCourseInfos.addAll(ParseData.parseTempCourseInfo(allTempCourseList, allVideoUrls))
        if (allTempBindCourseList.size > 0)
            allCourseInfos.addAll(ParseData.parseBindTempCourseInfo(allTempBindCourseList, allVideoUrls))
        if (allLessons.size>0)
            allCourseInfos.addAll(ParseData.parseCourseInfo(allLessons, allCourseConfigs, allBindInfos ,allVideoUrls , allTeachersInfo))
        postCurLessons(date)
    } catch (e: Exception) {
        showToast("网络异常~")
        curCourseInfos.postValue(listOf())
        CrashReport.postCatchedException(e)
    } catch (e: Error) {
        showToast("网络异常~")
        curCourseInfos.postValue(listOf())
        CrashReport.postCatchedException(e)
    }
}
