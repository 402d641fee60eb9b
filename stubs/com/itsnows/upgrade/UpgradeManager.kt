// Stand-in for android-upgrade (com.itsnows.upgrade, not served): checkForUpdates downloads the
// options' url with HttpURLConnection on a background thread (one stream; the multithread options
// are kept but not used) into the cache dir, and puts the finished file at the options' storage.
// Installing is left to the system.
package com.itsnows.upgrade

import android.app.Activity
import com.itsnows.upgrade.model.bean.UpgradeOptions
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class UpgradeManager(private val activity: Activity) {

    fun checkForUpdates(options: UpgradeOptions, autoCheck: Boolean) {
        val url = options.url ?: return
        val storage = options.storage ?: File(activity.cacheDir, "upgrade.apk")
        val part = File(activity.cacheDir, storage.name + ".part")
        Thread {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { input ->
                        part.outputStream().use { output -> input.copyTo(output) }
                    }
                    part.copyTo(storage, true)
                }
            } catch (e: Exception) {
                storage.delete()
            } finally {
                part.delete()
                connection?.disconnect()
            }
        }.start()
    }
}
