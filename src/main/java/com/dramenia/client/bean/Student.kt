/*
 * Student with id, optional name and telephone, grade and region integers.
 */
package com.dramenia.client.bean

data class Student(
    val id: String,
    val name: String?,
    val telephone: String?,
    val grade: List<Int>,
    val region: List<Int>
)
