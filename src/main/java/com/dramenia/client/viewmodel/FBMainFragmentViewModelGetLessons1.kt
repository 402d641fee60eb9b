package com.dramenia.client.viewmodel

import androidx.lifecycle.viewModelScope
import com.dramenia.base.threadpool.IOPoolHolder
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.util.ParseData
import com.dramenia.client.util.errorLog
import com.dramenia.client.util.showToast
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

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
            var count = 0
            // An await that throws skips the awaits after it and jumps to the catch below; the
            // other jobs keep running.
            count += onlineBookLessonsJob.await()
            count += templateJob.await()
            count += vipLessonsJob.await()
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
