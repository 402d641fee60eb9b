/*
 * Immutable pair of a teacher's id and name.
 */
package com.dramenia.client.bean

data class TeacherInfo(val id: String, val name: String)
