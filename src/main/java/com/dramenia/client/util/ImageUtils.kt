/*
 * Loads an image file as a bitmap whose long side fits a pixel limit, and writes bitmaps out as
 * JPEG files. Decoding reads only the size first, picks a power-of-two sample size, then scales
 * the result down to the exact limit.
 */
package com.dramenia.client.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    /**
     * 解码图片并缩小到长边不超过 maxSize 像素；解码失败返回 null
     */
    fun decodeScaledBitmap(file: File, maxSize: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val longSide = maxOf(bounds.outWidth, bounds.outHeight)
        if (longSide <= 0) return null
        var sampleSize = 1
        // Doubles the sample size while halving again would still reach maxSize. For example, long
        // side 4000 and maxSize 1000 give 2, then 4, and stop at 8 because 500 < 1000.
        while (longSide / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(
            file.absolutePath,
            BitmapFactory.Options().apply { inSampleSize = sampleSize }
        ) ?: return null
        // Finishes the shrink that sampling cannot reach exactly; a scale of 1 or more returns the
        // sampled bitmap unchanged.
        val scale = maxSize.toFloat() / maxOf(bitmap.width, bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt().coerceAtLeast(1),
            (bitmap.height * scale).toInt().coerceAtLeast(1),
            true
        )
    }

    /**
     * 以 JPEG 保存到 dir/name；失败返回 null
     */
    fun saveBitmap(bitmap: Bitmap, dir: String, name: String): File? {
        return try {
            val folder = File(dir)
            folder.mkdirs()
            val file = File(folder, name)
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
            }
            file
        } catch (e: Exception) {
            null
        }
    }
}
