package com.dramenia.client.bean

/**
 * 接口返回的通用结构：code 为 0 表示成功
 */
data class FBResponse<T>(val code: Int, val code_message: String?, val data: T)
