package com.dramenia.client.downloader.listener

import java.io.File

/**
 * Callbacks of a DownloadManager task, made on the main thread.
 */
interface DownloadListener {
    fun onStart()

    fun onPause()

    fun onDownloading(current: Long, total: Long, percent: Float)

    fun onProgress(current: Long, total: Long, percent: Float)

    fun onFinish(file: File)

    fun onError(error: String)

    fun onCancel()
}
