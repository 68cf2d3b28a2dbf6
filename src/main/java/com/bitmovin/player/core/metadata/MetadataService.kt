package com.bitmovin.player.core.metadata

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.api.metadata.daterange.DateRangeMetadata
import com.bitmovin.player.api.metadata.emsg.EventMessage
import com.bitmovin.player.util.TimedDataScheduler
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist

/**
 * The timed metadata of the active source: reads HLS EXT-X-DATERANGE tags and DASH EventStream
 * events from the manifest, and emits PlayerEvent.Metadata for each one when playback reaches its
 * time. Times given to it are playback positions in ms.
 */
internal class MetadataService(private val emit: (PlayerEvent.Metadata) -> Unit) {
    private val scheduler = TimedDataScheduler<SourceEvent.MetadataParsed>().apply {
        setListener { _, parsed -> emit(PlayerEvent.Metadata(parsed.metadata, parsed.type)) }
    }

    /**
     * Replaces the schedule with the metadata of a newly read manifest and returns the
     * MetadataParsed events for it.
     */
    fun load(manifest: Any?): List<SourceEvent.MetadataParsed> {
        scheduler.clearSchedule()
        scheduler.reset()
        val timed = when (manifest) {
            is HlsManifest -> dateRanges(manifest.mediaPlaylist)
            is DashManifest -> eventMessages(manifest)
            else -> emptyList()
        }
        return timed.map { (timeUs, entry) ->
            SourceEvent.MetadataParsed(Metadata(listOf(entry), timeUs / 1e6), entry.type)
                .also { scheduler.schedule(timeUs, it) }
        }
    }

    fun advanceTo(positionMs: Long) = scheduler.advanceTo(positionMs * 1000)

    fun pause() = scheduler.pause()

    fun resume() = scheduler.resume()

    /**
     * After a seek, the metadata between the old and the new position is not emitted.
     */
    fun reset() = scheduler.reset()

    /**
     * A date range plays at its START-DATE minus the EXT-X-PROGRAM-DATE-TIME of the first segment;
     * HLS requires that tag in a playlist with date ranges.
     */
    private fun dateRanges(playlist: HlsMediaPlaylist): List<Pair<Long, Metadata.Entry>> {
        if (playlist.startTimeUs == C.TIME_UNSET) return emptyList()
        return playlist.dateRanges.map {
            it.startDateMs * 1000 - playlist.startTimeUs to DateRangeMetadata(
                it.id, it.classLabel, it.startDateMs / 1000.0, it.durationSec, it.plannedDurationSec,
                it.endOnNext, it.clientAttributes,
            )
        }
    }

    /**
     * An event plays at its presentation time from the start of its period.
     */
    private fun eventMessages(manifest: DashManifest): List<Pair<Long, Metadata.Entry>> =
        manifest.periods.flatMap { period ->
            period.eventStreams.flatMap { stream ->
                stream.events.mapIndexed { i, event ->
                    period.startMs * 1000 + stream.presentationTimesUs[i] to EventMessage(
                        event.schemeIdUri, event.value, event.durationMs.takeIf { it != C.TIME_UNSET }, event.id,
                        event.messageData,
                    )
                }
            }
        }
}
