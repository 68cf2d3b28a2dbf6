/*
 * Tests DRM handling of DASH and HLS sources served by a TestServer. Each test loads with a
 * DrmConfig and waits until Ready or a SourceEvent.Error arrives. It then checks the error code,
 * the requests the server received and the DRM events. The DASH manifest declares the chosen DRM
 * scheme with a fixed pssh box in base64.
 */
package com.bitmovin.player

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.drm.ClearKeyConfig
import com.bitmovin.player.api.drm.DrmConfig
import com.bitmovin.player.api.drm.DrmData
import com.bitmovin.player.api.drm.PrepareLicenseCallback
import com.bitmovin.player.api.drm.PrepareMessageCallback
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.test.Media
import com.bitmovin.player.test.TestServer
import com.bitmovin.player.test.advance
import com.bitmovin.player.test.waitUntil
import com.google.android.exoplayer2.C
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Base64
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DrmTest {
    private val server = TestServer()
    private val events = mutableListOf<Event>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own player and event list.
     */
    private val player = Player.create(RuntimeEnvironment.getApplication()).apply { on(Event::class) { events.add(it) } }
    private val pssh = "pssh-box".toByteArray()
    private val psshBase64 = Base64.getEncoder().encodeToString(pssh)

    @After
    fun tearDown() {
        player.destroy()
        server.close()
    }

    private fun load(url: String, type: SourceType, drmConfig: DrmConfig) {
        player.load(SourceConfig(url, type, drmConfig = drmConfig))
        // Waiting for either outcome lets the failure tests end as well.
        waitUntil { events.any { it is PlayerEvent.Ready || it is SourceEvent.Error } }
    }

    /**
     * The scheme UUID picks which DRM system the manifest's ContentProtection names.
     */
    private fun dash(scheme: UUID) = server.put(
        "/a.mpd",
        Media.mpd(10, videoExtra = """<ContentProtection schemeIdUri="urn:uuid:$scheme"><cenc:pssh>$psshBase64</cenc:pssh></ContentProtection>"""),
    )

    /**
     * Returns null when no error arrived, and also when more than one did.
     */
    private fun errorCode() = events.filterIsInstance<SourceEvent.Error>().singleOrNull()?.code

    private fun isReady() = events.any { it is PlayerEvent.Ready }

    @Test
    fun aWidevineDashSourcePlaysOnceTheLicenceServerAnswers() {
        val licences = mutableListOf<String>()
        val config = WidevineConfig(server.put("/licence", "licence")).apply {
            httpHeaders = mutableMapOf("X-Token" to "t1")
            // The assertions below expect the POST body to be this prefix followed by the pssh
            // bytes, and the licence callback to see the server's answer unchanged.
            prepareMessageCallback = PrepareMessageCallback { "wrapped:".toByteArray() + it }
            prepareLicenseCallback = PrepareLicenseCallback { it.also { licences.add(String(it)) } }
        }
        load(dash(C.WIDEVINE_UUID), SourceType.Dash, config)
        assertEquals(null, errorCode())
        val post = server.requests.single { it.path == "/licence" }
        assertEquals("POST", post.method)
        // Header names are looked up in lower case.
        assertEquals("t1", post.headers["x-token"])
        assertEquals("wrapped:pssh-box", String(post.body))
        assertEquals(listOf("licence"), licences)
        val parsed = events.filterIsInstance<SourceEvent.DrmDataParsed>().single()
        // The parsed DRM data carries the manifest's pssh bytes as a PsshBox.
        assertEquals(DrmData(pssh, DrmData.Type.PsshBox), parsed.data)

        player.play()
        advance(1000)
        assertTrue(player.isPlaying)
    }

    @Test
    fun aClearKeyConfigWithAKeyPlaysWithoutARequest() {
        // With a key in the config there is no licence request, and only the manifest is fetched.
        load(dash(C.CLEARKEY_UUID), SourceType.Dash, ClearKeyConfig("00112233445566778899aabbccddeeff", "0123456789abcdef0123456789abcdef"))
        assertTrue(isReady())
        assertEquals(listOf("/a.mpd"), server.requests.map { it.path })
    }

    @Test
    fun aLicenceServerAnswering500GivesDrmRequestFailed() {
        // A 500 from the licence server fails the source with DrmRequestFailed, and no Ready
        // arrives.
        load(dash(C.WIDEVINE_UUID), SourceType.Dash, WidevineConfig(server.put("/licence", "denied", 500)))
        assertEquals(SourceErrorCode.DrmRequestFailed, errorCode())
        assertTrue(!isReady())
    }

    @Test
    fun anHlsKeyOfASchemeWithoutConfigGivesDrmUnsupported() {
        // The key tag names Widevine while the config is ClearKey, so that scheme has no config
        // and the source fails with DrmUnsupported.
        val key = """#EXT-X-KEY:METHOD=SAMPLE-AES,URI="data:text/plain;base64,$psshBase64",KEYFORMAT="urn:uuid:${C.WIDEVINE_UUID}""""
        load(server.put("/a.m3u8", Media.hlsMedia(6.0, tags = key)), SourceType.Hls, ClearKeyConfig("00112233445566778899aabbccddeeff"))
        assertEquals(SourceErrorCode.DrmUnsupported, errorCode())
        assertTrue(!isReady())
    }
}
