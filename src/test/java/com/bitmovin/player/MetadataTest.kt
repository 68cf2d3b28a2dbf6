/*
 * Tests timed metadata from HLS date ranges and DASH event streams. parsed holds the
 * MetadataParsed events emitted at load. reached holds the Metadata events emitted as playback
 * passes each entry's start time. Tests advance playback time and compare both lists.
 */
package com.bitmovin.player

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.metadata.daterange.DateRangeMetadata
import com.bitmovin.player.api.metadata.emsg.EventMessage
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.test.Media
import com.bitmovin.player.test.TestServer
import com.bitmovin.player.test.advance
import com.bitmovin.player.test.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetadataTest {
    private val server = TestServer()
    private val events = mutableListOf<Event>()
    private val player = Player.create(RuntimeEnvironment.getApplication()).apply { on(Event::class) { events.add(it) } }

    @After
    fun tearDown() {
        player.destroy()
        server.close()
    }

    private val parsed get() = events.filterIsInstance<SourceEvent.MetadataParsed>()
    private val reached get() = events.filterIsInstance<PlayerEvent.Metadata>()

    private fun load(path: String, body: String, type: SourceType) {
        player.load(SourceConfig(server.put(path, body), type))
        waitUntil { events.any { it is PlayerEvent.Ready } }
    }

    /**
     * With timescale 1000, presentationTime 2000 starts at 2.0 s and 6000 at 6.0 s; the first
     * event's duration of 500 appears in its EventMessage.
     */
    private fun loadDash() = load(
        "/events.mpd",
        Media.mpd(
            20,
            extra = """<EventStream schemeIdUri="urn:example:events" value="v1" timescale="1000">
                <Event presentationTime="2000" duration="500" id="7" messageData="hello"/>
                <Event presentationTime="6000" id="8">world</Event>
            </EventStream>""",
        ),
        SourceType.Dash,
    )

    @Test
    fun hlsDateRangesAreParsedAtLoadAndReachedOnceEach() {
        // The two START-DATEs lie 1 s and 3 s after the EXT-X-PROGRAM-DATE-TIME, which gives the
        // start times 1.0 and 3.0 checked below.
        val tags = """#EXT-X-PROGRAM-DATE-TIME:2024-01-01T00:00:10.000Z
            |#EXT-X-DATERANGE:ID="ad-1",CLASS="com.example.ad",START-DATE="2024-01-01T00:00:11.000Z",DURATION=5.5,X-AD-ID="XYZ"
            |#EXT-X-DATERANGE:ID="ad-2",CLASS="com.example.ad",START-DATE="2024-01-01T00:00:13.000Z",PLANNED-DURATION=10,END-ON-NEXT=YES
        """.trimMargin()
        load("/media.m3u8", Media.hlsMedia(6.0, 6.0, endList = true, tags = tags), SourceType.Hls)
        assertEquals(listOf("DATERANGE", "DATERANGE"), parsed.map { it.type })
        assertEquals(listOf(1.0, 3.0), parsed.map { it.metadata.startTime })
        // Parsing alone emits no Metadata event.
        assertEquals(0, reached.size)

        player.play()
        advance(2000)
        // After 2 s of play only the entry at 1.0 has been passed.
        val first = reached.single()
        assertEquals(DateRangeMetadata.TYPE, first.type)
        assertEquals(
            DateRangeMetadata("ad-1", "com.example.ad", 1704067211.0, 5.5, null, false, mapOf("X-AD-ID" to "XYZ")),
            first.metadata[0],
        )

        advance(3000)
        // At 5 s the entry at 3.0 has been passed too, and each entry is emitted once.
        assertEquals(2, reached.size)
        val second = reached[1].metadata[0] as DateRangeMetadata
        assertEquals("ad-2", second.id)
        assertEquals(10.0, second.plannedDuration)
        assertEquals(true, second.endOnNext)
    }

    @Test
    fun dashEventsAreParsedAtLoadAndReachedWithTheirMessageData() {
        loadDash()
        assertEquals(listOf("EMSG", "EMSG"), parsed.map { it.type })
        val second = parsed[1].metadata[0] as EventMessage
        assertEquals("world", String(second.messageData))
        // The second event takes its message data from the element text and, having no duration
        // attribute, gets a null durationMs.
        assertNull(second.durationMs)

        player.play()
        advance(3000)
        // At 3 s only the event at 2.0 has been reached.
        val event = reached.single()
        assertEquals(2.0, event.metadata.startTime, 0.0)
        assertEquals(EventMessage("urn:example:events", "v1", 500, 7, "hello".toByteArray()), event.metadata[0])

        advance(4000)
        // At 7 s the event at 6.0 follows, and the ids stay in order.
        assertEquals(listOf(7L, 8L), reached.map { (it.metadata[0] as EventMessage).id })
    }

    @Test
    fun aSeekPastAnEntryDoesNotEmitIt() {
        loadDash()
        player.play()
        advance(500)
        // Seeking from 0.5 s to 8.0 jumps over both events, at 2 s and 6 s, so neither is emitted.
        player.seek(8.0)
        advance(2000)
        assertEquals(0, reached.size)
    }
}
