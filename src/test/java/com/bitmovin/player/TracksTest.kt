/*
 * Tests that check the track and quality lists of sources, their labels, selection and change
 * events for DASH, HLS, side-loaded WebVTT and a playlist. create registers every player it makes,
 * so tearDown can destroy each one and all events of all players land in one shared list. all<T>()
 * filters that list by event type, and most assertions compare those lists with exact values. load
 * returns once any Ready is in the list, so a later load in the same test returns at once unless
 * the list was cleared.
 */
@file:Suppress("DEPRECATION")

package com.bitmovin.player

import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.AdaptationConfig
import com.bitmovin.player.api.media.LabelingConfig
import com.bitmovin.player.api.media.audio.AudioLabeler
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.media.video.quality.VideoQualityLabeler
import com.bitmovin.player.api.playlist.PlaylistConfig
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.test.Media
import com.bitmovin.player.test.TestServer
import com.bitmovin.player.test.advance
import com.bitmovin.player.test.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TracksTest {
    private val server = TestServer()
    private val events = mutableListOf<Event>()
    private val players = mutableListOf<Player>()
    /**
     * Declared after events and players because create adds to both; Kotlin initialises properties
     * in order, so declaring it earlier would reach uninitialised lists.
     */
    private val player = create()

    @After
    fun tearDown() {
        players.forEach { it.destroy() }
        server.close()
    }

    /**
     * Every player made here is registered for teardown and records all its events in the shared
     * list.
     */
    private fun create(config: PlayerConfig = PlayerConfig()) =
        Player.create(RuntimeEnvironment.getApplication(), config).also { players += it; it.on(Event::class) { e -> events.add(e) } }

    /**
     * reified keeps the event type at runtime so filterIsInstance can check it.
     */
    private inline fun <reified T : Event> all() = events.filterIsInstance<T>()

    private fun load(config: SourceConfig, player: Player = this.player) {
        player.load(config)
        // Any Ready in the shared list ends the wait, whichever player sent it.
        waitUntil { all<PlayerEvent.Ready>().isNotEmpty() }
    }

    /**
     * Serves the MPD at /a.mpd and adds the given side-loaded subtitle tracks to the config.
     */
    private fun dash(vararg subtitles: SubtitleTrack) = SourceConfig(server.put("/a.mpd", mpd()), SourceType.Dash).apply {
        subtitleTracks = subtitles.toList()
    }

    /** Two video representations (from Media.mpd), two audio languages and a text track. */
    private fun mpd() = Media.mpd(
        10,
        extra = """
            <AdaptationSet id="2" contentType="audio" lang="en" mimeType="audio/mp4"><Label>English</Label>
              <Representation id="a1" bandwidth="64000" codecs="mp4a.40.2"/>
              <Representation id="a2" bandwidth="128000" codecs="mp4a.40.2"/>
            </AdaptationSet>
            <AdaptationSet id="3" contentType="audio" lang="de" mimeType="audio/mp4"><Label>Deutsch</Label>
              <Representation id="a3" bandwidth="96000" codecs="mp4a.40.5"/>
            </AdaptationSet>
            <AdaptationSet id="4" contentType="text" lang="en" mimeType="text/vtt"><Label>Captions</Label>
              <Representation id="t1" bandwidth="256"/>
            </AdaptationSet>""",
    )

    /**
     * Two audio renditions share group aac, one subtitle rendition is in group subs, and two
     * variants refer to both groups.
     */
    private fun hlsMaster() = """#EXTM3U
        #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aac",NAME="English",LANGUAGE="en",URI="en.m3u8"
        #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aac",NAME="French",LANGUAGE="fr",URI="fr.m3u8"
        #EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="German",LANGUAGE="de",URI="de.m3u8"
        #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS="avc1.4d401e,mp4a.40.2",AUDIO="aac",SUBTITLES="subs"
        low.m3u8
        #EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720,CODECS="avc1.4d401f,mp4a.40.2",AUDIO="aac",SUBTITLES="subs"
        high.m3u8
        """.trimIndent()

    @Test
    fun theTracksAndQualitiesOfADashManifestShowWithTheManifestsLabels() {
        load(dash())
        val source = player.source!!
        // The 800 kb/s 640x360 and 2.4 Mb/s 1280x720 representations, each as the SDK is expected
        // to report it.
        val low = VideoQuality("v1", null, 800_000, "avc1.4d401e", 25f, 640, 360)
        val high = VideoQuality("v2", null, 2_400_000, "avc1.4d401f", 25f, 1280, 720)
        assertEquals(listOf(low, high), source.availableVideoQualities)
        // The top quality is expected to be selected and playing at start.
        assertEquals(high, player.videoQuality)
        assertEquals(high, player.playbackVideoData)
        // Audio track ids are the AdaptationSet ids and the labels come from the manifest's Label
        // elements.
        assertEquals(listOf("2" to "English", "3" to "Deutsch"), player.availableAudio.map { it.id to it.label })
        assertEquals("en", source.selectedAudioTrack?.language)
        // Only the qualities of the selected English set are listed, and the higher 128 kb/s one
        // is in use.
        assertEquals(listOf("a1", "a2"), player.availableAudioQualities.map { it.id })
        assertEquals(128_000, player.audioQuality.bitrate)
        val captions = source.availableSubtitleTracks.single()
        assertEquals(listOf("Captions", "en", "text/vtt"), listOf(captions.label, captions.language, captions.mimeType))
        assertNull(player.subtitle)
        assertEquals(2, all<SourceEvent.VideoQualityAdded>().size)
        assertEquals(listOf(low, high), all<SourceEvent.VideoQualitiesChanged>().single().newVideoQualities)
        // Exactly one playback quality change is expected, from none to the top quality.
        assertEquals(listOf(null to high), all<PlayerEvent.VideoPlaybackQualityChanged>().map { it.oldVideoQuality to it.newVideoQuality })
        assertEquals(2, all<SourceEvent.AudioTrackAdded>().size)
        assertEquals(captions, all<SourceEvent.SubtitleTrackAdded>().single().subtitleTrack)
    }

    @Test
    fun labelersNameTheTracksAndQualitiesOfAnHlsMaster() {
        // Only the high variant is served, with segments of 6 and 4 seconds.
        server.put("/high.m3u8", Media.hlsMedia(6.0, 4.0))
        load(
            SourceConfig(server.put("/master.m3u8", hlsMaster()), SourceType.Hls).apply {
                labelingConfig = LabelingConfig(
                    subtitleLabeler = { "Subtitles (${it.language})" },
                    audioLabeler = object : AudioLabeler {
                        override fun getAudioLabel(audioTrack: AudioTrack) = audioTrack.label!!.uppercase()
                    },
                    videoQualityLabeler = object : VideoQualityLabeler {
                        override fun getVideoQualityLabel(videoQuality: VideoQuality) = "${videoQuality.height}p"
                    },
                    audioQualityLabeler = { "Audio ${it.id}" },
                )
            },
        )
        // HLS variants get their index as id, and the labeler turns height into labels such as
        // 360p.
        assertEquals(listOf("0" to "360p", "1" to "720p"), player.availableVideoQualities.map { it.id to it.label })
        assertEquals(listOf(800_000, 2_400_000), player.availableVideoQualities.map { it.bitrate })
        assertEquals("1", player.videoQuality.id)
        assertEquals(listOf("ENGLISH", "FRENCH"), player.availableAudio.map { it.label })
        // An HLS audio id joins the group id and the rendition name with a colon.
        assertEquals("aac:English", player.audio?.id)
        // The audio quality labeler uses that joined id.
        assertEquals("Audio aac:English", player.audioQuality.label)
        assertEquals("Subtitles (de)", player.availableSubtitles.single().label)
    }

    @Test
    fun selectingAnotherQualityOrTrackEmitsItsChangeEvent() {
        load(dash())
        val source = player.source!!
        // Switching to v1 is expected to raise the source change, the playback change and a new
        // size of 640 wide.
        source.setVideoQuality("v1")
        val videoChange = all<SourceEvent.VideoQualityChanged>().single()
        assertEquals("v2" to "v1", videoChange.oldVideoQuality.id to videoChange.newVideoQuality.id)
        assertEquals("v1", all<PlayerEvent.VideoPlaybackQualityChanged>().last().newVideoQuality?.id)
        assertEquals(640, all<PlayerEvent.VideoSizeChanged>().last().width)

        // Switching to the German set leaves a3 as its only quality, so the playback quality goes
        // from a2 to a3.
        player.setAudio("3")
        val audioChange = all<SourceEvent.AudioTrackChanged>().last()
        assertEquals("2" to "3", audioChange.oldAudioTrack?.id to audioChange.newAudioTrack?.id)
        assertEquals(listOf("a3"), source.availableAudioQualities.map { it.id })
        assertEquals("a2" to "a3", all<PlayerEvent.AudioPlaybackQualityChanged>().last().let { it.oldAudioQuality?.id to it.newAudioQuality?.id })

        // Back on English, a1 can be picked again.
        player.setAudio("2")
        source.setAudioQuality("a1")
        assertEquals("a1", all<SourceEvent.AudioQualityChanged>().last().newAudioQuality?.id)

        // 4 is the text AdaptationSet id; selecting null removes the subtitle selection.
        source.setSubtitleTrack("4")
        assertEquals("4", all<SourceEvent.SubtitleTrackChanged>().single().newSubtitleTrack?.id)
        source.setSubtitleTrack(null)
        assertNull(source.selectedSubtitleTrack)
    }

    @Test
    fun aMaximumBitrateBelowTheTopQualityHidesIt() {
        load(dash())
        // 1,000,000 lies between v1 at 800,000 and v2 at 2,400,000, so only v2 is over the cap.
        player.setMaxSelectableVideoBitrate(1_000_000)
        assertEquals(listOf("v1"), player.availableVideoQualities.map { it.id })
        assertEquals("v2", all<SourceEvent.VideoQualityRemoved>().single().videoQuality.id)
        assertEquals("v1", player.videoQuality.id)
        // Dropping to v1 changes the video to 640x360.
        assertEquals(360, all<PlayerEvent.VideoSizeChanged>().last().height)

        // Clearing makes the counts below see only the capped player's events.
        events.clear()
        val capped = create(PlayerConfig(adaptationConfig = AdaptationConfig(maxSelectableVideoBitrate = 1_000_000)))
        // /a.mpd is still served from the first load.
        load(SourceConfig(server.url("/a.mpd"), SourceType.Dash), capped)
        assertEquals(listOf("v1"), capped.availableVideoQualities.map { it.id })
        // A single size event at 640 wide means the capped player never picked v2, not even at
        // start.
        assertEquals(listOf(640), all<PlayerEvent.VideoSizeChanged>().map { it.width })
    }

    @Test
    fun theCuesOfASideLoadedWebvttTrackArriveAsThePositionCrossesThem() {
        // Two cues, 1-2 s and 2.5-3 s; the angle brackets test HTML escaping.
        val url = server.put("/subs.vtt", "WEBVTT\n\n00:01.000 --> 00:02.000\nHello <you>\n\n00:02.500 --> 00:03.000\nBye\n")
        // The callback marks only the track with id side as forced.
        val player = create(PlayerConfig(playbackConfig = PlaybackConfig(forcedSubtitleCallback = { it.id == "side" })))
        load(dash(SubtitleTrack(url, label = "Side", id = "side", language = "fr")), player)
        val side = player.availableSubtitles.single { it.id == "side" }
        assertEquals(listOf("Side", "text/vtt", "true"), listOf(side.label, side.mimeType, side.isForced.toString()))

        player.setSubtitle("side")
        // 1.5 s lies inside the first cue.
        player.seek(1.5)
        advance(100)
        waitUntil { all<PlayerEvent.CueEnter>().isNotEmpty() }
        val hello = all<PlayerEvent.CueEnter>().single()
        assertEquals(listOf(1.0, 2.0), listOf(hello.start, hello.end))
        // text keeps the raw cue and html escapes its angle brackets.
        assertEquals("Hello <you>" to "Hello &lt;you&gt;", hello.text to hello.html)

        player.play()
        // From 1.5 s, 1200 ms reaches about 2.7 s: past the first cue's end at 2.0 and inside the
        // second.
        advance(1200)
        assertEquals(listOf("Hello <you>", "Bye"), all<PlayerEvent.CueEnter>().map { it.text })
        assertEquals(listOf(hello.cue), all<PlayerEvent.CueExit>().map { it.cue })
        // Another 500 ms is about 3.2 s, past the second cue's end at 3.0, so both cues have
        // exited.
        advance(500)
        assertEquals(listOf("Hello <you>", "Bye"), all<PlayerEvent.CueExit>().map { it.text })

        player.removeSubtitle("side")
        // Removing the selected track is expected to unselect it, then report its removal, leaving
        // only the manifest's track.
        assertEquals(side to null, all<SourceEvent.SubtitleTrackChanged>().last().let { it.oldSubtitleTrack to it.newSubtitleTrack })
        assertEquals(side, all<SourceEvent.SubtitleTrackRemoved>().single().subtitleTrack)
        assertEquals(listOf("4"), player.availableSubtitles.map { it.id })
    }

    @Test
    fun afterAPlaylistTransitionTheNextSourceOffersItsTracksAndTheFirstNone() {
        // The first source is only 1 second long, so playback soon moves to the second.
        val first = Source.create(SourceConfig(server.put("/one.mpd", Media.mpd(1)), SourceType.Dash))
        val second = Source.create(dash())
        player.load(PlaylistConfig(listOf(first, second)))
        waitUntil { all<PlayerEvent.Ready>().isNotEmpty() }
        player.play()
        // 1100 ms passes the end of the 1-second first source.
        advance(1100)
        // Polls until the second source is active and has its audio tracks.
        waitUntil { player.source == second && second.availableAudioTracks.isNotEmpty() }

        assertTrue(first.availableVideoQualities.isEmpty())
        assertEquals(listOf("2", "3"), player.availableAudio.map { it.id })
        // Two video qualities per source, from two sources, give four added events.
        assertEquals(4, all<SourceEvent.VideoQualityAdded>().size)
    }
}
