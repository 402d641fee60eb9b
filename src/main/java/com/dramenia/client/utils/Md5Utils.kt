/*
 * Hashes UTF-8 text with MD5; "%02x" keeps each byte's leading zero, so 0x0a becomes "0a".
 */
package com.dramenia.client.utils

import java.security.MessageDigest

object Md5Utils {

    /**
     * UTF-8 文本的 MD5，32 位小写十六进制
     */
    @JvmStatic
    fun md5(input: String): String =
        MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
