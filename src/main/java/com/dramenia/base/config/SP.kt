/*
 * Forwards setString to the top-level function, writing the same store.
 */
package com.dramenia.base.config

/**
 * 配置存取的对象写法，与 SharedConfigKt 的顶层函数读写同一份配置
 */
object SP {
    fun setString(key: String, value: String) = com.dramenia.base.config.setString(key, value)
}
