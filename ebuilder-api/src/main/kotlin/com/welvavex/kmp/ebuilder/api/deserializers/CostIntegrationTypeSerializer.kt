package com.welvavex.kmp.ebuilder.api.deserializers

import com.welvavex.kmp.ebuilder.api.models.workflow.CostIntegrationType
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Handles custom serialization for the nullable [CostIntegrationType] enum.
 *
 * Integer values from the backend API are mapped through [CostIntegrationType.fromInt];
 * values are written as the enum's ordinal, and null is kept as null.
 */
class CostIntegrationTypeSerializer : KSerializer<CostIntegrationType?> {

    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("CostIntegrationType", PrimitiveKind.INT)

    @OptIn(ExperimentalSerializationApi::class)
    override fun deserialize(decoder: Decoder): CostIntegrationType? {
        // A JSON null is detected before decodeInt runs, so null reads back as null instead of
        // failing as an integer.
        if (decoder.decodeNotNullMark()) {
            return CostIntegrationType.fromInt(decoder.decodeInt())
        }
        return decoder.decodeNull()
    }

    override fun serialize(encoder: Encoder, value: CostIntegrationType?) {
        if (value == null) {
            encoder.encodeNull()
            return
        }
        // Writes the wire code that fromInt reads back.
        encoder.encodeInt(value.value)
    }
}
