/*
 * VIP course with numeric date and times plus their display texts; CourseUrl pairs each url with
 * an integer duration, several per course.
 */
package com.dramenia.client.bean

data class CourseVip(
    val classroomId: String,
    val dateText: String,
    val date: Long,
    val courseId: String,
    val startTime: Int,
    val endTime: Int,
    val startText: String,
    val endText: String,
    val courseName: String,
    val teacherName: String,
    val teacherId: String,
    val nextDay: Boolean,
    val courseUrl: List<CourseUrl>
)

data class CourseUrl(val url: String, val duration: Int)
