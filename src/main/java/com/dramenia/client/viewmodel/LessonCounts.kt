/*
 * Gathers distinct classroom, course and teacher ids from the view model's lessons, requests four
 * lookups keyed by them, then awaits each in order, logging and reporting any failure; it returns
 * 1 on every path.
 */
package com.dramenia.client.viewmodel

import com.dramenia.client.util.errorLog
import com.tencent.bugly.crashreport.CrashReport

suspend fun loadLessonCount(viewModel: FBMainFragmentViewModel, classroomIds: ArrayList<String>):Int{
    if (viewModel.getAllLessons().size <= 0) return 1
    val courseIds = ArrayList<Any>()
    val teacherIds = ArrayList<Any>()
    for (i in viewModel.getAllLessons()){
        // The caller's list is appended to in place, skipping ids it already holds.
        if (!classroomIds.contains(i.id)) classroomIds.add(i.id)
        if (!courseIds.contains(i.course_id)) courseIds.add(i.course_id)
        if (!teacherIds.contains(i.teacher)) teacherIds.add(i.teacher)
    }
    // Each list is passed as its toString text, e.g. [3, 7].
    val courseConfig =  viewModel.getCourseConfigList(courseIds.toString())
    val teacher = viewModel.getTeacherList(teacherIds.toString())
    val bindInfo = viewModel.getBindInfo(classroomIds.toString())
    val tempLessons = viewModel.getTempLessonsWithCourse(courseIds.toString())
    // The first failing request stops the remaining awaits
    try {
        courseConfig.await()
        teacher.await()
        bindInfo.await()
        tempLessons.await()
    } catch (e: Exception){ errorLog(e.stackTraceToString()); CrashReport.postCatchedException(e) }
    return 1
}
