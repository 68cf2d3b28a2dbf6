package com.bitmovin.player.thumbnail.hls

import com.bitmovin.player.util.Resolution

private val ATTRIBUTE = Regex("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)")

/**
 * The value of a tag line, after its name and colon, for example "VOD" from
 * "#EXT-X-PLAYLIST-TYPE:VOD".
 */
internal fun clean(line: String): String = line.substringAfter(':').trim()

/**
 * The attributes of an attribute list, for example RESOLUTION=160x90,URI="a.m3u8", without the
 * quotes of quoted values.
 */
internal fun attributes(attributeList: String): Map<String, String> =
    ATTRIBUTE.findAll(attributeList).associate { it.groupValues[1] to it.groupValues[2].trim('"') }

/**
 * The parts of a size such as "5x2".
 */
internal fun list(value: String): List<String> = value.split('x')

/**
 * A resolution such as "160x90".
 */
internal fun resolution(value: String): Resolution = list(value).let { Resolution(it.first().toInt(), it.last().toInt()) }
