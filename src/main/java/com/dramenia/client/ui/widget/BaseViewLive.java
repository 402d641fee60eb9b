package com.dramenia.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.RelativeLayout;

/**
 * A video tile: the stream it shows, the view the stream draws into (TextureView from API 21,
 * SurfaceView below) and the name shown on it.
 */
public abstract class BaseViewLive extends RelativeLayout {

    protected Context context;
    protected String streamId;
    protected TextureView textureView;
    protected SurfaceView surfaceView;

    public BaseViewLive(Context context) {
        super(context);
    }

    public BaseViewLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view the stream is drawn into.
     */
    public abstract Object getContentView();

    public abstract void setStreamID(String streamID);

    public abstract String getStreamID();

    public abstract void setShowName(String showName);

    public abstract String getShowName();
}
