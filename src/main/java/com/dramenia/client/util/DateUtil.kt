/*
 * Helpers that turn Dates, millisecond timestamps and second counts into yyyy-MM-dd or HH:mm
 * strings, each call building a fresh formatter in the device's default time zone.
 */
package com.dramenia.client.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期格式化
 * */

fun Date.parseDate():String{
    return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(this)
}

fun parseTime(timestamp:Long):String{
    return SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(timestamp))
}

//int秒数转化为 时间显示，例如：10*3600+45*60 转化为 10:45
fun parseShowTime(time:Int):String{
    var _hh = time/3600
    // Example: 38750 gives 10 hours and (38750-36000)/60 = 45 minutes, with the 50 leftover
    // seconds dropped by integer division, so "10:45"; hours never wrap at 24.
    var _mm = (time-_hh*3600)/60
    var hh = if (_hh<10) "0$_hh" else "$_hh"
    var mm = if (_mm<10) "0$_mm" else "$_mm"
    return "$hh:$mm"
}
fun parseShowDate(timestamp:Long):String{
    return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timestamp))
}
