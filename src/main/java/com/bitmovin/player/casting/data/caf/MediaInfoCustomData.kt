/*
 * Serializable bundle of nullable DRM config and metadata plus source options, whose serializer
 * must come from the serializers module because of @Contextual.
 */
package com.bitmovin.player.casting.data.caf

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
internal data class MediaInfoCustomData(
    val drm: CafDrmConfig?,
    val metadata: Map<String, String>?,
    @Contextual
    val options: CafSourceOptions,
)
