package com.dramenia.client.bean

/**
 * 列表展示的课程，由 ParseData 从常规课、模板课、绑定模板课和 VIP 课生成
 */
data class Course(
    val id: String,
    val attends_date: String,
    val attends_date_time: Long,
    val ts_id: String,
    val course_id: String,
    val start_time: Int,
    var end_time: Int,
    val start_text: String,
    val end_text: String,
    val name: String,
    val subject: Int,
    val teacher: String,
    val teacherId: String,
    val assistant: String,
    val handout_sort: String,
    val handout_name: String,
    val video_url: String,
    var courseState: Int,
    var courseProgress: Int,
    val courseViewType: Int,
    val nextDay: Boolean,
    val vipUrl: ArrayList<String>,
    val platform: String,
    var serial: String,
    var student_pwd: String,
    val path_url: String,
    val recordtitle: String
)
