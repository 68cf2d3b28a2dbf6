/*
 * Tests ad playback against a local TestServer. Each test builds its player through load, which
 * records every event in order. Load also adds listeners that assert isAd is true when AdStarted
 * arrives and false when content's TimeChanged or Playing arrive. Tests move playback time with
 * advance, block on waitUntil and check the order through flow(). Because player is lateinit and
 * tearDown destroys it, every test must call load first.
 */
package com.bitmovin.player

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdSource
import com.bitmovin.player.api.advertising.AdSourceType
import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdTest {
    private val server = TestServer()
    private val events = mutableListOf<Event>()
    /**
     * Both media are served by the test server. The ad lasts 2 s, so advancing 2000 ms plays it
     * through, and the content lasts 20 s.
     */
    private val adSource = AdSource(AdSourceType.Progressive, server.put("/ad.mp4", Media.mp4(2)))
    private val content = SourceConfig(server.put("/content.mp4", Media.mp4(20)), SourceType.Progressive)
    private lateinit var player: Player

    @After
    fun tearDown() {
        player.destroy()
        server.close()
    }

    private inline fun <reified T : Event> count() = events.count { it is T }

    /** A player with the schedule as its advertising config, its content loaded and ready. */
    private fun load(vararg schedule: AdItem, source: SourceConfig? = content) {
        player = Player.create(RuntimeEnvironment.getApplication(), PlayerConfig(advertisingConfig = AdvertisingConfig(*schedule)))
        player.on(Event::class) { events.add(it) }
        player.on(PlayerEvent.AdStarted::class) { assertTrue(player.isAd) }
        // Content's own events never come from the ad's playback.
        player.on(Event::class) { if (it is PlayerEvent.TimeChanged || it is PlayerEvent.Playing) assertFalse(player.isAd) }
        // With source null the player is only created and wired, so the caller can load a playlist
        // itself.
        source ?: return
        player.load(source)
        waitUntil { count<PlayerEvent.Ready>() > 0 }
    }

    private fun playAPreRollUntilItStarts() {
        load(AdItem("pre", adSource))
        player.play()
        waitUntil { count<PlayerEvent.AdStarted>() > 0 }
    }

    /** The names of the ad events and of content's Playing, in order. */
    private fun flow() = events.map { it::class.simpleName!! }.filter { it.startsWith("Ad") || it == "Playing" }

    @Test
    fun aPreRollPlaysBeforeContent() {
        playAPreRollUntilItStarts()
        assertTrue(player.isAd && player.isPlaying)
        advance(2000)

        // Three AdQuartile events lie between start and finish, and content's Playing comes only
        // after the break ends.
        assertEquals(
            listOf("AdScheduled", "AdBreakStarted", "AdStarted", "AdQuartile", "AdQuartile", "AdQuartile", "AdFinished", "AdBreakFinished", "Playing"),
            flow(),
        )
        val started = events.filterIsInstance<PlayerEvent.AdStarted>().single()
        assertEquals(2.0, started.duration, 0.001)
        assertEquals(adSource.tag, started.ad?.mediaFileUrl)
        assertFalse(player.isAd)
        // Content then starts from 0, untouched by the 2 s pre-roll.
        assertEquals(0.0, events.filterIsInstance<PlayerEvent.Playing>().single().time, 0.001)
    }

    @Test
    fun aMidRollInterruptsContentAndContentResumesAtItsTime() {
        load()
        // Scheduled after load with position "5", the ad starts once 5 s of content have played.
        player.scheduleAd(AdItem("5", adSource))
        player.play()
        advance(5000)
        waitUntil { count<PlayerEvent.AdStarted>() > 0 }
        // Content time holds at 5.0 while the ad plays.
        assertEquals(5.0, player.currentTime, 0.001)
        assertEquals(5.0, events.filterIsInstance<PlayerEvent.AdBreakStarted>().single().adBreak!!.scheduleTime, 0.001)
        advance(2000)

        assertEquals("Playing", flow().last())
        // Content resumes at 5.0 and is at 6.0 one second later, so the 2 s ad did not move it.
        assertEquals(5.0, events.filterIsInstance<PlayerEvent.Playing>().last().time, 0.001)
        advance(1000)
        assertEquals(6.0, player.currentTime, 0.001)
    }

    @Test
    fun skipAdEndsTheRunningAd() {
        playAPreRollUntilItStarts()
        advance(500)
        player.skipAd()

        // Skipping at 0.5 s gives AdSkipped in place of AdFinished, then the break ends and
        // content plays.
        assertEquals(listOf("AdSkipped", "AdBreakFinished", "Playing"), flow().takeLast(3))
        assertEquals(0, count<PlayerEvent.AdFinished>())
        assertFalse(player.isAd)
    }

    @Test
    fun anAdThatFailsToLoadGivesAdErrorAndContentPlays() {
        // This path is never put on the server, so fetching it answers 404.
        val missing = AdItem("pre", AdSource(AdSourceType.Progressive, server.url("/missing.mp4")))
        load(missing)
        // A valid ad is scheduled too, yet the assertions below expect no ad to start and exactly
        // one AdDiscarded warning.
        player.scheduleAd(AdItem("soon", adSource))
        player.play()
        waitUntil { count<PlayerEvent.Playing>() > 0 }

        val error = events.filterIsInstance<PlayerEvent.AdError>().single()
        assertEquals(missing, error.adItem)
        assertTrue(error.message!!.contains("404"))
        assertEquals(0, count<PlayerEvent.AdStarted>())
        assertEquals(PlayerWarningCode.AdDiscarded, events.filterIsInstance<PlayerEvent.Warning>().single().code)
        advance(1000)
        // Content then advances normally: 1 s of time gives currentTime 1.0.
        assertEquals(1.0, player.currentTime, 0.001)
    }

    @Test
    fun pauseAndPlayDuringAnAdHoldTheAdAndKeepContentStill() {
        playAPreRollUntilItStarts()
        player.pause()
        assertTrue(player.isPaused)
        // The player stays paused for 3 s, longer than the 2 s ad, yet no AdFinished arrives,
        // because the ad's time does not run while paused.
        advance(3000)
        assertEquals(0, count<PlayerEvent.AdFinished>())

        player.play()
        // Resuming the ad emits no content Playing.
        assertEquals(0, count<PlayerEvent.Playing>())
        advance(2000)
        assertEquals(listOf("AdFinished", "AdBreakFinished", "Playing"), flow().takeLast(3))
        // There is one Paused and two Play events, one from the first play and one from the
        // resume.
        assertEquals(listOf(1, 2), listOf(count<PlayerEvent.Paused>(), count<PlayerEvent.Play>()))
    }

    @Test
    fun eachSourceOfAPlaylistGetsTheConfigScheduleAndThePostRollPlaysAtItsEnd() {
        // Both config items apply to each playlist source, so each source gets a pre-roll and a
        // post-roll: four breaks in all.
        load(AdItem("pre", adSource), AdItem("post", adSource), source = null)
        val sources = List(2) { Source.create(SourceConfig(server.put("/c$it.mp4", Media.mp4(3)), SourceType.Progressive)) }
        player.load(PlaylistConfig(sources))
        waitUntil { count<PlayerEvent.Ready>() > 0 }
        player.play()
        // Odd breaks are pre-rolls followed by content, which then needs 3 s to end; even breaks
        // are post-rolls. For example, break 3 waits for the second Playing, since (3 + 1) / 2 =
        // 2.
        for (adBreak in 1..4) {
            waitUntil { count<PlayerEvent.AdStarted>() == adBreak }
            advance(2000)
            waitUntil { count<PlayerEvent.AdBreakFinished>() == adBreak && (adBreak % 2 == 0 || count<PlayerEvent.Playing>() == (adBreak + 1) / 2) }
            if (adBreak % 2 == 1) advance(3000)
        }

        val order = events.map { it::class.simpleName }
            .filter { it in listOf("AdBreakStarted", "Playing", "PlaylistTransition", "PlaybackFinished") }
        // The first source's post-roll comes before the PlaylistTransition, and the second's comes
        // before PlaybackFinished.
        assertEquals(
            listOf("AdBreakStarted", "Playing", "AdBreakStarted", "PlaylistTransition") +
                listOf("AdBreakStarted", "Playing", "AdBreakStarted", "PlaybackFinished"),
            order,
        )
    }
}
