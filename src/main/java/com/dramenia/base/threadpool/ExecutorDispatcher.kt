/*
 * Turns an ExecutorService into a coroutine dispatcher, so each coroutine step dispatched here
 * runs on that executor's threads.
 */
package com.dramenia.base.threadpool

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.ExecutorService
import kotlin.coroutines.CoroutineContext

class ExecutorDispatcher(private val excutor: ExecutorService) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            excutor.execute(block)
        } catch (ignore: Throwable) {
            // a block the executor refuses is dropped
        }
    }

}
