package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the player views: the fields JzvdNew works with and the callbacks a JZMediaInterface
 * makes on its view.
 */
public abstract class BaseVd extends FrameLayout {

    protected Context jzvdContext;
    protected ViewGroup textureViewContainer;
    protected int mScreenWidth;
    protected int mScreenHeight;
    public int state = -1;
    public JZDataSource jzDataSource;
    public int screen = -1;
    public Class mediaInterfaceClass;
    public JZMediaInterface mediaInterface;
    public JZTextureView textureView;
    /**
     * State saved when buffering starts; -1 means none is saved.
     */
    protected int backUpBufferState = -1;

    public BaseVd(Context context) {
        super(context);
    }

    public BaseVd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Buffering (or seeking) started. */
    public abstract void onStatePreparingPlaying();

    public abstract void onPrepared();

    /** Ready and playing. */
    public abstract void onStatePlaying();

    /** Ready and paused. */
    public abstract void onStateReadying();

    /** The player stopped after an error; start() then retries. */
    public abstract void onStateIdle();

    public abstract void onInfo(int what, int extra);

    public abstract void onError(int what, int extra);

    public abstract void onCompletion();

    public abstract void onSeekComplete();

    public abstract void onVideoSizeChanged(int width, int height);

    public abstract void setBufferProgress(int bufferProgress);
}
