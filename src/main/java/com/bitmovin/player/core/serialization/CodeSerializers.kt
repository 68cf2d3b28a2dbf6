/*
 * Gives each deficiency code family a kotlinx.serialization serializer that encodes a code as a
 * plain int and decodes it through that family's fromValue lookup. The six objects differ only in
 * their descriptor name and lookup; the shared base class does the encoding, the decoding and the
 * error on unknown numbers.
 */
package com.bitmovin.player.core.serialization

import com.bitmovin.player.api.deficiency.DeficiencyCode
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.deficiency.OfflineWarningCode
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a code as its number and reads it back by that number.
 */
abstract class CodeSerializer<T : DeficiencyCode>(name: String, private val fromValue: (Int) -> T?) : KSerializer<T> {
    /**
     * The name also serves as the serial name in the unknown-code error message.
     */
    override val descriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeInt(value.value)

    override fun deserialize(decoder: Decoder): T {
        val value = decoder.decodeInt()
        // A number the lookup does not know, such as a code of another family, makes decoding fail
        // with SerializationException instead of returning null.
        return fromValue(value) ?: throw SerializationException("Unknown ${descriptor.serialName} $value")
    }
}

/**
 * These are stateless singletons, usable as the serializer of any property of the matching code
 * type.
 */
object PlayerErrorCodeSerializer : CodeSerializer<PlayerErrorCode>("PlayerErrorCode", PlayerErrorCode::fromValue)
object PlayerWarningCodeSerializer : CodeSerializer<PlayerWarningCode>("PlayerWarningCode", PlayerWarningCode::fromValue)
object SourceErrorCodeSerializer : CodeSerializer<SourceErrorCode>("SourceErrorCode", SourceErrorCode::fromValue)
object SourceWarningCodeSerializer : CodeSerializer<SourceWarningCode>("SourceWarningCode", SourceWarningCode::fromValue)
object OfflineErrorCodeSerializer : CodeSerializer<OfflineErrorCode>("OfflineErrorCode", OfflineErrorCode::fromValue)
object OfflineWarningCodeSerializer : CodeSerializer<OfflineWarningCode>("OfflineWarningCode", OfflineWarningCode::fromValue)
