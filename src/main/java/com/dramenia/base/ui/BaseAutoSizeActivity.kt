/*
 * Before each resource lookup, display density is adapted to a 540 design width based on width,
 * and conversion failures are ignored.
 */
package com.dramenia.base.ui

import android.content.res.Resources
import me.jessyan.autosize.AutoSizeCompat

abstract class BaseAutoSizeActivity : BaseActivity() {
    override fun getResources(): Resources {
        try {
            AutoSizeCompat.autoConvertDensity(super.getResources(), 540f, true)
        } catch (ignore: Throwable) {

        }
        return super.getResources()
    }
}
