/*
 * Compares texts ignoring surrounding whitespace; null and "  " count as equal.
 */
package com.dramenia.client.utils

object StringUtils {

    /**
     * 两段文本去掉首尾空白后内容相同；null 按空串处理
     */
    @JvmStatic
    fun isSameContent(a: String?, b: String?): Boolean = a.orEmpty().trim() == b.orEmpty().trim()
}
