/*
 * Holds only a teacher's name, nested in template course records.
 */
package com.dramenia.client.bean

data class TeacherName(val name: String)
