/*
 * Adapts the COS SDK's callback listener to a CancellableContinuation, so a coroutine waiting on
 * an SDK call resumes when the success or failure callback fires, with the result as its value or
 * the exception thrown where it waits.
 */
package com.tencent.cos.xml.c

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A result listener that resumes [cont] with the call's result, or with the call's exception.
 */
fun <T : CosXmlResult> cosXmlListenerWrapper(cont: CancellableContinuation<T>): CosXmlResultListener =
    object : CosXmlResultListener {
        override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
            // The cast is unchecked because T is erased at runtime.
            @Suppress("UNCHECKED_CAST")
            cont.resume(result as T)
        }

        override fun onFail(
            request: CosXmlRequest?,
            clientException: CosXmlClientException?,
            serviceException: CosXmlServiceException?
        ) {
            // The client exception wins when both are set; with neither, !! throws
            // NullPointerException inside the callback.
            cont.resumeWithException(clientException ?: serviceException!!)
        }
    }
