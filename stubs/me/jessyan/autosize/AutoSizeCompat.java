// Stand-in for AndroidAutoSize (me.jessyan.autosize): AutoSizeCompat.autoConvertDensity scales the
// given Resources' display metrics so that the design size in dp spans the screen's width (or height).
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        int screenSize = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (screenSize <= 0 || sizeInDp <= 0) {
            return;
        }
        float targetDensity = screenSize / sizeInDp;
        float targetScaledDensity = targetDensity * (system.scaledDensity / system.density);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = targetDensity;
        metrics.densityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = targetScaledDensity;
    }
}
