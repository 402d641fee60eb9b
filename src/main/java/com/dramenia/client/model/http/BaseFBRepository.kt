/*
 * Wraps backend requests in FBResult values. readyCall and readyStringCall run a request lambda
 * and turn any Exception or Error it throws into an FBResult.Error. That error carries the
 * caller's message and keeps the thrown value as its cause. call and stringCall map an FBResponse
 * by its code. The only difference between the pairs is that readyStringCall is fixed to JsonNull.
 */
package com.dramenia.client.model.http

import com.dramenia.client.bean.FBResponse
import com.google.gson.JsonNull
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

open class BaseFBRepository {
    suspend fun <T : Any> readyCall(call: suspend () -> FBResult<T>, errorMessage: String): FBResult<T> {
        return try {
            call.invoke()
        } catch (e: CancellationException) {
            // a cancelled caller stops here; it is not a failed request
            throw e
        } catch (e: Exception) {
            // The original throwable becomes the IOException's cause, so the detail behind the
            // caller's message is not lost.
            FBResult.Error(IOException(errorMessage, e))
        } catch (e: Error) {
            FBResult.Error(IOException(errorMessage, e))
        }
    }
    suspend fun <T : Any> call(
        response: FBResponse<out T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): FBResult<T> = coroutineScope {
        // Only code 0 counts as success. For example, code 5 runs errorBlock and returns an Error
        // holding code_message. Because the block runs inside coroutineScope, the result is
        // returned only after any coroutines the block launched finish.
        return@coroutineScope if (response.code != 0) {
            errorBlock?.invoke(this)
            FBResult.Error(IOException(response.code_message))
        } else {
            successBlock?.invoke(this)
            FBResult.Success(response.data)
        }
    }

    /**
     * This is readyCall restricted to JsonNull payloads.
     */
    suspend fun readyStringCall(call: suspend () -> FBResult<JsonNull>, errorMessage: String): FBResult<JsonNull> {
        return try {
            call.invoke()
        } catch (e: CancellationException) {
            // a cancelled caller stops here; it is not a failed request
            throw e
        } catch (e: Exception) {
            FBResult.Error(IOException(errorMessage, e))
        } catch (e: Error) {
            FBResult.Error(IOException(errorMessage, e))
        }
    }
    suspend fun <T : Any> stringCall(
        response: FBResponse<out T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): FBResult<T> = coroutineScope {
        // The code check works the same way as in call: any nonzero code becomes an Error after
        // errorBlock runs.
        return@coroutineScope if (response.code != 0) {
            errorBlock?.invoke(this)
            FBResult.Error(IOException(response.code_message))
        } else {
            successBlock?.invoke(this)
            FBResult.Success(response.data)
        }
    }
}
