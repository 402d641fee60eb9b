/*
 * Turns a file or content Uri into a local File, copying a content stream into the app's cache
 * directory.
 */
package com.dramenia.client.utils

import android.content.ContentResolver
import android.net.Uri
import com.dramenia.client.FBApplication
import java.io.File

object UriUtils {

    /**
     * file:// 直接取路径；content://（相册或 FileProvider）的内容复制到缓存目录的文件中。
     * 读不到时返回 null
     */
    @JvmStatic
    fun uriToFile(uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            // A file Uri with no path also gives null.
            return uri.path?.let { File(it) }
        }
        val context = FBApplication.appContext
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            // The name is the current time in milliseconds with a fixed .jpg suffix, whatever the
            // content is.
            val file = File(context.cacheDir, "${System.currentTimeMillis()}.jpg")
            // use closes both streams even when the copy throws; the catch below then returns
            // null.
            input.use { inStream ->
                file.outputStream().use { inStream.copyTo(it) }
            }
            file
        } catch (e: Exception) {
            null
        }
    }
}
