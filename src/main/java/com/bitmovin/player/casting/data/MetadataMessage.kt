package com.bitmovin.player.casting.data

/**
 * A message carrying arbitrary metadata.
 * @property type The message type, [TYPE_V3] by default.
 * @property data The metadata as a key-value map.
 */
data class MetadataMessage(
    val type: Any = TYPE_V3,
    val data: Map<String, Any>
)

/**
 * Default for MetadataMessage.type; internal, so callers outside this module can only rely on the
 * default.
 */
internal const val TYPE_V3 = "METADATA"
