/*
 * Keeps a per-content track state file in step with download updates by posting every
 * read-modify-write job to ioHandler, whose looper runs them one at a time. updateTrackStates
 * either stamps the download's state onto every stored entry or merges freshly built entries in by
 * key, while removeTrackStates drops matching entries or all of them. Track keys come from the
 * download request's MIME type: DASH, HLS and Smooth stream keys are converted by the companion
 * extensions, and MP4 and WebVTT each map to one fixed key. I/O failures are printed and the job
 * ends.
 */
package com.bitmovin.player.offline.service

import android.os.Handler
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineDownloaderFactory
import com.bitmovin.player.offline.getDataFile
import com.bitmovin.player.offline.tracks.BitProgressiveKey
import com.bitmovin.player.offline.tracks.BitThumbnailKey
import com.bitmovin.player.offline.tracks.OfflineKey
import com.bitmovin.player.offline.tracks.TrackState
import com.bitmovin.player.offline.tracks.TrackStateFile
import com.bitmovin.player.offline.tracks.keys.DashEntryType
import com.bitmovin.player.offline.tracks.keys.HlsEntryType
import com.bitmovin.player.offline.tracks.keys.SmoothEntryType
import com.bitmovin.player.util.ManifestType
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.StreamKey
import java.io.IOException

/**
 * ioHandler runs every load and save, so callers never block on disk and jobs for the same file
 * run in posting order instead of overlapping.
 */
internal class DownloadStateHandler(private val ioHandler: Handler) {

    /**
     * When the request yields no keys (unmatched MIME type, or a manifest request with no stream
     * keys), each stored state takes download.state; otherwise one new state per key is merged in.
     */
    fun updateTrackStates(offlineContent: OfflineContent, download: Download) {
        ioHandler.post {
            val trackStates = getTrackStates(download)
            val trackStateFile = TrackStateFile(offlineContent.getDataFile())

            try {
                val oldTrackStates = trackStateFile.load(*OfflineDownloaderFactory.downloaderTypes).toMutableList()
                val resultTrackStates = if (trackStates.isEmpty()) {
                    // onEach changes the loaded states in place and returns the same list, so the
                    // saved list keeps every stored entry.
                    oldTrackStates.onEach { state ->
                        state.updateState(download.state)
                    }
                } else {
                    mergeTrackStates(oldTrackStates, trackStates)
                }
                trackStateFile.save(*resultTrackStates.toTypedArray())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * An empty key list clears the whole file. For example, a DASH download with no stream keys
     * removes all states, while keys [k1] remove only states whose key equals k1.
     */
    fun removeTrackStates(offlineContent: OfflineContent, download: Download) {
        ioHandler.post {
            val trackKeys = getTrackKeys(download)
            val trackStateFile = TrackStateFile(offlineContent.getDataFile())

            try {
                val oldTrackStates = trackStateFile.load(*OfflineDownloaderFactory.downloaderTypes).toMutableList()
                if (trackKeys.isEmpty()) {
                    oldTrackStates.clear()
                } else {
                    oldTrackStates.removeAll { state -> trackKeys.contains(state.key) }
                }
                // The list is saved even when empty, which leaves the file with no states.
                trackStateFile.save(*oldTrackStates.toTypedArray())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Incoming states replace stored ones with an equal key, and new keys are appended. Stored [A,
     * B] merged with [B', C] gives [A, B', C]. storedStates is changed in place and returned.
     */
    private fun mergeTrackStates(storedStates: MutableList<TrackState>, newStates: List<TrackState>): MutableList<TrackState> {
        storedStates.removeAll { state -> newStates.any { state.key == it.key } }
        storedStates.addAll(newStates)
        return storedStates
    }

    companion object {
        /**
         * Each extension wraps a StreamKey's indices plus getTrackIndex's result in a
         * format-specific key; the HLS and Smooth keys leave out periodIndex, while the DASH key
         * keeps it.
         */
        fun StreamKey.toBitRenditionKey(): HlsEntryType {
            val trackType = getTrackIndex(this)
            return HlsEntryType(groupIndex, trackIndex, trackType)
        }

        fun StreamKey.toBitRepresentationKey(): DashEntryType {
            val trackType = getTrackIndex(this)
            return DashEntryType(periodIndex, groupIndex, trackIndex, trackType)
        }

        fun StreamKey.toBitStreamKey(): SmoothEntryType {
            val trackType = getTrackIndex(this)
            return SmoothEntryType(groupIndex, trackIndex, trackType)
        }
    }

    private fun getTrackStates(download: Download): List<TrackState> =
        getTrackKeys(download).map { TrackState(key = it, state = download.state) }

    /**
     * Matching is by exact MIME type equality, so an unlisted type gives an empty list and
     * triggers the empty-key paths above.
     */
    private fun getTrackKeys(download: Download): List<OfflineKey<*>> = when (download.request.mimeType) {
        ManifestType.Dash.mimeType -> download.request.streamKeys.map { it.toBitRepresentationKey() }
        ManifestType.Hls.mimeType -> download.request.streamKeys.map { it.toBitRenditionKey() }
        ManifestType.SmoothStreaming.mimeType -> download.request.streamKeys.map { it.toBitStreamKey() }
        // Progressive MP4 and WebVTT thumbnails get a single fixed key and ignore any stream keys
        // in the request.
        ManifestType.VideoMimeType.Mp4.mimeType -> listOf(BitProgressiveKey())
        ManifestType.TextMimeType.WebVtt.mimeType -> listOf(BitThumbnailKey())
        else -> listOf()
    }
}
