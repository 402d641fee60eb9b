/*
 * Formats the current date and millisecond timestamps with fixed patterns in the default time
 * zone, and tells whether a date lies before the start of today.
 */
package com.dramenia.client.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateChecker {

    /**
     * 今天的日期，如 2024-03-01
     */
    @JvmStatic
    fun getDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /**
     * 毫秒时间戳格式化为 yyyy-MM-dd HH:mm:ss
     */
    @JvmStatic
    fun formatTime(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(millis))

    /**
     * 日期所在的那一天是否已经过去（早于今天）
     */
    @JvmStatic
    fun isExpired(date: Date): Boolean {
        // Midnight of today in the default time zone; e.g. at 15:20 the fields give 00:00:00.000
        // of the same day.
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Strictly before, so an instant at exactly midnight today, or any later moment today, is
        // not expired.
        return date.before(today.time)
    }
}
