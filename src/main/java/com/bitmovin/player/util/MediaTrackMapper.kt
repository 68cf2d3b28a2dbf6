/*
 * Converts the player's subtitle tracks into Cast MediaTrack objects of text type and subtitle
 * subtype, copying label, URL, language and MIME type. toMediaTrack asks toRoleStrings to turn the
 * track's DASH roles into Cast role names.
 */
package com.bitmovin.player.util

import com.bitmovin.player.config.track.MediaTrackRole
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.track.DashRole
import com.bitmovin.player.util.mime.MimeTypeUtil
import com.google.android.gms.cast.MediaTrack

object MediaTrackMapper {

    @JvmStatic
    fun List<SubtitleTrack>.toMediaTrackList(): List<MediaTrack> =
        this.mapIndexed { index, subtitleTrack -> subtitleTrack.toMediaTrack(index.toLong()) }

    @JvmStatic
    fun SubtitleTrack.toMediaTrack(id: Long): MediaTrack {
        val roles = toRoleStrings(this)
        return MediaTrack.Builder(id, MediaTrack.TYPE_TEXT).apply {
            setName(label)
            setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
            setContentId(url)
            setLanguage(language)
            setRoles(roles)
            // When the track has no mimeType, the type is derived from the URL instead.
            setContentType(mimeType ?: MimeTypeUtil.getMimeTypeByUrl(url))
        }.build()
    }

    private fun toRoleStrings(track: SubtitleTrack): List<String> {
        var roles = track.roles
        // all is true on an empty list, so a forced track with no roles still gets
        // forced_subtitle; a forced track with [Main] maps to [main, forced_subtitle].
        if (track.isForced && roles.all { it.value != DashRole.ForcedSubtitle.value }) {
            roles = roles + MediaTrackRole("", DashRole.ForcedSubtitle.value)
        }
        // Roles with no Cast name, including unknown values, map to null and are dropped by
        // mapNotNull.
        return roles.mapNotNull {
            when (it.value) {
                DashRole.Main.value -> "main"
                DashRole.Alternate.value -> "alternate"
                DashRole.Supplementary.value -> "supplementary"
                DashRole.Commentary.value -> "commentary"
                DashRole.Dub.value -> "dub"
                DashRole.Emergency.value -> "emergency"
                DashRole.Caption.value -> "caption"
                DashRole.Subtitle.value -> "subtitle"
                DashRole.Sign.value -> "sign"
                DashRole.Description.value -> "description"
                DashRole.ForcedSubtitle.value -> "forced_subtitle"
                DashRole.EnhancedAudioIntelligibility.value -> null // Not passed on as a role.
                else -> null
            }
        }
    }
}
