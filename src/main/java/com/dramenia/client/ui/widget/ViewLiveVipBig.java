/*
 * Shows a large live video tile with no name or mic views. It always inflates the large layout and
 * renders into a TextureView on Lollipop and later, clipped to rounded corners when the radius
 * attribute is positive, or into a SurfaceView on earlier releases.
 */
package com.dramenia.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dramenia.client.R;
import com.dramenia.client.utils.DensityUtils;

public class ViewLiveVipBig extends BaseViewLive {
    private View rootView;

    private int cornerRadius = 0;//圆角半径

    public ViewLiveVipBig(Context context) {
        this(context, null);
    }

    public ViewLiveVipBig(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    public ViewLiveVipBig(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.ViewLive,
                defStyleAttr,
                0);
        // Only the radius attribute is read; the layout type attribute is not used here.
        this.cornerRadius = ta.getInt(R.styleable.ViewLive_viewLiveRadius,0);
        ta.recycle();
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_live_big,this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView = rootView.findViewById(R.id.textureView);
            textureView.setVisibility(View.VISIBLE);
            if (cornerRadius > 0) {
                textureView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dp2px(context,cornerRadius)));
                textureView.setClipToOutline(true);
            }
        } else {
            surfaceView = rootView.findViewById(R.id.surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public Object getContentView() {
        // Uses the same API-level test as initView, so it returns the surface that was made
        // visible.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? textureView : surfaceView;
    }

    @Override
    public void setStreamID(String streamID) {
        streamId = streamID;
    }

    @Override
    public String getStreamID() {
        return streamId;
    }

    /**
     * This tile does not display names, so the call is ignored.
     */
    @Override
    public void setShowName(String name) {

    }

    @Override
    public String getShowName() {
        // Returns null rather than a dash, unlike the tiles that carry a name label.
        return null;
    }

    /**
     * After this, getContentView returns null.
     */
    public void releaseViews() {
        surfaceView = null;
        textureView = null;
        rootView = null;
    }
}
