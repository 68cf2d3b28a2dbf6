// Stand-in for the media engine's player interface (stubs/, see README).
package com.google.android.exoplayer2;

import android.view.Surface;
import android.view.SurfaceHolder;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import java.util.List;

/** Playback of one media item. Times are in ms. */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Receives the player's changes on its looper. */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {}

        default void onIsPlayingChanged(boolean isPlaying) {}

        default void onPlayerError(PlaybackException error) {}

        /** The manifest was read: duration, live state and the manifest are known. */
        default void onTimelineChanged() {}

        /** A seek has landed; the position is the new one. */
        default void onSeekProcessed() {}

        default void onVideoSizeChanged(VideoSize videoSize) {}

        default void onRenderedFirstFrame() {}

        /** The track groups or the selection among them changed. */
        default void onTracksChanged(Tracks tracks) {}

        /** The cues shown now, as the position enters or leaves them (empty when none shows). */
        default void onCues(List<Cue> cues) {}
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setMediaItem(MediaItem mediaItem);

    void prepare();

    void play();

    void pause();

    boolean getPlayWhenReady();

    /** Stops loading and playing; the media item stays set and prepare() starts over. */
    void stop();

    void release();

    void seekTo(long positionMs);

    long getCurrentPosition();

    /** The duration, or C.TIME_UNSET while unknown and for live media. */
    long getDuration();

    /** The end of the media buffered ahead of the position. */
    long getBufferedPosition();

    int getPlaybackState();

    boolean isPlaying();

    boolean isCurrentMediaItemLive();

    /** How far the position is behind the live edge, or C.TIME_UNSET for VOD. */
    long getCurrentLiveOffset();

    void setPlaybackSpeed(float speed);

    /** 0 (silent) to 1 (full). */
    void setVolume(float volume);

    void setVideoSurface(Surface surface);

    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder);

    /** The manifest read for the media item: DashManifest, HlsManifest, SsManifest, or null. */
    Object getCurrentManifest();

    /** The track groups of the loaded media with the selected tracks, or Tracks.EMPTY. */
    Tracks getCurrentTracks();

    TrackSelectionParameters getTrackSelectionParameters();

    /** The selection follows the new parameters at once, and onTracksChanged reports it. */
    void setTrackSelectionParameters(TrackSelectionParameters parameters);
}
