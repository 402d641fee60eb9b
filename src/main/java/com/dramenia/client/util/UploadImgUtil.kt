/*
 * Keeps one lazily built COS client and one pair of pending result callbacks, shared by all
 * callers. A caller sets the callbacks and then calls upload, which takes them over. put sends the
 * file asynchronously and posts the outcome to the main thread.
 */
package com.dramenia.client.util

import com.dramenia.client.FBApplication
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Uploads photos to COS object storage as `<cosDir>/<file name>` and hands back the object's URL.
 */
object UploadImgUtil {

    private const val BUCKET = "homework"
    private const val REGION = "ap-shanghai"

    private val service by lazy {
        CosXmlService(FBApplication.appContext, CosXmlServiceConfig.Builder().setRegion(REGION).builder())
    }

    /**
     * These are single slots: setting a callback again before upload replaces the earlier one.
     */
    private var onUploadSuccess: ((String) -> Unit)? = null
    private var onUploadFailure: (() -> Unit)? = null

    fun setOnUploadSuccess(callback: (url: String) -> Unit) {
        onUploadSuccess = callback
    }

    fun setOnUploadFailure(callback: () -> Unit) {
        onUploadFailure = callback
    }

    /**
     * The callbacks set before this call answer it, on the main thread, and are then cleared.
     */
    fun upload(file: File, cosDir: String) {
        val success = onUploadSuccess
        val failure = onUploadFailure
        // Cleared at once, so callbacks set after this call belong to the next upload, not to this
        // one still in flight.
        onUploadSuccess = null
        onUploadFailure = null
        put(file, cosDir, { url -> success?.invoke(url) }, { failure?.invoke() })
    }

    /**
     * Uploads without telling anyone the outcome.
     */
    fun uploadInBackground(file: File, cosDir: String) {
        put(file, cosDir, {}, {})
    }

    private fun put(file: File, cosDir: String, success: (String) -> Unit, failure: () -> Unit) {
        // The object key for cosDir "hw/12" and file "a.jpg" is "hw/12/a.jpg", since
        // File.separator is "/" on Android.
        val request = PutObjectRequest(BUCKET, cosDir + File.separator + file.name, file.absolutePath)
        service.putObjectAsync(request, object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                // A missing result hands the callback an empty url.
                MainScope().launch { success(result?.accessUrl ?: "") }
            }

            override fun onFail(
                request: CosXmlRequest?,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                // errorLog prints nothing while its switch is off, so failures surface only
                // through the callback.
                errorLog("upload ${file.name}: ${clientException ?: serviceException}")
                MainScope().launch { failure() }
            }
        })
    }
}
