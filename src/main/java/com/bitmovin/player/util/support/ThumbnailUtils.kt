package com.bitmovin.player.util.support

import android.net.Uri
import com.bitmovin.player.api.media.thumbnail.Thumbnail

/**
 * Helpers for thumbnails handed to the web UI.
 */
object ThumbnailUtils {
    /**
     * The same thumbnail with another image URI.
     */
    @JvmStatic
    fun copyWithUri(thumbnail: Thumbnail, uri: Uri): Thumbnail = thumbnail.copy(uri = uri)
}
