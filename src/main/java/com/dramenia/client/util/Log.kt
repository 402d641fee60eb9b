/*
 * Routes messages to android.util.Log.e at error level, using a default "error" tag, a
 * caller-supplied tag, or a ByteBuffer decoded as UTF-8. Every overload is gated by the same
 * string-literal switch, and the String extensions forward to the top-level overloads, using the
 * receiver string as either the tag or the message.
 */
package com.dramenia.client.util

import android.util.Log
import java.nio.ByteBuffer
import java.nio.charset.Charset

// 日志开关为 "0"（关闭），以下日志均不输出
fun errorLog(msg:String?) {
    if ("0" == "1") {
        msg?.let {
            Log.e("error",it)
        }
    }
}

fun errorLog(tag:String?,msg: String?) {
    if ("0" == "1") {
        msg?.let {
            Log.e(tag,it)
        }
    }
}

fun errorLog(tag: String?,msg: ByteBuffer?) {
    if ("0" == "1") {
        // The buffer is decoded from its current position to its limit, so the caller's buffer
        // position advances as a side effect.
        val cha = Charset.forName("utf-8")
        val decode = cha.decode(msg)
        Log.e(tag,decode.toString())
    }
}

fun httpLog(msg:String?) {
    if ("0" == "1") {
        msg?.let {
            Log.e("error",it)
        }
    }
}

/**
 * 以字符串本身为 tag 输出，如 "browser".errorLog(msg)
 */
@JvmName("errorLogWithTag")
fun String.errorLog(msg: String?) = errorLog(this, msg)

/**
 * 输出字符串本身，如 "onShowCustomView".errorLog()
 */
@JvmName("errorLogSelf")
fun String.errorLog() = errorLog(this)

/**
 * 本包内页面跳转上报行为时使用的标记
 */
const val TAG = "FBClient"

/**
 * 这个方法用于检查代码是否在使用协程，打印当前线程名
 */
fun coroutinesThreadInfo(method: String) {
    // The name shown is the thread that calls this function, which shows whether a suspended or
    // launched block resumed on the main thread or a worker.
    val thread = Thread.currentThread()
    errorLog(method+" 使用协程，"+"当前线程："+thread.name)
}
