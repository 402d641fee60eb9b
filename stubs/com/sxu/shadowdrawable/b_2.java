// Stand-in for ShadowDrawable (com.sxu.shadowdrawable), under the obfuscated name the project calls:
// b_2.a(...) is ShadowDrawable.setShadowDrawable(...).
package com.sxu.shadowdrawable;

import android.view.View;

public final class b_2 {

    private b_2() {
    }

    public static void a(View view, int bgColor, int shapeRadius, int shadowColor,
                         int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable.setShadowDrawable(view, bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
    }
}
