package com.bitmovin.player.test

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * Small media files for tests: an MP4 header, a DASH MPD and HLS playlists.
 */
object Media {
    /** ftyp and a moov holding an mvhd with the given duration. */
    fun mp4(durationSeconds: Int, timescale: Int = 1000): ByteArray {
        fun box(type: String, body: ByteArray) = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(body.size + 8); writeBytes(type); write(body) }
        }.toByteArray()
        val mvhd = ByteArrayOutputStream().also {
            DataOutputStream(it).apply {
                writeInt(0) // version 0, flags
                writeInt(0) // creation time
                writeInt(0) // modification time
                writeInt(timescale)
                writeInt(durationSeconds * timescale)
                write(ByteArray(80))
            }
        }.toByteArray()
        return box("ftyp", "isom\u0000\u0000\u0002\u0000isom".toByteArray()) + box("moov", box("mvhd", mvhd))
    }

    fun mpd(durationSeconds: Int, extra: String = "", videoExtra: String = "") = """<?xml version="1.0" encoding="UTF-8"?>
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static" mediaPresentationDuration="PT${durationSeconds}S">
          <Period id="p0">
            <AdaptationSet id="1" contentType="video" mimeType="video/mp4">$videoExtra
              <Representation id="v1" bandwidth="800000" width="640" height="360" frameRate="25" codecs="avc1.4d401e"/>
              <Representation id="v2" bandwidth="2400000" width="1280" height="720" frameRate="25" codecs="avc1.4d401f"/>
            </AdaptationSet>
            $extra
          </Period>
        </MPD>"""

    fun hlsMaster() = """#EXTM3U
        #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS="avc1.4d401e,mp4a.40.2"
        low.m3u8
        #EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720,CODECS="avc1.4d401f,mp4a.40.2"
        high.m3u8
        """.trimIndent()

    /** A media playlist of segments of the given durations; live when endList is false. */
    fun hlsMedia(vararg segments: Double, endList: Boolean = true, tags: String = "") = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n$tags\n")
        segments.forEachIndexed { i, duration -> append("#EXTINF:$duration,\nsegment$i.ts\n") }
        if (endList) append("#EXT-X-ENDLIST\n")
    }
}
