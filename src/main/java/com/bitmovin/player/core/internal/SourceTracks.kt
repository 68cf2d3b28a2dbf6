/*
 * Keeps the player-facing track lists in step with the media engine. Each onTracksChanged rebuilds
 * the lists and the selections from the engine's groups, diffs them by id against the previous
 * values, and emits the matching events. The set methods only change the engine's track selection
 * parameters. The new selection shows up in the next onTracksChanged, which updates the selected
 * properties and emits the Changed events. Removed subtitle ids are remembered so that their
 * groups stay hidden on every later update. The instance registers itself with the engine when it
 * is built and unregisters in release.
 */
package com.bitmovin.player.core.internal

import android.net.Uri
import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.Cue
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.subtitle.DefaultSubtitleTrackController
import com.bitmovin.player.util.support.PlayerUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.Player as EnginePlayer
import com.google.android.exoplayer2.text.Cue as EngineCue

/**
 * The media engine's side-loaded subtitles for the source's subtitle tracks that have a URL.
 */
internal fun subtitleConfigurationsOf(config: SourceConfig): List<MediaItem.SubtitleConfiguration> =
    config.subtitleTracks.filter { it.url != null }.map {
        // Keeps the configured id; mimeTypeOf may give null when no type is configured or derived.
        MediaItem.SubtitleConfiguration.Builder(Uri.parse(it.url)).setId(it.id).setMimeType(mimeTypeOf(it)).build()
    }

/**
 * A configured MIME type takes precedence; only without one is it derived from the URL.
 */
private fun mimeTypeOf(track: SubtitleTrack): String? = track.mimeType ?: PlayerUtils.getSubtitleMimeType(track.url)

/**
 * The tracks and qualities of a source while the player plays it, as the media engine reports
 * them: labelled by the source's LabelingConfig where it has labelers (else as the manifest names
 * them), selected through the engine's track selection parameters, and announced by their
 * SourceEvents and the PlayerEvents of the playback quality. While a subtitle track is selected,
 * the cues the engine shows reach its controller, which emits CueEnter and CueExit.
 */
@Suppress("DEPRECATION")
internal class SourceTracks(
    private val config: SourceConfig,
    private val playbackConfig: PlaybackConfig,
    private val engine: ExoPlayer,
    private val emitEvent: (Event) -> Unit,
    private val emitSourceEvent: (SourceEvent) -> Unit,
) : EnginePlayer.Listener {
    // Ids removed through removeSubtitleTrack; their text groups are filtered out of every later
    // list, even while the engine still offers them.
    private val removedSubtitleIds = mutableSetOf<String>()
    // Each engine cue on screen, mapped to the Cue sent when it entered, so that the same object
    // is sent when it exits.
    private var shownCues = emptyMap<EngineCue, Cue>()

    /**
     * The video qualities within the maximum selectable bitrate.
     */
    var videoQualities = emptyList<VideoQuality>()
        private set
    // The selections below change only in onTracksChanged, from what the engine reports as
    // selected; a set call does not change them directly.
    var videoQuality: VideoQuality? = null
        private set
    var audioTracks = emptyList<AudioTrack>()
        private set
    var audioTrack: AudioTrack? = null
        private set
    var audioQualities = emptyList<AudioQuality>()
        private set
    var audioQuality: AudioQuality? = null
        private set
    var subtitleTracks = emptyList<SubtitleTrack>()
        private set
    var subtitleTrack: SubtitleTrack? = null
        private set

    init {
        // From here until release, every track and cue change of the engine reaches this object.
        engine.addListener(this)
    }

    /**
     * Stops following the engine, when the player stops playing the source.
     */
    fun release() {
        // The selected track's controller is also unbound, so it stops emitting cue events.
        engine.removeListener(this)
        (subtitleTrack?.controller as? DefaultSubtitleTrackController)?.emit = null
    }

    fun setVideoQuality(id: String) {
        // An id outside the allowed list is ignored. The override holds only the matching format,
        // so the engine stops adapting between video qualities.
        if (videoQualities.any { it.id == id }) select(C.TRACK_TYPE_VIDEO) { group -> group.indexOf(id)?.let(::listOf) }
    }

    // Selects every format of the audio group with that id, so the engine can still adapt quality
    // within it; an unknown id changes nothing.
    fun setAudioTrack(id: String) = select(C.TRACK_TYPE_AUDIO) { group ->
        (0 until group.length).toList().takeIf { group.id == id }
    }

    // Only the currently selected audio group is eligible, so a quality of an unselected audio
    // track is never forced.
    fun setAudioQuality(id: String) = select(C.TRACK_TYPE_AUDIO) { group ->
        group.indexOf(id)?.takeIf { group.selectedIndex() != null }?.let(::listOf)
    }

    /**
     * Selects the subtitle track with the given id, or none for null.
     */
    fun setSubtitleTrack(id: String?) {
        // Null clears the text override and leaves text selection to the engine's other
        // parameters.
        if (id == null) {
            engine.trackSelectionParameters =
                engine.trackSelectionParameters.buildUpon().clearOverridesOfType(C.TRACK_TYPE_TEXT).build()
        } else if (subtitleTracks.any { it.id == id }) {
            // Text groups hold their track at index 0, and the override picks that index.
            select(C.TRACK_TYPE_TEXT) { group -> listOf(0).takeIf { group.id == id } }
        }
    }

    /**
     * A selected track is first deselected, then removed.
     */
    fun removeSubtitleTrack(id: String) {
        // Unknown or already removed ids are ignored.
        if (subtitleTracks.none { it.id == id }) return
        if (subtitleTrack?.id == id) setSubtitleTrack(null)
        removedSubtitleIds += id
        // Rerunning onTracksChanged on the engine's current tracks filters the id out at once and
        // emits the Removed and list events without waiting for the engine.
        onTracksChanged(engine.currentTracks)
    }

    /**
     * Overrides the engine's choice for the type with the tracks that tracksOf gives for the first
     * group it gives any for.
     */
    private fun select(type: Int, tracksOf: (Tracks.Group) -> List<Int>?) {
        // Groups are tried in engine order; setOverrideForType replaces any earlier override of
        // that track type.
        for (group in engine.currentTracks.groups.filter { it.type == type }) {
            val tracks = tracksOf(group) ?: continue
            engine.trackSelectionParameters = engine.trackSelectionParameters.buildUpon()
                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, tracks))
                .build()
            return
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        val groups = tracks.groups
        // The audio group with a selected format: its id names the selected audio track, and its
        // formats are the audio qualities.
        val audioGroup = groups.selectedGroup(C.TRACK_TYPE_AUDIO)
        val allVideoQualities = groups.filter { it.type == C.TRACK_TYPE_VIDEO }.flatMap { it.formats() }
            .map(::videoQualityOf)
        // Qualities above the engine's maximum video bitrate are left out of the offered list.
        val maxBitrate = engine.trackSelectionParameters.maxVideoBitrate
        videoQualities = announce(
            videoQualities, allVideoQualities.filter { it.bitrate <= maxBitrate }, { it.id },
            { listOf(SourceEvent.VideoQualityAdded(it)) }, { listOf(SourceEvent.VideoQualityRemoved(it)) },
            SourceEvent::VideoQualitiesChanged,
        )
        // Each audio group is one audio track. The AudioAdded and AudioRemoved events carry the
        // playback time in seconds.
        audioTracks = announce(
            audioTracks, groups.filter { it.type == C.TRACK_TYPE_AUDIO }.map(::audioTrackOf), { it.id },
            { listOf(SourceEvent.AudioTrackAdded(it), SourceEvent.AudioAdded(it, time())) },
            { listOf(SourceEvent.AudioTrackRemoved(it), SourceEvent.AudioRemoved(it, time())) },
            SourceEvent::AudioTracksChanged,
        )
        audioQualities = announce(
            audioQualities, audioGroup?.formats().orEmpty().map(::audioQualityOf), { it.id },
            { listOf(SourceEvent.AudioQualityAdded(it)) }, { listOf(SourceEvent.AudioQualityRemoved(it)) },
            SourceEvent::AudioQualitiesChanged,
        )
        val textGroups = groups.filter { it.type == C.TRACK_TYPE_TEXT && it.id !in removedSubtitleIds }
        // A known track is reused by id, so the same instance, and with it its controller, stays
        // across updates.
        subtitleTracks = announce(
            subtitleTracks, textGroups.map { group -> subtitleTracks.find { it.id == group.id } ?: subtitleTrackOf(group) },
            { it.id },
            { listOf(SourceEvent.SubtitleTrackAdded(it), SourceEvent.SubtitleAdded(it)) },
            { listOf(SourceEvent.SubtitleTrackRemoved(it), SourceEvent.SubtitleRemoved(it)) },
            SourceEvent::SubtitleTracksChanged,
        )

        // The playing quality is looked up among all qualities, so a format above the bitrate cap
        // can still be reported.
        val video = groups.selected(C.TRACK_TYPE_VIDEO)?.let { format -> allVideoQualities.find { it.id == format.id } }
        // VideoQualityChanged needs both sides, while the PlayerEvent also fires when the quality
        // goes to or comes from null.
        videoQuality = changed(videoQuality, video) { old, new ->
            if (old != null && new != null) emitSourceEvent(SourceEvent.VideoQualityChanged(old, new))
            emitEvent(PlayerEvent.VideoPlaybackQualityChanged(old, new))
        }
        // Lists are announced before selections, so listeners see a track's Added event before it
        // is reported as selected.
        audioTrack = changed(audioTrack, audioTracks.find { it.id == audioGroup?.id }) { old, new ->
            emitSourceEvent(SourceEvent.AudioTrackChanged(old, new))
            emitSourceEvent(SourceEvent.AudioChanged(old, new))
        }
        val audio = groups.selected(C.TRACK_TYPE_AUDIO)?.let { format -> audioQualities.find { it.id == format.id } }
        audioQuality = changed(audioQuality, audio) { old, new ->
            emitSourceEvent(SourceEvent.AudioQualityChanged(old, new))
            emitEvent(PlayerEvent.AudioPlaybackQualityChanged(old, new))
        }
        val textGroup = groups.selectedGroup(C.TRACK_TYPE_TEXT)
        // On a change, cue events move from the old track's controller to the new one before the
        // Changed events go out.
        subtitleTrack = changed(subtitleTrack, subtitleTracks.find { it.id == textGroup?.id }) { old, new ->
            (old?.controller as? DefaultSubtitleTrackController)?.emit = null
            (new?.controller as? DefaultSubtitleTrackController)?.emit = emitEvent
            emitSourceEvent(SourceEvent.SubtitleTrackChanged(old, new))
            emitSourceEvent(SourceEvent.SubtitleChanged(old, new))
        }
    }

    /**
     * The cues that leave and enter the engine's list go to the selected track's controller.
     */
    override fun onCues(cues: List<EngineCue>) {
        // A cue still shown keeps its earlier Cue. For example, engine lists [a, b] then [b, c]
        // give an exit for a, an enter for c and nothing for b.
        val shown = cues.associateWith { shownCues[it] ?: cueOf(it) }
        // With no selected track, the shown cues are still tracked, but their events go nowhere.
        val controller = subtitleTrack?.controller
        shownCues.filterKeys { it !in shown }.values.forEach { controller?.cueExit(it) }
        shown.filterKeys { it !in shownCues }.values.forEach { controller?.cueEnter(it) }
        shownCues = shown
    }

    /**
     * Emits the Added events of the items new by id, the Removed events of the items gone, and the
     * list's change event when the ids differ; returns the new list.
     */
    private fun <T> announce(
        old: List<T>,
        new: List<T>,
        id: (T) -> String,
        added: (T) -> List<SourceEvent>,
        removed: (T) -> List<SourceEvent>,
        listChanged: (List<T>, List<T>) -> SourceEvent,
    ): List<T> {
        val oldIds = old.map(id)
        val newIds = new.map(id)
        // Added events go before Removed ones. For example, old ids [a, b] and new ids [b, c] give
        // Added c, Removed a, then the list event.
        new.filter { id(it) !in oldIds }.flatMap(added).forEach(emitSourceEvent)
        old.filter { id(it) !in newIds }.flatMap(removed).forEach(emitSourceEvent)
        // The list event also fires when only the order of ids differs, with no Added or Removed.
        if (oldIds != newIds) emitSourceEvent(listChanged(old, new))
        return new
    }

    private fun <T> changed(old: T?, new: T?, announce: (T?, T?) -> Unit): T? {
        // An equal value fires nothing but still replaces the old one.
        if (old != new) announce(old, new)
        return new
    }

    // Converts engine milliseconds to seconds, so 12500 gives 12.5.
    private fun time() = engine.currentPosition / 1000.0

    private fun videoQualityOf(format: Format): VideoQuality {
        // The engine's negative unset markers become 0, and a missing format id becomes the empty
        // string.
        val quality = VideoQuality(
            format.id.orEmpty(), format.label, format.bitrate.known(), format.codecs,
            format.frameRate.coerceAtLeast(0f), format.width.known(), format.height.known(),
        )
        // A labeler replaces the manifest label entirely.
        val labeler = config.labelingConfig.videoQualityLabeler ?: return quality
        return quality.copy(label = labeler.getVideoQualityLabel(quality))
    }

    private fun audioQualityOf(format: Format): AudioQuality {
        val quality = AudioQuality(format.id.orEmpty(), format.label, format.bitrate.known(), format.codecs)
        val label = config.labelingConfig.audioQualityLabeler?.getAudioQualityLabel(quality) ?: return quality
        return quality.copy(label = label)
    }

    private fun audioTrackOf(group: Tracks.Group): AudioTrack {
        val format = group.getTrackFormat(0)
        // The label and language come from the group's first format, and the id comes from the
        // group.
        val track = AudioTrack(null, format.label, group.id, language = format.language)
        val labeler = config.labelingConfig.audioLabeler ?: return track
        return AudioTrack(null, labeler.getAudioLabel(track), track.id, language = track.language)
    }

    /**
     * A side-loaded track as configured (with its MIME type from its URL when not given), else the
     * manifest's; forced where the config or PlaybackConfig.forcedSubtitleCallback says so.
     */
    private fun subtitleTrackOf(group: Tracks.Group): SubtitleTrack {
        val format = group.getTrackFormat(0)
        val sideLoaded = config.subtitleTracks.find { it.id == group.id }
        // A configured track keeps its own data; only its MIME type is filled in.
        var track = sideLoaded?.copy(mimeType = mimeTypeOf(sideLoaded))
            ?: SubtitleTrack(null, format.sampleMimeType, format.label, group.id, language = format.language)
        // The callback is asked only about tracks not already forced, and it can only turn forcing
        // on.
        if (!track.isForced && playbackConfig.forcedSubtitleCallback?.isForcedSubtitle(track) == true) {
            track = track.copy(isForced = true)
        }
        // The labeler runs last, so it sees the MIME type and forced flag set above.
        config.labelingConfig.subtitleLabeler?.let { track = track.copy(label = it.getSubtitleLabel(track)) }
        return track
    }

    private fun SubtitleTrack.copy(
        mimeType: String? = this.mimeType,
        label: String? = this.label,
        isForced: Boolean = this.isForced,
    ) = SubtitleTrack(url, mimeType, label, id, isDefault, language, isForced, roles)

    private fun cueOf(cue: EngineCue): Cue {
        val text = cue.text.toString()
        // Engine microseconds become seconds, and the text is also passed HTML-escaped.
        return Cue(cue.startTimeUs / 1e6, cue.endTimeUs / 1e6, text, PlayerUtils.escapeHtml(text))
    }

    private fun Int.known() = coerceAtLeast(0)

    private val Tracks.Group.id: String get() = mediaTrackGroup.id

    private fun Tracks.Group.formats() = (0 until length).map(::getTrackFormat)

    private fun Tracks.Group.indexOf(formatId: String) = (0 until length).firstOrNull { getTrackFormat(it).id == formatId }

    private fun Tracks.Group.selectedIndex() = (0 until length).firstOrNull(::isTrackSelected)

    // The first group of the type with a selected format, or null when none is selected.
    private fun List<Tracks.Group>.selectedGroup(type: Int) = firstOrNull { it.type == type && it.selectedIndex() != null }

    // The !! holds because selectedGroup returns only groups that have a selected index.
    private fun List<Tracks.Group>.selected(type: Int): Format? =
        selectedGroup(type)?.let { group -> group.getTrackFormat(group.selectedIndex()!!) }
}
