/*
 * Converts dp to pixels with the display density; e.g. 10 dp at density 2.75 gives 28.
 */
package com.dramenia.client.utils

import android.content.Context

object DensityUtils {

    /**
     * dp 转像素，四舍五入
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
