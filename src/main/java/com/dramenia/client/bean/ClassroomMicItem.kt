/*
 * Immutable pair of a stream id and an integer mic value.
 */
package com.dramenia.client.bean

data class ClassroomMicItem(val streamid: String, val mic: Int)
