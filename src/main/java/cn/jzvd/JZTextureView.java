/*
 * Sizes a TextureView to the video's aspect ratio within its measure specs; setVideoSize asks for
 * a new layout only when the size changes.
 */
package cn.jzvd;

import android.content.Context;
import android.view.TextureView;

/**
 * TextureView that keeps the video's aspect ratio inside the space it is given.
 */
public class JZTextureView extends TextureView {

    private int videoWidth = 0;
    private int videoHeight = 0;

    public JZTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares ratios by cross-multiplying: video 1920x1080 in 1000x1000 gives 1920000 >
            // 1080000, so height becomes 1000*1080/1920 = 562.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
