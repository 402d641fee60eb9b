/*
 * Saves a bitmap as a full-quality JPEG into the shared Pictures folder, using MediaStore on
 * Android 10 and later and a direct file write before that.
 */
package com.dramenia.client.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {

    /**
     * 把图片以 JPEG 存入系统相册，文件名为 prefix 加时间戳
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, prefix: String) {
        // The prefix "shot_" gives "shot_<current millis>.jpg", so repeated saves get distinct
        // names.
        val name = "${prefix}${System.currentTimeMillis()}.jpg"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            // RELATIVE_PATH places the file under Pictures; this column exists only from Android
            // 10, hence the version check.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // If MediaStore cannot create the entry, nothing is written and no error is raised.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return
            context.contentResolver.openOutputStream(uri)?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
        } else {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            val file = File(dir, name)
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            // 通知相册刷新
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }
    }
}
