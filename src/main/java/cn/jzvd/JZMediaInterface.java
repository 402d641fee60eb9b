package cn.jzvd;

import android.view.TextureView;

/**
 * A player engine driven by a BaseVd; it reports back through the view's callbacks. Subclasses
 * need a public constructor taking the BaseVd (JzvdNew creates them by reflection).
 */
public abstract class JZMediaInterface implements TextureView.SurfaceTextureListener {

    public BaseVd jzvd;

    public JZMediaInterface(BaseVd jzvd) {
        this.jzvd = jzvd;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void release();

    public abstract void seekTo(long time);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract float getVolume();

    /** Prepares the current source again, from the position reached. */
    public abstract void retry();
}
