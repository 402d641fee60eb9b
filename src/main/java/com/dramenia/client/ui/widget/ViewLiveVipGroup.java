/*
 * Forces a fixed-size box and ignores the parent's measure specs. The height comes from the stored
 * CLASSROOM_VIP_HEIGHT value, or the device height when none is stored, and the width is that
 * height times 1.3444, so a height of 900 px gives a width of 1209 px.
 */
package com.dramenia.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dramenia.base.config.SharedConfigKt;
import com.dramenia.client.util.FunctionsKt;

public class ViewLiveVipGroup extends RelativeLayout {
    public ViewLiveVipGroup(Context context) {
        super(context);
    }

    public ViewLiveVipGroup(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ViewLiveVipGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = SharedConfigKt.getInt("CLASSROOM_VIP_HEIGHT", FunctionsKt.getDeviceHeight());
        final int width = (int) (height * 1.3444f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
