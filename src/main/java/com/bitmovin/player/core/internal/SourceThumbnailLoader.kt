/*
 * Runs one thumbnail load at a time on a main-thread coroutine scope, switches to the IO
 * dispatcher for the WebVTT download, and stores the result on the source. load cancels the
 * previous scope before it creates a new one, so only the latest load can set source.thumbnails or
 * report warnings. The image-stream path parses the master playlist's image-stream tags, passes
 * them to the playlist loader, and picks the loaded track nearest the display resolution.
 */
package com.bitmovin.player.core.internal

import android.content.Context
import com.bitmovin.player.api.TweaksConfig
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.core.deficiency.DeficiencyService
import com.bitmovin.player.core.thumbnail.source.ThumbnailSource
import com.bitmovin.player.offline.thumbnail.WebvttThumbnailParser
import com.bitmovin.player.thumbnail.ManifestLoader
import com.bitmovin.player.thumbnail.ThumbnailLookup
import com.bitmovin.player.thumbnail.ThumbnailTrack
import com.bitmovin.player.thumbnail.hls.MissingAttributeException
import com.bitmovin.player.thumbnail.hls.ThumbnailPlaylistLoader
import com.bitmovin.player.thumbnail.hls.attributes
import com.bitmovin.player.thumbnail.hls.clean
import com.bitmovin.player.thumbnail.hls.resolution
import com.bitmovin.player.util.CoroutineScopeProvider
import com.bitmovin.player.util.DisplayInfoProvider
import com.bitmovin.player.util.ResolutionProvider
import com.bitmovin.player.util.ScopeFactory
import com.bitmovin.player.util.toUri
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.ParsingLoadable
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Master playlist tags are matched by this prefix before their attribute list is parsed.
 */
private const val IMAGE_STREAM_TAG = "#EXT-X-IMAGE-STREAM-INF:"

/**
 * Loads the thumbnails of a loaded source off the main thread and hands them to the source: its
 * WebVTT thumbnail track (SourceConfig.thumbnailTrack), else the HLS image stream of its master
 * playlist nearest the display's resolution (for live only with
 * TweaksConfig.enableImageMediaPlaylistThumbnailParsingForLive). Failures become
 * SourceEvent.Warning.
 */
internal class SourceThumbnailLoader(
    context: Context,
    private val dataSource: HttpDataSource,
    private val tweaksConfig: TweaksConfig,
) {
    private val scopeFactory: ScopeFactory = CoroutineScopeProvider()
    private val resolutionProvider: ResolutionProvider = DisplayInfoProvider(context)
    /**
     * The scope of the running load, or null when no load runs; each load replaces it and cancel
     * clears it.
     */
    private var scope: CoroutineScope? = null

    /**
     * Starts loading the thumbnails of source, whose engine manifest is manifest, dropping a load
     * still running; emit gets its warnings on the main thread.
     */
    fun load(source: DefaultSource, manifest: Any?, isLive: Boolean, emit: (SourceEvent.Warning) -> Unit) {
        // Cancelling first drops any earlier load, so a late result from it cannot overwrite the
        // thumbnails set here.
        cancel()
        // The source reports no thumbnails until the new load ends, and none afterwards if no
        // branch applies or the load fails.
        source.thumbnails = null
        // The scope is stored before the launch so that a later cancel or load reaches it.
        val scope = scopeFactory.createMainScope("Thumbnails").also { scope = it }
        val deficiencyService = DeficiencyService(scope, emit)
        val trackUrl = source.config.thumbnailTrack?.url
        scope.launch {
            // A configured thumbnail track takes precedence, and with one the HLS image streams
            // are never read.
            source.thumbnails = when {
                trackUrl != null -> loadWebvtt(trackUrl, deficiencyService)
                manifest is HlsManifest && (!isLive || tweaksConfig.enableImageMediaPlaylistThumbnailParsingForLive) ->
                    loadImageStreams(manifest, deficiencyService)
                else -> null
            }
        }
    }

    /**
     * Stops a running load; its thumbnails and warnings are dropped.
     */
    fun cancel() {
        scope?.cancel()
        scope = null
    }

    private suspend fun loadWebvtt(url: String, deficiencyService: DeficiencyService): ThumbnailTrack? =
        withContext(scopeFactory.dispatchers.ioDispatcher) {
            try {
                // ParsingLoadable.load downloads and parses in one blocking call, which is why
                // this runs on the IO dispatcher.
                ThumbnailTrack.Webvtt(ParsingLoadable.load(dataSource, WebvttThumbnailParser(), url.toUri()))
            } catch (e: IOException) {
                // ParserException extends IOException, so it is told apart here: a file that
                // cannot be parsed is a parsing failure, and any other IO error is a loading
                // failure.
                val code = if (e is ParserException) {
                    SourceWarningCode.ThumbnailParsingFailed
                } else {
                    SourceWarningCode.ThumbnailLoadingFailed
                }
                deficiencyService.report(SourceEvent.Warning(code, "Thumbnail track $url: ${e.message}"))
                null
            }
        }

    private suspend fun loadImageStreams(manifest: HlsManifest, deficiencyService: DeficiencyService): ThumbnailTrack? {
        // Image streams live only in a master playlist; without one there are no thumbnails and no
        // warning.
        val master = manifest.masterPlaylist ?: return null
        val tracks = try {
            // A tag without URI or RESOLUTION throws MissingAttributeException rather than being
            // skipped.
            val streamInfos = master.tags.filter { it.startsWith(IMAGE_STREAM_TAG) }.map {
                val attributes = attributes(clean(it))
                ThumbnailSource.StreamInfo(
                    attributes["URI"] ?: throw MissingAttributeException("URI"),
                    resolution(attributes["RESOLUTION"] ?: throw MissingAttributeException("RESOLUTION")),
                )
            }
            // A playlist with no image-stream tags gives no thumbnails and no warning.
            if (streamInfos.isEmpty()) return null
            ThumbnailPlaylistLoader(scopeFactory, ManifestLoader(dataSource), deficiencyService)
                .loadTrack(ThumbnailSource(master.baseUri, streamInfos))
        } catch (e: IllegalArgumentException) {
            // Any IllegalArgumentException from parsing or loading becomes a single
            // ThumbnailParsingFailed warning.
            deficiencyService.report(SourceEvent.Warning(SourceWarningCode.ThumbnailParsingFailed, "Image stream: ${e.message}"))
            return null
        }
        // The display resolution is read only here, at the end of the load.
        return ThumbnailLookup.findNearestTrack(tracks, resolutionProvider.getResolution())
    }
}
