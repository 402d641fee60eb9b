/*
 * Adapts an ExecutorService for coroutines, so dispatching a block submits it to that executor to
 * run on one of its threads.
 */
package com.dramenia.base.threadpool

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.ExecutorService
import kotlin.coroutines.CoroutineContext

class UploadExecutorDispatcher(private val excutor: ExecutorService) :
    CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            excutor.execute(block)
        } catch (ignore: Throwable) {
            // a block the executor refuses is dropped
        }
    }

}
