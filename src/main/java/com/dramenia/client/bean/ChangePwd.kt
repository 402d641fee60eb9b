/*
 * Immutable pair of an integer code and a message.
 */
package com.dramenia.client.bean

data class ChangePwd(val code: Int, val msg: String)
