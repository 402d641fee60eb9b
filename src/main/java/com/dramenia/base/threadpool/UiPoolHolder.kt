/*
 * Shares one dispatcher whose single thread runs blocks in submission order.
 */
package com.dramenia.base.threadpool

import java.util.concurrent.Executors

val uiPool = UiExecutorDispatcher(
    Executors.newFixedThreadPool(1)
)

object UiPoolHolder {
    fun getUiPool(): UiExecutorDispatcher = uiPool
}
