package com.dramenia.client.bean

/**
 * 绑定模板课：date 为毫秒，start_time/end_time 为秒偏移，均以字符串下发
 */
data class BindCourseTemp(
    val id: String,
    val date: String,
    val start_time: String,
    val end_time: String,
    val name: String,
    val type: String,
    val teacher: TeacherName,
    val platform: String,
    val talk_cloud_info: TalkCloudInfo?
)
