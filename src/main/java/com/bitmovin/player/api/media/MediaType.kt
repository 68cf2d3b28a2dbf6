/*
 * Enumerates the two media kinds, audio and video.
 */
package com.bitmovin.player.api.media

enum class MediaType {Audio, Video}
