/*
 * Reads the installed package's version code from the package manager; the long code is narrowed
 * to Int with toInt.
 */
package com.dramenia.client.utils

import androidx.core.content.pm.PackageInfoCompat
import com.dramenia.client.FBApplication

object AppUtils {

    /**
     * 当前安装包的版本号
     */
    @JvmStatic
    fun getVersionCode(): Int {
        val context = FBApplication.appContext
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(info).toInt()
    }
}
