package com.dramenia.client.bean

/**
 * 学生进入课堂上报的内容
 */
data class ClassEntry(
    val version: String,
    val courseId: Int,
    val deviceModel: String,
    val studentId: String,
    val osVersion: String
)
