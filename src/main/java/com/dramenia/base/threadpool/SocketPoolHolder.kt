/*
 * Creates one shared socket dispatcher, which SocketPoolHolder returns.
 */
package com.dramenia.base.threadpool

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Once the four core threads are busy, tasks wait in the unbounded queue, so no extra threads
 * start and the 15 ms keep-alive never applies.
 */
val socketPool = SocketExecutorDispatcher(
    ThreadPoolExecutor(
        4,
        10,
        15,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue()
    )
)

object SocketPoolHolder {
    val socketPool: SocketExecutorDispatcher
        get() = com.dramenia.base.threadpool.socketPool
}
