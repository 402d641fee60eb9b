/*
 * Drives Android's MediaPlayer for one BaseVd and turns its events into the view's state callbacks
 * on the main looper. The constructor posts prepare(), which builds a new player, reports
 * buffering and prepares asynchronously. onPrepared starts playback if still wanted, then either
 * seeks to a pending position or reports ready. playWhenReady, changed by start, pause and
 * completion, decides whether readiness is reported as playing or readying. An error saves the
 * reached position and releases the player, so retry() rebuilds it and seeks back.
 */
package cn.jzvd;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * JZMediaInterface on Android's MediaPlayer. It is created on the main thread and reports on it:
 * buffering or seeking → onStatePreparingPlaying, ready → onStatePlaying (when playing is wanted)
 * or onStateReadying (when paused), an error → onError and onStateIdle.
 */
public class JZMediaSystem extends JZMediaInterface implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * prepare runs from this main-looper handler, so the MediaPlayer is created on the main thread
     * and its listener callbacks arrive there too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * True only from onPrepared until the next release; position, duration, start, pause and seek
     * use the player only while it holds.
     */
    private boolean prepared = false;
    private boolean playWhenReady = true;
    /**
     * Kept across players: each prepare applies the last left volume from setVolume to both
     * channels.
     */
    private float volume = 1f;
    /** Position to seek to once prepared again (kept from an error for retry). */
    private long seekOnPrepared = 0;

    public JZMediaSystem(BaseVd jzvd) {
        super(jzvd);
        // Posted, so the view finishes startVideo (state 1) before buffering is reported.
        handler.post(this::prepare);
    }

    private void prepare() {
        release();
        prepared = false;
        playWhenReady = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setVolume(volume, volume);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            // Buffering is reported only after the source is accepted; any exception, including a
            // null source or url, goes to onError while prepared is false, so an earlier saved
            // position stays.
            mediaPlayer.setDataSource(jzvd.jzDataSource.getCurrentUrl().toString());
            jzvd.onStatePreparingPlaying();
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playWhenReady) {
            mediaPlayer.start();
        }
        // With a pending position, readiness waits for onSeekComplete; e.g. an error at 42000 ms,
        // then retry(), seeks to 42000 and stays buffering until that seek ends.
        if (seekOnPrepared > 0) {
            long position = seekOnPrepared;
            seekOnPrepared = 0;
            seekTo(position);
        } else {
            reportReady();
        }
    }

    private void reportReady() {
        if (playWhenReady) {
            jzvd.onStatePlaying();
        } else {
            jzvd.onStateReadying();
        }
    }

    /**
     * Before onPrepared only the wish is recorded; onPrepared then starts the player and reports
     * playing.
     */
    @Override
    public void start() {
        playWhenReady = true;
        if (prepared) {
            mediaPlayer.start();
            jzvd.onStatePlaying();
        }
    }

    /**
     * Reports nothing to the view; before onPrepared the cleared flag makes readiness come out as
     * readying.
     */
    @Override
    public void pause() {
        playWhenReady = false;
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    /**
     * Ignored until prepared; time is in milliseconds, narrowed to int for MediaPlayer.
     */
    @Override
    public void seekTo(long time) {
        if (prepared) {
            jzvd.onStatePreparingPlaying();
            mediaPlayer.seekTo((int) time);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        jzvd.onSeekComplete();
        reportReady();
    }

    /**
     * Also drops pending posts, including the constructor's prepare; the Surface, volume and
     * seekOnPrepared are kept.
     */
    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void retry() {
        prepare();
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        volume = leftVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleared so a seek after the end reports readying, not playing, until start() is called.
        playWhenReady = false;
        jzvd.onCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        jzvd.setBufferProgress(percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // retry() goes on from here.
        if (prepared) {
            seekOnPrepared = mediaPlayer.getCurrentPosition();
        }
        release();
        jzvd.onError(what, extra);
        jzvd.onStateIdle();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Rendering start is not forwarded: readiness is reported by onPrepared and seeks.
        if (what != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            jzvd.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        jzvd.onVideoSizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Attached now if a player exists, otherwise by the next prepare.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
