/*
 * Checks the player's public API types. Configs come back unchanged from an Android Parcel.
 * SourceConfig.fromUrl infers a stream type from a URL. Error and warning codes are found by, and
 * serialize to, their numbers. Two helpers keep their units and bounds. Two private helpers do the
 * parcel work: marshall turns a value into raw parcel bytes, and roundTrip writes a value and
 * reads it back through a Creator. Comparing the bytes of original and copy catches a field that
 * the Creator drops, adds or reorders, even where equals alone would not.
 */
package com.bitmovin.player.api

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdSource
import com.bitmovin.player.api.advertising.AdSourceType
import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.buffer.BufferConfig
import com.bitmovin.player.api.buffer.BufferMediaTypeConfig
import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.deficiency.ErrorCode
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.deficiency.OfflineWarningCode
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.deficiency.WarningCode
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.live.LiveConfig
import com.bitmovin.player.api.live.LiveSynchronizationMethod
import com.bitmovin.player.api.live.SynchronizationConfigEntry
import com.bitmovin.player.api.media.AdaptationConfig
import com.bitmovin.player.api.media.MediaFilter
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.ThumbnailTrack
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceOptions
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.api.source.TimelineReferencePoint
import com.bitmovin.player.api.ui.ScalingMode
import com.bitmovin.player.api.ui.StyleConfig
import com.bitmovin.player.api.vr.VrConfig
import com.bitmovin.player.api.vr.VrContentType
import com.bitmovin.player.api.vr.VrViewingWindowConfig
import com.bitmovin.player.util.TimeUnits
import com.bitmovin.player.util.support.PlayerUtils
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies a working android.os.Parcel on the JVM, so the parcel tests run without a
 * device.
 */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * Writes with flags 0 into a fresh parcel and returns its bytes. `also` takes the bytes before
     * recycling, so the parcel is returned to the pool only once its data is copied out.
     */
    private fun marshall(value: Parcelable): ByteArray = Parcel.obtain().run {
        value.writeToParcel(this, 0)
        marshall().also { recycle() }
    }

    /**
     * Writing leaves the data position at the end, so setDataPosition(0) must come before reading.
     * Without it createFromParcel would start reading past the data. The returned type comes from
     * the Creator, not from the value.
     */
    private fun <T> roundTrip(value: Parcelable, creator: Parcelable.Creator<T>): T = Parcel.obtain().run {
        value.writeToParcel(this, 0)
        setDataPosition(0)
        creator.createFromParcel(this).also { recycle() }
    }

    @Test
    fun playerConfigWithEveryNestedConfigComesBackFromAParcel() {
        // Every nested config is filled in, so any field the parcel code skips changes the
        // marshalled bytes or a field check below.
        val config = PlayerConfig(
            key = "key",
            styleConfig = StyleConfig(false, "a.css", "b.css", "c.js", true, ScalingMode.Zoom),
            playbackConfig = PlaybackConfig(true, true, false, listOf("hevc"), listOf("ac-3"), true, SeekMode.NextSync,
                null, MediaFilter.Strict, MediaFilter.Strict),
            advertisingConfig = AdvertisingConfig(AdItem("10", AdSource(AdSourceType.Progressive, "http://127.0.0.1/ad.mp4"))),
            remoteControlConfig = RemoteControlConfig("style.css", mapOf("a" to "b"), false, true, true, true),
            adaptationConfig = AdaptationConfig(1_000_000L, 3_000_000, false, false),
            liveConfig = LiveConfig(listOf(SynchronizationConfigEntry("time.local", LiveSynchronizationMethod.HttpHead))),
            tweaksConfig = TweaksConfig(0.5, 100, false, 2.0, true, true, true, false,
                listOf(DeviceDescription("device", "model")), true, true),
            bufferConfig = BufferConfig(BufferMediaTypeConfig(30.0), 1.0, 2.0),
        )

        val copy = roundTrip(config, PlayerConfig.CREATOR)

        // Equal bytes mean the copy writes itself back exactly as the original did, field order
        // included.
        assertArrayEquals(marshall(config), marshall(copy))
        // The adaptation and advertising configs are taken from the copy before comparing whole
        // objects. Those two are checked field by field in the lines after instead.
        assertEquals(config.copy(adaptationConfig = copy.adaptationConfig, advertisingConfig = copy.advertisingConfig), copy)
        assertEquals(3_000_000, copy.adaptationConfig.maxSelectableVideoBitrate)
        assertEquals(1_000_000L, copy.adaptationConfig.initialBandwidthEstimateOverride)
        // The one AdItem passed to AdvertisingConfig comes back as a one-entry schedule; single()
        // fails if the schedule holds zero or several items.
        assertEquals("10", copy.advertisingConfig.schedule.single().position)
        // The ad source's type and URL survive the round trip and compare equal to a newly built
        // AdSource.
        assertEquals(AdSource(AdSourceType.Progressive, "http://127.0.0.1/ad.mp4"), copy.advertisingConfig.schedule.single().sources.single())
    }

    @Test
    fun sourceConfigWithEveryNestedConfigComesBackFromAParcelAndKeepsNullMetadataApartFromEmpty() {
        // DRM headers are set after construction through apply, so the check below shows that a
        // later-set mutable field is written too.
        val config = SourceConfig("http://127.0.0.1/a.mpd", SourceType.Dash, "title", "description", "poster.png", true,
            listOf(SubtitleTrack("subs.vtt", "text/vtt", "English", "sub1", true, "en", true)),
            ThumbnailTrack("thumbs.vtt"),
            WidevineConfig("http://127.0.0.1/license").apply { httpHeaders = mutableMapOf("token" to "t") },
            vrConfig = VrConfig(VrContentType.Single, true, 90.0, 0.5, 10.0, VrViewingWindowConfig(10.0, 350.0, -45.0, 45.0)),
            videoCodecPriority = listOf("avc"),
            audioCodecPriority = listOf("mp4a"),
            options = SourceOptions(5.0, TimelineReferencePoint.End),
            metadata = mutableMapOf("k" to "v"),
        )

        val copy = roundTrip(config, SourceConfig.CREATOR)

        assertArrayEquals(marshall(config), marshall(copy))
        assertEquals(config.subtitleTracks, copy.subtitleTracks)
        assertEquals(config.thumbnailTrack, copy.thumbnailTrack)
        // Map equality goes by contents, so the parcelled mutable map equals the immutable mapOf.
        assertEquals(mapOf("token" to "t"), copy.drmConfig!!.httpHeaders)
        assertEquals(config.vrConfig, copy.vrConfig)
        assertEquals(config.options, copy.options)
        assertEquals(mapOf("k" to "v"), copy.metadata)

        // A config built without metadata still has null metadata after the round trip.
        assertNull(roundTrip(SourceConfig("u", SourceType.Hls), SourceConfig.CREATOR).metadata)
        // An explicitly empty map comes back as an empty map, not as null. The parcel form has to
        // tell "absent" apart from "empty".
        val empty = roundTrip(SourceConfig("u", SourceType.Hls).apply { metadata = mutableMapOf() }, SourceConfig.CREATOR)
        assertNotNull(empty.metadata)
        assertEquals(0, empty.metadata!!.size)
    }

    @Test
    fun fromUrlPicksTheTypeTheUrlImplies() {
        // An upper-case .MPD followed by a query string is still expected to map to Dash, so the
        // check must look past the query and ignore case.
        assertEquals(SourceType.Dash, SourceConfig.fromUrl("http://host/stream/manifest.MPD?token=1").type)
        assertEquals(SourceType.Hls, SourceConfig.fromUrl("https://host/master.m3u8").type)
        // Here the marker is ".ism/Manifest" in the path, not a file extension, and it maps to
        // Smooth.
        assertEquals(SourceType.Smooth, SourceConfig.fromUrl("http://host/video.ism/Manifest").type)
        // A URL matching no manifest form, here a plain .mp4, falls back to Progressive.
        assertEquals(SourceType.Progressive, SourceConfig.fromUrl("http://host/movie.mp4").type)
    }

    @Test
    fun codesAreFoundByValueInEachFamilyAndUnknownValuesThrow() {
        // ErrorCode.fromValue looks across the player, source and offline error enums, so one
        // number lookup finds a constant in any of them.
        assertEquals(PlayerErrorCode.LicenseKeyNotFound, ErrorCode.fromValue(1002))
        assertEquals(SourceErrorCode.DrmRequestFailed, ErrorCode.fromValue(2305))
        assertEquals(OfflineErrorCode.DownloadFailed, ErrorCode.fromValue(3002))
        // A number that matches no constant in any family throws IllegalArgumentException rather
        // than returning null.
        assertThrows(IllegalArgumentException::class.java) { ErrorCode.fromValue(9999) }

        assertEquals(PlayerWarningCode.AdDiscarded, WarningCode.fromValue(1303))
        assertEquals(SourceWarningCode.ThumbnailParsingFailed, WarningCode.fromValue(2003))
        // The offline warning is checked through its first constant's own value instead of a
        // literal number.
        assertEquals(OfflineWarningCode.values().first(), WarningCode.fromValue(OfflineWarningCode.values().first().value))
        assertThrows(IllegalArgumentException::class.java) { WarningCode.fromValue(9999) }
    }

    @Test
    fun codesSerializeToTheirNumberAndBack() {
        // The enum serializers encode a constant as its bare number, not its name. A list of one
        // source error therefore encodes as [2305].
        val json = Json.encodeToString(ListSerializer(SourceErrorCode.serializer()), listOf(SourceErrorCode.DrmRequestFailed))
        assertEquals("[2305]", json)
        assertEquals(SourceErrorCode.DrmRequestFailed, Json.decodeFromString(SourceErrorCode.serializer(), "2305"))
        assertEquals("1303", Json.encodeToString(PlayerWarningCode.serializer(), PlayerWarningCode.AdDiscarded))
        // Decoding a number that no player error code uses fails. Only Exception is required, so
        // the exact exception type is left open.
        assertThrows(Exception::class.java) { Json.decodeFromString(PlayerErrorCode.serializer(), "42") }
    }

    @Test
    fun timeAndStringHelpersKeepTheirUnitsAndBounds() {
        // 1.5 seconds gives 1500 milliseconds, a Long.
        assertEquals(1500L, TimeUnits.doubleSecondsToMillis(1.5))
        // Trimming '/' from "/" leaves the empty string, not an error.
        assertEquals("", PlayerUtils.trimCharacter("/", '/'))
        // Only one '/' is removed from each end: "//a/" loses its first and last character and
        // becomes "/a", so repeated leading characters are not all stripped.
        assertEquals("/a", PlayerUtils.trimCharacter("//a/", '/'))
    }
}
