/*
 * Concrete player view that adds first-load and buffering overlays and turns base state changes
 * into JZNewEventListener callbacks. Playing events that arrive while the state is 3 go through
 * doInitAction. Its first pass mutes and seeks to the saved position for the course and URL, or
 * pauses at once when none is saved. A pass with isFirstPlay set pauses through firstPauseAction,
 * and a pass after changeUrl seeks to changeToInAdvance. Other playing events go straight to
 * doStatePlaying, which hides the first-load overlay, restores the volume and reports start.
 */
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class JzvdStdNew extends JzvdNew {

    public RelativeLayout rl_content;
    public RelativeLayout rl_first_loading;
    public RelativeLayout rl_video_loading;
    public LoadingText tv_first_loading;
    public LoadingText tv_video_loading;
    /**
     * isFirstPrepare is cleared by the first doInitAction or onStateReadying. isFirstPlay is
     * cleared by firstPauseAction or onStateReadying and set again after a changeUrl seek, so the
     * next pass pauses there. Neither flag is reset by reset or changeUrl.
     */
    private boolean isFirstPlay = true;
    private boolean isFirstPrepare = true;

    public JzvdStdNew(Context context) {
        super(context);
    }

    public JzvdStdNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std_new;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        rl_content = findViewById(R.id.rl_content);
        rl_first_loading = findViewById(R.id.rl_first_loading);
        tv_first_loading = findViewById(R.id.tv_first_loading);
        rl_video_loading = findViewById(R.id.rl_video_loading);
        tv_video_loading = findViewById(R.id.tv_video_loading);

        rl_content.setOnClickListener(view -> {
            if (listener != null)
                listener.clickScreen();
        });
    }

    /**
     * Only replaces the source. Unlike the three-argument setUp, it neither changes the state nor
     * releases the current media interface.
     */
    public void setUp(JZDataSource jzDataSource) {
        this.jzDataSource = jzDataSource;
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        super.setUp(jzDataSource, screen, mediaInterfaceClass);
    }

    @Override
    public void changeUrl(JZDataSource jzDataSource, long seekToInAdvance) {
        // The base call restarts playback for the new source before the buffering overlay is shown
        // and ready(false) is reported.
        super.changeUrl(jzDataSource, seekToInAdvance);
        changeUiToPreparing();
    }

    public void seekTo(long time) {
        if (mediaInterface != null) {
            mediaInterface.seekTo(time);
        }
    }

    public void forcePause() {
        // Unlike pause, this acts in any state except error and completed, marks the state paused
        // even when not playing, and mutes. start later restores the volume because it is below
        // 0.5.
        if (mediaInterface != null && state != 8 && state != 7) {
            onStatePause();
            mediaInterface.pause();
            mediaInterface.setVolume(0f, 0f);

            long position = getCurrentPositionWhenPlaying();
            JZUtils.saveProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl(), position);
        }
    }

    public void pause() {
        if (mediaInterface != null) {
            // Only states 5 and 3 are actually paused, but the position is saved in every state
            // once a media interface exists.
            if (state == 5 || state == 3) {
                mediaInterface.pause();
                onStatePause();
            }
            long position = getCurrentPositionWhenPlaying();
            JZUtils.saveProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl(), position);
        }
    }

    public void start() {
        // Nothing happens while mediaInterface is null, so after setUp alone start has no effect.
        // States 0 and 7 rebuild playback, 6 resumes, 8 and -1 retry, and any other state only
        // restores the volume.
        if (mediaInterface != null) {
            Log.e("JZMediaExo", "start " + state);
            if (state == 0) {
                startVideo();
            } else if (state == 6) {
                mediaInterface.start();
            } else if (state == 7) {
                startVideo();
            } else if (state == 8 || state == -1) {
                mediaInterface.retry();
            }
            if (mediaInterface.getVolume() < 0.5f) {
                mediaInterface.setVolume(1f, 1f);
            }
        }
    }
    @Override
    public void startVideo() {
        super.startVideo();
        // The first-load overlay is shown after the base call has attached the surface and set the
        // state to preparing.
        rl_first_loading.setVisibility(View.VISIBLE);
        tv_first_loading.start();
    }
    public boolean isLoading() {
        // Reports false until init has found both overlays, otherwise true while either one is
        // visible.
        if (rl_video_loading != null && rl_first_loading != null){
            boolean isFirstLoading = rl_first_loading.getVisibility() == View.VISIBLE;
            boolean isVideoLoading = rl_video_loading.getVisibility() == View.VISIBLE;
            return isFirstLoading || isVideoLoading;
        }else{
            return false;
        }
    }
    @Override
    public void onStateReadying() {
        super.onStateReadying();
        // Both overlays are hidden and ready(true) is reported on every call, not only the first.
        if (rl_video_loading != null)
            rl_video_loading.setVisibility(GONE);
        if (rl_first_loading != null)
            rl_first_loading.setVisibility(GONE);

        if (listener != null)
            listener.ready(true);
        // Paused before its first ready, the player skipped doInitAction: it goes to the saved
        // position here and stays paused.
        if (isFirstPrepare) {
            isFirstPrepare = false;
            isFirstPlay = false;
            long position = JZUtils.getSavedProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl());
            if (position != 0)
                mediaInterface.seekTo(position);
        }
    }
    @Override
    public void onStatePlaying() {
        if (state == 3) {//首次加载, 缓冲时均会调用到此处
            doInitAction();
        } else {//非第一次, 已准备完毕, 不需要开始缓冲的直接触发 PLAYING
            doStatePlaying();
        }
        //此处, 真正开始播放
        changeUiToPlaying();
        // ready(true) is reported for every playing event, including those that end paused through
        // doInitAction.
        if (listener != null)
            listener.ready(true);
    }
    //准备或缓冲完毕时调用, 处理首次播放的预进入与换源后的预跳转
    private void doInitAction() {
        //第一次播放
        if (isFirstPrepare) {
            isFirstPrepare = false;
            // Muting makes the seek to the saved position silent. firstPauseAction or
            // doStatePlaying restores the volume later.
            mediaInterface.setVolume(0f, 0f);
            long position = JZUtils.getSavedProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl());
            if (position != 0) {
                mediaInterface.seekTo(position);
            } else {
                firstPauseAction();
            }
        } else if (isFirstPlay) {
            firstPauseAction();
        } else {
            //需要拖动预进入
            if (changeToInAdvance != 0) {
                // Example: after changeUrl(src, 30000) the next state-3 pass mutes, seeks to
                // 30000, clears changeToInAdvance and sets isFirstPlay. The pass after that then
                // calls firstPauseAction and stays paused at state 6.
                mediaInterface.setVolume(0f, 0f);
                mediaInterface.seekTo(changeToInAdvance);
                changeToInAdvance = 0;
                isFirstPlay = true;
            } else {
                doStatePlaying();
            }
        }
    }
    /**
     * mediaplayer lifecycler
     */
    private void doStatePlaying() {
        // The base onStatePlaying sets state 5 and starts the progress timer. A volume below 0.5
        // means an earlier step muted it.
        super.onStatePlaying();
        if (rl_first_loading != null)
            rl_first_loading.setVisibility(GONE);
        if (mediaInterface.getVolume() < 0.5f) {
            mediaInterface.setVolume(1f, 1f);
        }

        if (listener != null)
            listener.start();
    }

    /**
     * Sets state 6 directly instead of calling onStatePause, so no progress timer is started here
     * and pause is reported only by this method. The saved position is sent once through
     * onProgress so the listener shows it while paused.
     */
    private void firstPauseAction() {
        //第一次播放预进入, 在不需要拖动的情况就是 第一次加载完毕Prepared 然后进入此处.
        isFirstPlay = false;
        mediaInterface.pause();
        state = 6;
        if (rl_first_loading != null)
            rl_first_loading.setVisibility(GONE);
        long position = JZUtils.getSavedProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl());
        setProgress(position);
        mediaInterface.setVolume(1f, 1f);

        if (listener != null)
            listener.pause();
    }
    /**
     * mediaplayer lifecycler end
     */
    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        changeUiToPreparing();
    }

    @Override
    public void onStatePreparingPlaying() {
        // Buffering start reaches here through setState(3), so each buffering shows the overlay
        // and reports both ready(false) and loading.
        super.onStatePreparingPlaying();
        changeUiToPreparing();

        if (listener != null)
            listener.loading();
    }




    @Override
    public void onStatePause() {
        super.onStatePause();
        if (listener != null)
            listener.pause();
    }

    @Override
    public void onStateIdle() {
        super.onStateIdle();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        // Hides only the buffering overlay; the first-load overlay is left as it is.
        rl_video_loading.setVisibility(GONE);
        changeUiToError();
    }

    @Override
    public void onCompletion() {
        // Reported before super, which moves the state to 7.
        setProgress(0);
        super.onCompletion();
    }

    private void setProgress(long position) {
        long duration = getDuration();
        // Example: position 30000 with duration 120000 gives 25.
        int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
        onProgress(progress, position, duration);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        if (listener != null) {
            listener.progress(progress,position,duration);
        }
    }
    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        setProgress(0);
    }

    public void clearCachePos() {
        // Stores 0 for the current course and URL, so a first doInitAction pass finds no saved
        // position and pauses at the start.
        if (jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            JZUtils.saveProgress(jzDataSource.courseId, jzDataSource.getCurrentUrl(), 0);
        }
    }





    /**
     * 以下UI显示
     */
    private void changeUiToPlaying() {
        rl_video_loading.setVisibility(GONE);
    }

    private void changeUiToPreparing() {
        // Used for preparing, buffering and changeUrl, and each of these reports ready(false).
        rl_video_loading.setVisibility(VISIBLE);
        tv_video_loading.start();

        if (listener != null)
            listener.ready(false);
    }

    private void changeUiToError() {

        if (listener != null)
            listener.error();
    }

    @Override
    public void reset() {
        // The loading text animations are stopped after the base reset. The overlays remain and
        // are started again by startVideo or changeUiToPreparing.
        super.reset();
        if (tv_video_loading != null)
            tv_video_loading.end();
        if (tv_first_loading != null)
            tv_first_loading.end();
    }
}
