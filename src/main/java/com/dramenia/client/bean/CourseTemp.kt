/*
 * One template course from the list endpoint: numeric date and times with display texts, teacher,
 * platform and optional TalkCloudInfo.
 */
package com.dramenia.client.bean

data class CourseTemp(
    val id: String,
    val date_text: String,
    val date: Long,
    val start_time: Int,
    val end_time: Int,
    val start_text: String,
    val end_text: String,
    val name: String,
    val type: Int,
    val teacher: TeacherName,
    val platform: String,
    val talk_cloud_info: TalkCloudInfo?
)
