/*
 * Holds one immutable snapshot of a player's state for casting: status flags, volume, timing,
 * quality data and the selected subtitle and audio tracks. Every property has a default, so
 * @JvmOverloads lets Java callers pass only a leading subset of arguments.
 */
package com.bitmovin.player.casting

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality

/**
 * With no arguments, all flags are false, counters and times are zero, and duration and every
 * quality or track field is null.
 */
internal data class PlayerState @JvmOverloads constructor(
    val isReady: Boolean = false,
    val isPaused: Boolean = false,
    val isPlaying: Boolean = false,
    val isPlayingOrBuffering: Boolean = false,
    val hasEnded: Boolean = false,
    val isMuted: Boolean = false,
    val isStalled: Boolean = false,
    val isLive: Boolean = false,
    val volume: Int = 0,
    val currentTime: Double = 0.0,
    val duration: Double? = null,
    val version: String = "",
    val droppedFrames: Int = 0,
    val totalStalledTime: Double = 0.0,
    val maxTimeShift: Double = 0.0,
    val timeShift: Double = 0.0,
    val downloadedVideoData: VideoQuality? = null,
    val downloadedAudioData: AudioQuality? = null,
    val playbackVideoData: VideoQuality? = null,
    val playbackAudioData: AudioQuality? = null,
    val subtitle: SubtitleTrack? = null,
    val audio: AudioTrack? = null
) {
    /**
     * Kotlin exposes this property on the JVM as getHasEnded(), so this gives callers a hasEnded()
     * method that returns the same value.
     */
    fun hasEnded(): Boolean = hasEnded
}
