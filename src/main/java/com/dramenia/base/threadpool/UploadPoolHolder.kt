/*
 * Creates one shared upload dispatcher, which UploadPoolHolder returns.
 */
package com.dramenia.base.threadpool

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Uses an executor separate from the I/O pool, and its unbounded queue keeps it at three threads.
 */
val uploadPool = UploadExecutorDispatcher(
    ThreadPoolExecutor(
        3,
        10,
        60,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue()
    )
)

object UploadPoolHolder {
    val uploadPool: UploadExecutorDispatcher
        get() = com.dramenia.base.threadpool.uploadPool
}
