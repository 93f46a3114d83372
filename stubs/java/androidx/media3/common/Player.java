// Stand-in for media3's Player: the playback controls a PlayerView is given.
package androidx.media3.common;

import android.view.SurfaceView;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void setMediaItem(MediaItem mediaItem);

    void prepare();

    void play();

    void release();

    boolean isPlaying();

    int getPlaybackState();

    MediaItem getCurrentMediaItem();

    void setVideoSurfaceView(SurfaceView surfaceView);

    void clearVideoSurfaceView(SurfaceView surfaceView);
}
