package com.dramenia.client.stream

import android.content.Context
import java.io.File

/**
 * Gives the classroom's sounds as files, which the audio player needs: an asset is copied once into
 * the app's files dir.
 */
class AudioPlayerManager private constructor() {

    companion object {
        private val instance = AudioPlayerManager()

        @JvmStatic
        fun getInstance() = instance
    }

    fun getAudioPath(context: Context, fileName: String): String {
        val file = File(context.filesDir, fileName)
        if (!file.exists()) {
            val part = File(context.filesDir, "$fileName.part")
            context.assets.open(fileName).use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(file)
        }
        return file.absolutePath
    }
}
