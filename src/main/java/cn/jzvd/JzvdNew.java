/*
 * Abstract player view that drives a media interface through a numbered state machine and keeps
 * one process-wide current player. setUp only stores the source and the media interface class.
 * startVideo makes this view current, resetting the previous one, builds the interface by
 * reflection, attaches a new texture view and enters preparing. Player callbacks then move the
 * state: onPrepared sets 4 and starts playback, onInfo promotes to playing or tracks buffering,
 * and onCompletion and onError report to the listener. While the state is 3, 5 or 6, a 300 ms
 * timer posts progress to the UI thread, and positions are saved per course and URL through
 * JZUtils.
 */
package cn.jzvd;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class JzvdNew extends BaseVd {

    public final String TAG = "JzvdNew";

    /**
     * At most one instance is current. setCurrentJzvd resets the previous one before replacing it,
     * and release resets and clears it. Being static, it holds the view until released.
     */
    public static JzvdNew CURRENT_JZVD;
    /**
     * The timer and its task are created together by startProgressTimer and dropped together by
     * cancelProgressTimer. A cancelled Timer cannot be scheduled again, so each start makes a new
     * one.
     */
    protected Timer UPDATE_PROGRESS_TIMER;
    protected ProgressTimerTask mProgressTimerTask;
    //换源后预先跳转到的位置
    public long changeToInAdvance = 0;
    public JZNewEventListener listener;


    public JzvdNew(Context context) {
        super(context);
        init(context);
    }

    public JzvdNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 当前视频重置
     */
    public static void release() {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.reset();
            CURRENT_JZVD = null;
        }
    }

    /**
     * 设置当前播放控制
     * @param jzvd
     */
    public static void setCurrentJzvd(JzvdNew jzvd) {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.reset();
        }
        CURRENT_JZVD = jzvd;
    }

    /**
     * Called from both constructors, so a subclass override runs before that subclass's own field
     * initializers. The subclass layout must contain R.id.surface_container. State starts at -1
     * until setUp moves it to 0.
     */
    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        this.jzvdContext = context;
        textureViewContainer = findViewById(R.id.surface_container);

        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        state = -1;
    }




    public abstract int getLayoutId();

    /**
     *从此处开始包装数据源
     * @param url
     * @param title
     * @param screen
     * @param mediaInterfaceClass
     */
    public void setUp(String url, String title, int screen, Class mediaInterfaceClass) {
        setUp(new JZDataSource(url, title), screen, mediaInterfaceClass);
    }

    /**
     * Does not start playback. onStateNormal runs between the assignments, cancelling the timer
     * and releasing any media interface left from a previous source.
     */
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        this.jzDataSource = jzDataSource;
        this.screen = screen;
        onStateNormal();
        this.mediaInterfaceClass = mediaInterfaceClass;
    }

    public void onStateNormal() {
        state = 0;
        cancelProgressTimer();
        if (mediaInterface != null) {
            mediaInterface.release();
        }
    }

    public void onStatePreparing() {
        state = 1;
        resetProgressAndTime();
    }

    @Override
    public void onStatePreparingPlaying() {
        state = 3;
    }

    /**
     * The static release resets whichever view is current, this one included, and then startVideo
     * builds a fresh media interface for the new source. Because startVideo ends in
     * onStatePreparing, state 2 is replaced by 1 before this method returns.
     */
    public void onStatePreparingChangeUrl() {
        state = 2;
        release();
        startVideo();
    }

    public void changeUrl(JZDataSource jzDataSource, long seekToInAdvance) {
        this.jzDataSource = jzDataSource;
        this.changeToInAdvance = seekToInAdvance;
        onStatePreparingChangeUrl();
    }

    /**
     * State 4 lasts until MEDIA_INFO_VIDEO_RENDERING_START reaches onInfo, which moves it to
     * playing.
     */
    @Override
    public void onPrepared() {
        state = 4;
        mediaInterface.start();
    }

    @Override
    public void onStatePlaying() {
        state = 5;
        startProgressTimer();
    }

    @Override
    public void onStateReadying() {
        state = 6;
        startProgressTimer();
    }

    public void onStatePause() {
        state = 6;
        startProgressTimer();
    }

    @Override
    public void onStateIdle() {
        state = -1;
        cancelProgressTimer();
    }

    public void onStateError() {
        state = 8;
        cancelProgressTimer();
    }

    public void onStateAutoComplete() {
        state = 7;
        cancelProgressTimer();
    }


    @Override
    public void onInfo(int what, int extra) {
        // Only the preparing states 4, 2 and 3 are promoted to playing, so a rendering event while
        // paused, completed or in error is ignored.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {//开始播放了
            if (state == 4
                    || state == 2
                    || state == 3) {
                onStatePlaying();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {//开始缓冲
            // Remembers the state before buffering so that MEDIA_INFO_BUFFERING_END can restore it.
            backUpBufferState = state;
            setState(3);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {//缓冲结束
            // A value of -1 means no buffering start was recorded, so a lone BUFFERING_END changes
            // nothing. setState has no case for 4, so a backed-up 4 leaves the state at 3.
            if (backUpBufferState != -1) {
                setState(backUpBufferState);
                backUpBufferState = -1;
            }
        }
    }

    @Override
    public void onError(int what, int extra) {
        // A what of 38 or -38, or an extra of 38, -38 or -19, is not reported. Any other pair
        // calls listener.error() and leaves the state unchanged.
        if (what != 38 && extra != -38 && what != -38 && extra != 38 && extra != -19) {
            if (listener != null)
                listener.error();
        }
    }

    public void setEventListener(JZNewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion() {
        // Stores 0 as the saved position for this course and URL before reporting. The state check
        // keeps a repeated completion from calling complete twice.
        JZUtils.saveProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl(), 0);
        if (listener != null && state != 7)
            listener.complete();
        onStateAutoComplete();
        System.gc();
    }

    public void reset() {
        // The position is saved only in states 5 and 6. This has to happen before onStateNormal
        // and the release below, because afterwards getCurrentPositionWhenPlaying can only return
        // the stored value.
        if (state == 5 || state == 6) {
            long position = getCurrentPositionWhenPlaying();
            JZUtils.saveProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl(), position);

        }


        onStateNormal();

        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }


        // The container is emptied and the context cleared, but the view can be started again
        // because startVideo adds a new texture view.
        textureViewContainer.removeAllViews();

        jzvdContext = null;

        if (mediaInterface != null) {
            mediaInterface.release();
            mediaInterface = null;
        }

    }

    /**
     * Routes a state number through its handler so that timers and subclass callbacks run. States
     * 4 and -1 have no case and leave everything unchanged.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                onStateNormal();
                break;
            case 1:
                onStatePreparing();
                break;
            case 2:
                onStatePreparingChangeUrl();
                break;
            case 3:
                onStatePreparingPlaying();
                break;
            case 5:
                onStatePlaying();
                break;
            case 6:
                onStatePause();
                break;
            case 7:
                onStateAutoComplete();
                break;
            case 8:
                onStateError();
                break;
        }

    }

    public void startVideoAtPos(long pos) {
        // The stored position is what the subclass reads on its first ready pass, so playback is
        // positioned at pos.
        JZUtils.saveProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl(), pos);
        startVideo();
    }

    /**
     * Order matters. The previous current view is reset first, and the media interface must exist
     * before addTextureView registers it as the surface listener. The interface class needs a
     * public constructor taking BaseVd; if reflection fails the error is only printed and
     * mediaInterface keeps its previous value, which may be null.
     */
    public void startVideo() {
        setCurrentJzvd(this);
        try {
            this.mediaInterface = (JZMediaInterface) mediaInterfaceClass.getConstructor(BaseVd.class).newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        addTextureView();

        onStatePreparing();
    }


    public void addTextureView() {
        // Removing the old texture view first keeps a single surface in the container. The new one
        // is built with the application context and fills the container, centred.
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
        }
        textureView = new JZTextureView(getContext().getApplicationContext());
        textureView.setSurfaceTextureListener(mediaInterface);

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
        textureViewContainer.addView(textureView, layoutParams);
    }


    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (textureView != null) {
            textureView.setVideoSize(width, height);
        }
    }

    /******** 以下更新进度条的操作 ********/
    public Bitmap getVideoShot() {
        // Returns null when there is no texture view or when getBitmap throws any Exception or
        // Error, so callers must handle null.
        Bitmap bitmap = null;
        try {
            if (textureView != null) {
                bitmap = textureView.getBitmap();
            }
        } catch (Exception e) {

        } catch (Error error) {

        }
        return bitmap;
    }


    public void startProgressTimer() {
        // Cancelling first keeps at most one task alive. The task runs immediately and then every
        // 300 ms on the Timer's own background thread.
        cancelProgressTimer();
        UPDATE_PROGRESS_TIMER = new Timer();
        mProgressTimerTask = new ProgressTimerTask();
        UPDATE_PROGRESS_TIMER.schedule(mProgressTimerTask, 0, 300);
    }

    public void cancelProgressTimer() {
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
            mProgressTimerTask = null;
        }
        if (UPDATE_PROGRESS_TIMER != null) {
            UPDATE_PROGRESS_TIMER.cancel();
            UPDATE_PROGRESS_TIMER = null;
        }

    }

    @Override
    public void setBufferProgress(int bufferProgress) {

    }

    public void resetProgressAndTime() {

    }

    /**
     * The live position is read only in states 5, 6 and 3. A live value of 0, or any other state,
     * falls back to the saved position for this course and URL. An exception returns whatever had
     * been read so far.
     */
    public long getCurrentPositionWhenPlaying() {
        long position = 0;

        try {
            if (mediaInterface != null) {
                if (state == 5
                        || state == 6
                        || state == 3) {
                    position = mediaInterface.getCurrentPosition();
                }
            }
            if (position == 0) {
                position = JZUtils.getSavedProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl());
            }
        } catch (Exception e) {
            return position;
        }
        return position;
    }

    /**
     * Returns 0 when there is no media interface or the call throws. Callers replace 0 with 1
     * before dividing.
     */
    public long getDuration() {
        long duration = 0;
        try {
            if (mediaInterface != null) {
                duration = mediaInterface.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return duration;
        }

        return duration;
    }


    /**
     * Does nothing here; subclasses override it to receive each progress tick.
     */
    public void onProgress(int progress, long position, long duration) {

    }

    /**
     * run executes on the timer thread and post moves the update to the UI thread. The state can
     * therefore change between the check and the update.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (state == 5 || state == 6 || state == 3) {
                post(this::updateProgress);
            }

        }

        private void updateProgress() {
            long position = getCurrentPositionWhenPlaying();
            long duration = getDuration();
            // Example: position 45000 and duration 90000 give 45000*100/90000 = 50. A duration of
            // 0 divides by 1 instead.
            int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
            onProgress(progress, position, duration);
        }
    }

}
