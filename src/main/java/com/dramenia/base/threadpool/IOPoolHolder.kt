/*
 * Creates one shared I/O dispatcher, and IOPoolHolder returns that same instance.
 */
package com.dramenia.base.threadpool

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * With an unbounded queue, tasks wait behind the three core threads, so the pool never grows
 * toward ten.
 */
val ioPool = ExecutorDispatcher(
    ThreadPoolExecutor(
        3,
        10,
        60,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue()
    )
)

object IOPoolHolder {
    val ioPool: ExecutorDispatcher
        get() = com.dramenia.base.threadpool.ioPool

    fun getIOPool(): ExecutorDispatcher = com.dramenia.base.threadpool.ioPool
}
