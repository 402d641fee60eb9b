/*
 * Top-level helpers read and write typed values in one FastSharedPreferences store opened under
 * the ID "CONFIG", so every key shares one namespace and each setter and getter goes through the
 * single sharedPreferences value.
 */
package com.dramenia.base.config

import com.jeremy.fastsharedpreferences.FastSharedPreferences

/**
 * SharedPreferences单例配置
 */

const val FSP_ID = "CONFIG"

val sharedPreferences: FastSharedPreferences = FastSharedPreferences.get(FSP_ID)

fun setBoolean(key: String, value: Boolean) =
    sharedPreferences.b().putBoolean(key, value).apply()

/**
 * A key that was never saved reads as false, which readFlag below relies on.
 */
fun getBoolean(key: String): Boolean = sharedPreferences.getBoolean(key, false)

fun getBoolean(key: String, default: Boolean): Boolean = sharedPreferences.getBoolean(key, default)

fun setLong(key: String, value: Long) =
    sharedPreferences.b().putLong(key, value).apply()

/**
 * Returns 0 for a missing key, so an unsaved key and a stored 0 look the same.
 */
fun getLong(key: String): Long = sharedPreferences.getLong(key, 0L)

fun setInt(key: String, value: Int) =
    sharedPreferences.b().putInt(key, value).apply()

fun getInt(key: String, default: Int): Int = sharedPreferences.getInt(key, default)

fun setString(key: String, value: String) =
    sharedPreferences.b().putString(key, value).apply()

/**
 * 以字符串本身为 key 保存，如 "STUDENT_ID".setString(id)
 */
@JvmName("setStringForKey")
fun String.setString(value: String) = setString(this, value)

/**
 * The return type is nullable even though a non-null default is passed, so callers must still
 * handle null.
 */
fun getString(key: String, default: String): String? = sharedPreferences.getString(key, default)

/**
 * 读取布尔标记，未保存时为 false
 */
fun readFlag(key: String): Boolean = getBoolean(key)
