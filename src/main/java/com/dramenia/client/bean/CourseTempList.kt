package com.dramenia.client.bean

/**
 * 模板课接口的 data：课程列表在 list 中
 */
data class CourseTempList(val list: List<CourseTemp>)
