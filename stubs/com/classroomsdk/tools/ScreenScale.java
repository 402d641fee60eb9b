// Stand-in for the TalkCloud classroom SDK's screen scaler (com.classroomsdk.tools.ScreenScale):
// the screen size in pixels, and scaling of a view tree laid out in pixels for a 1024 px wide
// design to the real screen width (sizes, margins, paddings, text sizes).
package com.classroomsdk.tools;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ScreenScale {

    private static final float DESIGN_WIDTH = 1024f;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** name says whose view tree it is (for the SDK's logs); the scaling is the same for all. */
    public static void scaleView(View view, String name) {
        scale(view, getScreenWidth() / DESIGN_WIDTH);
    }

    private static void scale(View view, float factor) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) lp.width = (int) (lp.width * factor);
            if (lp.height > 0) lp.height = (int) (lp.height * factor);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins((int) (mlp.leftMargin * factor), (int) (mlp.topMargin * factor),
                        (int) (mlp.rightMargin * factor), (int) (mlp.bottomMargin * factor));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding((int) (view.getPaddingLeft() * factor), (int) (view.getPaddingTop() * factor),
                (int) (view.getPaddingRight() * factor), (int) (view.getPaddingBottom() * factor));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * factor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), factor);
            }
        }
    }
}
