package com.dramenia.client.downloader.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dramenia.client.downloader.listener.DownloadListener
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Downloads files over HTTP into a directory. Tasks are keyed by their url; one listener (the
 * last one set) hears every task, on the main thread. A file is written under "<name>.tmp" and
 * renamed when complete, so a file under its own name is always whole.
 */
class DownloadManager private constructor() {

    private class Task(val url: String, val dir: String, val fileName: String) {
        @Volatile
        var running = false

        @Volatile
        var cancelled = false
    }

    private val tasks = ConcurrentHashMap<String, Task>()
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var listener: DownloadListener? = null

    /**
     * threadCount is accepted for the callers; each task downloads on one thread.
     */
    fun addTask(url: String, dir: String, fileName: String, threadCount: Int) {
        tasks[url] = Task(url, dir, fileName)
    }

    fun setListener(listener: DownloadListener?) {
        this.listener = listener
    }

    /**
     * Starts the task of this url unless it is already running.
     */
    fun start(url: String) {
        val task = tasks[url] ?: return
        if (task.running) return
        task.running = true
        task.cancelled = false
        executor.execute { download(task) }
    }

    /**
     * Stops the task of this url and forgets it; its partial file is deleted.
     */
    fun cancel(url: String) {
        val task = tasks.remove(url) ?: return
        task.cancelled = true
        if (!task.running) {
            File(task.dir, task.fileName + ".tmp").delete()
        }
        post { it.onCancel() }
    }

    private fun download(task: Task) {
        val tmp = File(task.dir, task.fileName + ".tmp")
        var connection: HttpURLConnection? = null
        try {
            post { it.onStart() }
            connection = URL(task.url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw java.io.IOException("HTTP " + connection.responseCode)
            }
            val total = connection.contentLengthLong
            File(task.dir).mkdirs()
            var current = 0L
            var lastPercent = -1
            connection.inputStream.use { input ->
                tmp.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (!task.cancelled) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        current += read
                        val percent = if (total > 0) current * 100f / total else 0f
                        // Reported once per whole percent.
                        if (percent.toInt() == lastPercent) continue
                        lastPercent = percent.toInt()
                        val now = current
                        post {
                            it.onDownloading(now, total, percent)
                            it.onProgress(now, total, percent)
                        }
                    }
                }
            }
            if (task.cancelled) {
                tmp.delete()
                return
            }
            val file = File(task.dir, task.fileName)
            if (!tmp.renameTo(file)) {
                throw java.io.IOException("rename failed: $file")
            }
            tasks.remove(task.url, task)
            post { it.onFinish(file) }
        } catch (e: Exception) {
            tmp.delete()
            if (!task.cancelled) {
                post { it.onError(e.toString()) }
            }
        } finally {
            connection?.disconnect()
            task.running = false
        }
    }

    private fun post(call: (DownloadListener) -> Unit) {
        mainHandler.post { listener?.let(call) }
    }

    companion object {
        @Volatile
        private var instance: DownloadManager? = null

        @JvmStatic
        fun getInstance(context: Context): DownloadManager =
            instance ?: synchronized(this) {
                instance ?: DownloadManager().also { instance = it }
            }
    }
}
