// Stand-in for media3's ExoPlayer implementation: plays the media item with the framework MediaPlayer onto the PlayerView's surface.
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media3.common.MediaItem;

final class ExoPlayerImpl implements ExoPlayer {

    private static final String TAG = "ExoPlayerImpl";

    private final Context context;
    private MediaPlayer mediaPlayer;
    private MediaItem mediaItem;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private boolean released;
    private int state = STATE_IDLE;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    ExoPlayerImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        if (released) {
            return;
        }
        // In this stub a new item drops the MediaPlayer and goes back to STATE_IDLE, so prepare()
        // is needed again; androidx's ExoPlayer keeps a prepared player going and moves to
        // STATE_BUFFERING for the new item.
        releaseMediaPlayer();
        this.mediaItem = mediaItem;
        state = STATE_IDLE;
    }

    @Override
    public void prepare() {
        // With no media item this stub returns and stays in STATE_IDLE, while androidx's ExoPlayer
        // goes to STATE_ENDED when prepared with an empty playlist.
        if (released || mediaItem == null || mediaPlayer != null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            state = STATE_READY;
            if (playWhenReady) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> state = STATE_ENDED);
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "Playback error " + what + "/" + extra + " for " + mediaItem.localConfiguration.uri);
            state = STATE_IDLE;
            return true;
        });
        try {
            player.setDataSource(context, mediaItem.localConfiguration.uri);
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                player.setDisplay(surfaceHolder);
            }
            state = STATE_BUFFERING;
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + mediaItem.localConfiguration.uri, e);
            releaseMediaPlayer();
            state = STATE_IDLE;
        }
    }

    @Override
    public void play() {
        playWhenReady = true;
        if (mediaPlayer != null && state == STATE_READY && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        released = true;
        state = STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && state == STATE_READY && mediaPlayer.isPlaying();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        clearVideoSurfaceView(null);
        if (surfaceView == null || released) {
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        if (mediaPlayer != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceHolder != null && (surfaceView == null || surfaceView.getHolder() == surfaceHolder)) {
            surfaceHolder.removeCallback(surfaceCallback);
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            surfaceHolder = null;
        }
    }
}
