package com.dramenia.client.utils

import android.util.Base64

/**
 * 请求参数编码
 */
object EncodeUtils {

    /**
     * 文本按 UTF-8 做 Base64（不换行），null 按空串处理
     */
    @JvmStatic
    fun base64Encode(input: String?): ByteArray =
        Base64.encode(input.orEmpty().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
