/*
 * Binding details: classroom, handout name and optional handout sort.
 */
package com.dramenia.client.bean

data class BindInfo(val classroom: String, val handout_name: String, val handout_sort: String?)
