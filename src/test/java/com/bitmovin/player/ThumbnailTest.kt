/*
 * Each test serves sources from a local TestServer and loads them through load, which creates one
 * player per source, records its warnings and counts its Loaded events. The tests then poll
 * getThumbnail until parsing has finished and compare whole Thumbnail values. Those values include
 * the absolute image URI, resolved against the track or playlist URL. tearDown destroys every
 * player made.
 */
package com.bitmovin.player

import android.net.Uri
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.TweaksConfig
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.thumbnail.ThumbnailTrack
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.test.Media
import com.bitmovin.player.test.TestServer
import com.bitmovin.player.test.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Thumbnails of a source: a WebVTT thumbnail track, HLS image media playlists, and the warnings
 * of their failures. The display under Robolectric is 320x470.
 */
@RunWith(RobolectricTestRunner::class)
class ThumbnailTest {
    private val server = TestServer()
    /**
     * Every player is kept so tearDown can destroy each one.
     */
    private val players = mutableListOf<Player>()
    /**
     * Shared by all players in a test, so warnings from several loads add up in one list.
     */
    private val warnings = mutableListOf<SourceEvent.Warning>()
    private var loaded = 0

    @After
    fun tearDown() {
        players.forEach { it.destroy() }
        server.close()
    }

    /**
     * A new player per call lets a test load sources side by side; the source is returned straight
     * after load, so callers poll for thumbnails.
     */
    private fun load(config: SourceConfig, playerConfig: PlayerConfig = PlayerConfig()): Source {
        val player = Player.create(RuntimeEnvironment.getApplication(), playerConfig).also { players.add(it) }
        player.on(SourceEvent.Warning::class) { warnings.add(it) }
        player.on(SourceEvent.Loaded::class) { loaded++ }
        player.load(config)
        return player.source!!
    }

    /**
     * Serves a 10-second MP4 and points its thumbnail track at the given path, which need not be
     * served; the missing-track test depends on that.
     */
    private fun mp4WithTrack(track: String) = SourceConfig(server.put("/video.mp4", Media.mp4(10)), SourceType.Progressive)
        .apply { thumbnailTrack = ThumbnailTrack(server.url(track)) }

    /** A master playlist with the test media's variants and the given image streams (resolution to URI). */
    private fun hlsWithImages(vararg images: Pair<String, String>, live: Boolean = false): SourceConfig {
        // Both variant playlists get four 10-second segments; live=true leaves out the end list,
        // so they look like live streams.
        listOf("low", "high").forEach { server.put("/hls/$it.m3u8", Media.hlsMedia(10.0, 10.0, 10.0, 10.0, endList = !live)) }
        // One EXT-X-IMAGE-STREAM-INF line per pair, with the URI relative to the master under
        // /hls.
        val imageStreams = images.joinToString("\n") { (resolution, uri) ->
            "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=20000,RESOLUTION=$resolution,CODECS=\"jpeg\",URI=\"$uri\""
        }
        return SourceConfig(server.put("/hls/master.m3u8", Media.hlsMaster() + "\n" + imageStreams), SourceType.Hls)
    }

    /**
     * Each segment is one 20-second image, so imagePlaylist("a.jpg") gives a VOD playlist with one
     * EXTINF 20.0 entry and an end list; a segment string may carry extra tag lines before its
     * URI, as the tiles test uses.
     */
    private fun imagePlaylist(vararg segments: String, header: String = "#EXTM3U", type: String = "VOD") =
        "$header\n#EXT-X-TARGETDURATION:20\n#EXT-X-PLAYLIST-TYPE:$type\n" +
            segments.joinToString("") { "#EXTINF:20.0,\n$it\n" } + "#EXT-X-ENDLIST\n"

    /**
     * The expected Thumbnail for HLS images, whose text field is the absolute URI string.
     */
    private fun thumbnail(start: Double, end: Double, x: Int, y: Int, w: Int, h: Int, path: String) =
        Uri.parse(server.url(path)).let { Thumbnail(start, end, x, y, w, h, it, it.toString()) }

    @Test
    fun webvttTrackGivesTheSpriteRegionCoveringATime() {
        server.put("/thumbs/track.vtt", "WEBVTT\n\n00:00.000 --> 00:05.000\nsprite.jpg#xywh=0,0,160,90\n\n" +
            "00:05.000 --> 00:10.000\nsprite.jpg#xywh=160,0,160,90\n")
        val source = load(mp4WithTrack("/thumbs/track.vtt"))
        // Polls until the track has been fetched and parsed.
        waitUntil { source.getThumbnail(1.0) != null }

        val sprite = Uri.parse(server.url("/thumbs/sprite.jpg"))
        // Cue times become seconds and the xywh fragment becomes the region; the image URI
        // resolves under /thumbs, while the text keeps the raw cue line.
        val first = Thumbnail(0.0, 5.0, 0, 0, 160, 90, sprite, "sprite.jpg#xywh=0,0,160,90")
        assertEquals(first, source.getThumbnail(2.0))
        // 5.0 ends the first cue and starts the second; the first is expected, so a boundary time
        // maps to the earlier cue.
        assertEquals(first, source.getThumbnail(5.0))
        assertEquals(Thumbnail(5.0, 10.0, 160, 0, 160, 90, sprite, "sprite.jpg#xywh=160,0,160,90"), source.getThumbnail(10.0))
        // Past the end of the last cue there is no thumbnail.
        assertNull(source.getThumbnail(10.5))
    }

    @Test
    fun hlsImageStreamNearestTheDisplayGivesTheTileOfATime() {
        server.put("/hls/big.m3u8", imagePlaylist("big0.jpg", "big1.jpg"))
        // Each image is a 2x2 grid of 320x180 tiles, each covering 5 seconds.
        val tiles = "#EXT-X-TILES:RESOLUTION=320x180,LAYOUT=2x2,DURATION=5.0\ntiles"
        server.put("/hls/images/tiles.m3u8", imagePlaylist("${tiles}0.jpg", "${tiles}1.jpg"))
        // Against the 320x470 display, the 320x180 stream is expected to be chosen over the
        // 1920x1080 one.
        val source = load(hlsWithImages("1920x1080" to "big.m3u8", "320x180" to "images/tiles.m3u8"))
        waitUntil { source.getThumbnail(0.0) != null }

        // At 32 s the second image, tiles1.jpg, covers 20 to 40 s; its tiles run 20-25 at (0,0),
        // 25-30 at (320,0), 30-35 at (0,180), so the third tile is expected.
        assertEquals(thumbnail(30.0, 35.0, 0, 180, 320, 180, "/hls/images/tiles1.jpg"), source.getThumbnail(32.0))
    }

    @Test
    fun imagePlaylistWithoutHeaderOrOfTypeEventGivesAWarningAndNoThumbnails() {
        server.put("/hls/noheader.m3u8", imagePlaylist("a.jpg", header = "#EXT-X-VERSION:3"))
        server.put("/hls/event.m3u8", imagePlaylist("b.jpg", type = "EVENT"))
        server.put("/hls/good.m3u8", imagePlaylist("c.jpg"))
        // The two broken streams are closer to the display size, yet the 1920x1080 stream is still
        // expected to be used.
        val source = load(hlsWithImages("320x180" to "noheader.m3u8", "640x360" to "event.m3u8", "1920x1080" to "good.m3u8"))
        waitUntil { source.getThumbnail(0.0) != null }

        // A playlist without tiles gives the whole image at its stream resolution for the full
        // 20-second segment.
        assertEquals(thumbnail(0.0, 20.0, 0, 0, 1920, 1080, "/hls/c.jpg"), source.getThumbnail(5.0))
        // Exactly two parsing warnings are expected, one for the missing header and one for the
        // EVENT type.
        assertEquals(listOf(SourceWarningCode.ThumbnailParsingFailed, SourceWarningCode.ThumbnailParsingFailed), warnings.map { it.code })
    }

    @Test
    fun webvttTrackThatFailsToLoadOrParseGivesItsWarning() {
        val missing = load(mp4WithTrack("/missing.vtt"))
        // Polls until the failed fetch has produced its warning.
        waitUntil { warnings.isNotEmpty() }
        assertEquals(SourceWarningCode.ThumbnailLoadingFailed, warnings.single().code)
        assertNull(missing.getThumbnail(1.0))

        // This body has no WEBVTT header line and no xywh fragment.
        server.put("/bad.vtt", "00:00.000 --> 00:05.000\nsprite.jpg\n")
        load(mp4WithTrack("/bad.vtt"))
        // Warnings are shared across players, so the second failure makes the list size two.
        waitUntil { warnings.size == 2 }
        assertEquals(SourceWarningCode.ThumbnailParsingFailed, warnings.last().code)
    }

    @Test
    fun liveImageStreamsLoadOnlyWithTheTweak() {
        // Drops the playlist type line so the image playlist itself is not marked VOD.
        server.put("/hls/live.m3u8", imagePlaylist("a.jpg").replace("#EXT-X-PLAYLIST-TYPE:VOD\n", ""))
        val plain = load(hlsWithImages("320x180" to "live.m3u8", live = true))
        // Waits until the first source is loaded, so it has had its chance to request the image
        // playlist before the count below.
        waitUntil { loaded == 1 }
        val tweaked = load(
            hlsWithImages("320x180" to "live.m3u8", live = true),
            PlayerConfig(tweaksConfig = TweaksConfig(enableImageMediaPlaylistThumbnailParsingForLive = true)),
        )
        waitUntil { tweaked.getThumbnail(1.0) != null }

        assertNull(plain.getThumbnail(1.0))
        // One request in total means only the tweaked player fetched the live image playlist.
        assertEquals(1, server.requests.count { it.path == "/hls/live.m3u8" })
    }
}
