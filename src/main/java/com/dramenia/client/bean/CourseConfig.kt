/*
 * Immutable pair of a course id and an assistant string.
 */
package com.dramenia.client.bean

data class CourseConfig(val course_id: String, val assistant: String)
