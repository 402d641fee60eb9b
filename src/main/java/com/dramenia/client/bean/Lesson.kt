package com.dramenia.client.bean

/**
 * 常规课：attends_date_time 为当天零点的秒数，start_time/end_time 为当天的秒偏移
 */
data class Lesson(
    val id: String,
    val attends_date: String,
    val attends_date_time: Long,
    val ts_id: String,
    val course_id: String,
    val start_time: Int,
    val end_time: Int,
    val start_text: String,
    val end_text: String,
    val name: String,
    val subject: Int,
    val teacher: String,
    val course_type: Int,
    val platform: String,
    var serial: String,
    var student_pwd: String,
    var path_url: String,
    var recordtitle: String,
    var video_url: String
)
