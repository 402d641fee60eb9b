package com.dramenia.client.model.http

/**
 * Result of a repository call: the response's data, or the exception that ended the call.
 */
sealed class FBResult<out T : Any> {
    data class Success<out T : Any>(val data: T) : FBResult<T>()
    data class Error(val exception: Exception) : FBResult<Nothing>()
}
