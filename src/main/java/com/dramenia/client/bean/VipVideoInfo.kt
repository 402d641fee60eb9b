/*
 * Immutable video entry: url plus integer position and seq values.
 */
package com.dramenia.client.bean

data class VipVideoInfo(val url: String, val position: Int, val seq: Int)
