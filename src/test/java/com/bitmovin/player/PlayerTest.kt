/*
 * Tests core playback of DASH, HLS and progressive sources served by a TestServer, plus live time
 * shift, playlists, config options and buffer levels. Every event is recorded in order. Tests move
 * playback time with advance and block on waitUntil. playsToTheEnd runs one shared scenario (play,
 * seek, pause, then resume to the end) and checks the event counts and positions at each step.
 */
package com.bitmovin.player

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.api.playlist.PlaylistConfig
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceOptions
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.test.Media
import com.bitmovin.player.test.TestServer
import com.bitmovin.player.test.advance
import com.bitmovin.player.test.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val server = TestServer()
    private val events = mutableListOf<Event>()
    private val player = Player.create(RuntimeEnvironment.getApplication()).apply { on(Event::class) { events.add(it) } }

    @After
    fun tearDown() {
        player.destroy()
        server.close()
    }

    private inline fun <reified T : Event> count() = events.count { it is T }

    private fun loadAndWaitForReady(config: SourceConfig) {
        player.load(config)
        // The wait also ends on an error, so a failing load does not block; callers check which
        // outcome they got.
        waitUntil { count<PlayerEvent.Ready>() > 0 || count<SourceEvent.Error>() > 0 }
    }

    private fun playsToTheEnd(url: String, type: SourceType, duration: Double) {
        loadAndWaitForReady(SourceConfig(url, type))
        assertEquals(duration, player.duration, 0.01)
        assertTrue(events.any { it is SourceEvent.DurationChanged && it.to == duration })

        player.play()
        advance(1000)
        assertEquals(1, count<PlayerEvent.Play>())
        assertEquals(1, count<PlayerEvent.Playing>())
        // One second of playback must give at least four TimeChanged events.
        assertTrue(count<PlayerEvent.TimeChanged>() >= 4)
        assertTrue(player.isPlaying)

        // Seeks to 3 s before the end. The 1 s pause must then leave the position unchanged, and
        // the 4 s of play after it outlast the 3 s left, so playback finishes with currentTime at
        // the duration.
        player.seek(duration - 3)
        advance(100)
        val seek = events.filterIsInstance<PlayerEvent.Seek>().single()
        assertEquals(duration - 3, seek.to.time, 0.001)
        assertEquals(1, count<PlayerEvent.Seeked>())
        assertEquals(duration - 3, player.currentTime, 0.2)

        player.pause()
        advance(1000)
        assertTrue(player.isPaused)
        assertEquals(duration - 3, player.currentTime, 0.2)
        assertEquals(1, count<PlayerEvent.Paused>())

        player.play()
        advance(4000)
        assertEquals(1, count<PlayerEvent.PlaybackFinished>())
        assertEquals(duration, player.currentTime, 0.01)
        assertFalse(player.isPlaying)
    }

    @Test
    fun playsADashSource() = playsToTheEnd(server.put("/a.mpd", Media.mpd(20)), SourceType.Dash, 20.0)

    @Test
    fun playsAnHlsSource() {
        // The 16 s expected below is the sum of this playlist's segments, 6 + 6 + 4.
        server.put("/high.m3u8", Media.hlsMedia(6.0, 6.0, 4.0))
        playsToTheEnd(server.put("/master.m3u8", Media.hlsMaster()), SourceType.Hls, 16.0)
        assertTrue(events.any { it is PlayerEvent.VideoSizeChanged && it.width == 1280 && it.height == 720 })
    }

    @Test
    fun playsAProgressiveSource() = playsToTheEnd(server.put("/a.mp4", Media.mp4(12)), SourceType.Progressive, 12.0)

    @Test
    fun aMissingSourceGivesASourceErrorAndNoReady() {
        // Only a URL is made and nothing is put there, so the fetch answers 404 and the source
        // fails with General.
        loadAndWaitForReady(SourceConfig(server.url("/missing.mpd"), SourceType.Dash))
        val error = events.filterIsInstance<SourceEvent.Error>().single()
        assertEquals(SourceErrorCode.General, error.code)
        assertTrue(error.message.contains("404"))
        assertEquals(0, count<PlayerEvent.Ready>())
    }

    @Test
    fun anHlsPlaylistWithoutEndListIsLiveAndShiftsInTime() {
        // Without an end tag the playlist is live, and its three 6 s segments give a maxTimeShift
        // of -18 s.
        loadAndWaitForReady(SourceConfig(server.put("/live.m3u8", Media.hlsMedia(6.0, 6.0, 6.0, endList = false)), SourceType.Hls))
        assertTrue(player.isLive)
        assertEquals(-18.0, player.maxTimeShift, 0.01)
        assertEquals(0.0, player.timeShift, 0.01)

        player.play()
        player.timeShift(-10.0)
        advance(100)
        assertEquals(1, count<PlayerEvent.TimeShift>())
        assertEquals(1, count<PlayerEvent.TimeShifted>())
        assertEquals(-10.0, player.timeShift, 0.1)

        // A shift beyond the window is clamped to -18.
        player.timeShift(-60.0)
        advance(100)
        assertEquals(-18.0, player.timeShift, 0.1)
    }

    @Test
    fun aPlaylistPlaysItsSourcesInOrder() {
        val first = Source.create(SourceConfig(server.put("/one.mp4", Media.mp4(2)), SourceType.Progressive))
        val second = Source.create(SourceConfig(server.put("/two.mp4", Media.mp4(3)), SourceType.Progressive))
        player.load(PlaylistConfig(listOf(first, second)))
        waitUntil { count<PlayerEvent.Ready>() > 0 }
        player.play()
        // 2100 ms runs just past the first 2 s source. The next Ready marks the second source as
        // loaded, and 3100 ms plays it out.
        advance(2100)
        waitUntil { count<PlayerEvent.Ready>() > 1 }
        advance(3100)

        val transition = events.filterIsInstance<PlayerEvent.PlaylistTransition>().single()
        assertEquals(first, transition.from)
        assertEquals(second, transition.to)
        assertEquals(second, player.source)
        assertEquals(1, count<PlayerEvent.PlaybackFinished>())
        // Only the last source's end emits PlaybackFinished, and currentTime is that source's 3.0.
        assertEquals(3.0, player.currentTime, 0.01)
    }

    @Test
    fun startOffsetAutoplayAndMuteComeFromTheConfigs() {
        // This is a separate player with its own config. It shares the events list and is
        // destroyed at the end, since tearDown destroys only the field's player.
        val player = Player.create(RuntimeEnvironment.getApplication(), PlayerConfig().apply {
            playbackConfig.isAutoplayEnabled = true
            playbackConfig.isMuted = true
        })
        player.on(Event::class) { events.add(it) }
        player.load(SourceConfig(server.put("/a.mp4", Media.mp4(30)), SourceType.Progressive).apply {
            options = SourceOptions(startOffset = 10.0)
        })
        waitUntil { count<PlayerEvent.Playing>() > 0 }
        assertTrue(player.isMuted)
        // Autoplay starts playback without play(), and playback begins at the 10 s offset.
        assertEquals(10.0, player.currentTime, 0.1)
        player.destroy()
    }

    @Test
    fun bufferLevelsFollowThePositionAndTheirTargets() {
        loadAndWaitForReady(SourceConfig(server.put("/a.mp4", Media.mp4(120)), SourceType.Progressive))
        // Sets the backward target to 5 s before playing. After 8 s of play, more than 5 s lie
        // behind in the 120 s source. So the backward level sits at its target, while the forward
        // level reaches the default config's forward target.
        player.buffer.setTargetLevel(BufferType.BackwardDuration, 5.0)
        player.play()
        advance(8000)

        val ahead = player.buffer.getLevel(BufferType.ForwardDuration, MediaType.Video)
        assertEquals(PlayerConfig().bufferConfig.audioAndVideo.forwardDuration, ahead.level, 0.1)
        val behind = player.buffer.getLevel(BufferType.BackwardDuration, MediaType.Audio)
        assertEquals(5.0, behind.level, 0.1)
        assertEquals(5.0, behind.targetLevel, 0.0)
    }
}
