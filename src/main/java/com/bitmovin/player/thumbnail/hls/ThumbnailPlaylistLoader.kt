/*
 * Downloads the HLS thumbnail playlists listed by a ThumbnailSource and parses each one into a
 * ThumbnailTrack.Entry. loadTrack resolves each stream URI against the source's base directory and
 * awaits the downloads. It pairs each result back with its stream info by position and hands the
 * bytes to parsePlaylist. Download and parse failures are reported to the DeficiencyService as
 * warnings and the stream is dropped, so the returned list can be shorter than streamInfos, or
 * empty.
 */
package com.bitmovin.player.thumbnail.hls

import android.net.Uri
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.core.deficiency.DeficiencyService
import com.bitmovin.player.thumbnail.FetchResult
import com.bitmovin.player.thumbnail.ManifestLoader
import com.bitmovin.player.thumbnail.ThumbnailTrack
import com.bitmovin.player.core.thumbnail.source.ThumbnailSource
import com.bitmovin.player.util.Resolution
import com.bitmovin.player.util.ScopeFactory
import com.bitmovin.player.util.toUri
import com.google.android.exoplayer2.util.ParsableByteArray
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal class ThumbnailPlaylistLoader(
    private val scopeProvider: ScopeFactory,
    private val loader: ManifestLoader,
    private val deficiencyService: DeficiencyService,
) {

    suspend fun loadTrack(source: ThumbnailSource): List<ThumbnailTrack.Entry> {
        return withContext(scopeProvider.dispatchers.ioDispatcher) {
            source
                .let { thumbnailSource ->
                    val baseUri = PlaylistUtils.getDirectory(thumbnailSource.baseUri.toUri())

                    thumbnailSource.streamInfos
                        .map { info ->
                            PlaylistUtils.resolveUri(info.uri.toUri(), baseUri)
                                .let { downloadPlaylist(it) }
                        }
                        .awaitAll()
                        .zip(thumbnailSource.streamInfos)
                        .mapNotNull { (bytes, info) ->
                            bytes?.let {
                                // Segment URIs inside the playlist are resolved against the
                                // directory of the stream URI, which is itself resolved against
                                // the source's base directory.
                                val entryUri = PlaylistUtils.getDirectory(info.uri.toUri())
                                val fileLocation = PlaylistUtils.resolveUri(entryUri, baseUri)

                                when (val result = parsePlaylist(fileLocation, info.resolution, bytes)) {
                                    is ParseResult.ParseSuccess -> ThumbnailTrack.Entry(result.thumbnails, info.resolution)
                                    is ParseResult.ParseFailure -> {
                                        deficiencyService.report(result.warning)
                                        null
                                    }
                                }
                            }
                        }
                }
        }
    }

    /**
     * Yields the body on success; on failure it reports the fetch warning and yields null, which
     * loadTrack skips.
     */
    private suspend fun downloadPlaylist(uri: Uri): Deferred<ByteArray?> = withContext(scopeProvider.dispatchers.ioDispatcher) {
        async {
            loader.load(uri.toString())
                .let {
                    when (it) {
                        is FetchResult.FetchSuccess -> it.bytes
                        is FetchResult.FetchFailure -> {
                            deficiencyService.report(it.warning)
                            null
                        }
                    }
                }
        }
    }

    /**
     * The first line, after its leading whitespace is trimmed, must start with #EXTM3U or the
     * whole playlist fails. A tile or duration line that cannot be parsed throws, and that
     * exception is not caught here.
     */
    private suspend fun parsePlaylist(uri: Uri, resolution: Resolution, bytes: ByteArray): ParseResult =
        withContext(scopeProvider.dispatchers.defaultDispatcher) {
            val input = ParsableByteArray()
            input.reset(bytes)

            val headerLine = input.readLine()?.trimStart()
            if (headerLine != null && headerLine.startsWith(PlaylistUtils.HLS_PLAYLIST_HEADER)) {
                // Start time of the next segment, which is the sum of the preceding EXTINF
                // durations, so EXTINF 10 followed by EXTINF 10 gives starts 0 and 10.
                var timeOffset = 0.0
                // Collects the tag values that apply to the next segment URI line
                var segmentInfo = SegmentInfo()

                val segments = mutableListOf<Segment>()

                while (true) {
                    val line = input.readLine()?.trim() ?: break
                    if (line.isBlank()) {
                        continue
                    }

                    // A non-VOD type ends parsing at once with a failure, even when segments were
                    // already collected.
                    if (line.startsWith(PlaylistUtils.TAG_PLAYLIST_TYPE)) {
                        val playlistType = PlaylistUtils.parsePlaylistType(line)
                        if (playlistType != PlaylistUtils.VOD_PLAYLIST) {
                            return@withContext ParseResult.ParseFailure(
                                SourceEvent.Warning(SourceWarningCode.ThumbnailParsingFailed, "Only VOD playlist type is supported."),
                            )
                        } else {
                            continue
                        }
                    }

                    if (line.startsWith(PlaylistUtils.TAG_GAP)) {
                        segmentInfo.gap = true
                    } else if (line.startsWith(PlaylistUtils.TAG_INF)) {
                        segmentInfo.duration = PlaylistUtils.parseDuration(line)
                    } else if (line.startsWith(PlaylistUtils.TAG_TILES)) {
                        segmentInfo.tileInfo = PlaylistUtils.parseTileInfo(line)
                    } else if (!line.startsWith("#")) {
                        // Any line not starting with # is a segment URI and closes its segment,
                        // taking every gap, EXTINF and tile tag seen since the previous URI.
                        segments.add(
                            Segment(
                                timeOffset,
                                segmentInfo.duration,
                                segmentInfo.tileInfo,
                                line,
                                segmentInfo.gap,
                            ),
                        )
                        timeOffset += segmentInfo.duration
                        // Resetting keeps a gap or tile tag from carrying over into the next
                        // segment.
                        segmentInfo = SegmentInfo()
                    } else if (line.startsWith(PlaylistUtils.TAG_END_LIST)) {
                        // ENDLIST stops reading, and other # lines are ignored. Running out of
                        // input without ENDLIST still keeps the collected segments.
                        break
                    }
                }

                // Each segment expands into its thumbnails in playlist order, with relative image
                // URIs resolved against the playlist directory.
                segments
                    .flatMap { segment -> PlaylistUtils.getThumbnails(segment, resolution, uri) }
                    .let { ParseResult.ParseSuccess(it) }
            } else {
                ParseResult.ParseFailure(
                    SourceEvent.Warning(SourceWarningCode.ThumbnailParsingFailed, "Missing playlist header."),
                )
            }
        }
}
