package com.dramenia.client.bean

import com.google.gson.JsonElement

/**
 * 拓课云课程信息，video_url/path_url 的元素为含 playpath（及 recordtitle）的对象
 */
data class TalkCloudInfo(
    val serial: String?,
    val student_pwd: String?,
    val video_url: List<JsonElement>?,
    val path_url: List<JsonElement>?
)
