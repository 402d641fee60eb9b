// Stand-in for android-upgrade (com.itsnows.upgrade, not served): the options of an update
// download, built with the Builder setters the project calls.
package com.itsnows.upgrade.model.bean

import android.graphics.Bitmap
import java.io.File

class UpgradeOptions private constructor(
    val icon: Bitmap?,
    val title: CharSequence?,
    val description: CharSequence?,
    val url: String?,
    val storage: File?,
    val multithreadEnabled: Boolean,
    val multithreadPools: Int
) {

    class Builder {
        private var icon: Bitmap? = null
        private var title: CharSequence? = null
        private var description: CharSequence? = null
        private var url: String? = null
        private var storage: File? = null
        private var multithreadEnabled = false
        private var multithreadPools = 1

        fun setIcon(icon: Bitmap?) = apply { this.icon = icon }

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        fun setDescription(description: CharSequence?) = apply { this.description = description }

        fun setUrl(url: String?) = apply { this.url = url }

        fun setStorage(storage: File?) = apply { this.storage = storage }

        fun setMultithreadEnabled(enabled: Boolean) = apply { this.multithreadEnabled = enabled }

        fun setMultithreadPools(pools: Int) = apply { this.multithreadPools = pools }

        fun build() = UpgradeOptions(icon, title, description, url, storage, multithreadEnabled, multithreadPools)
    }
}
