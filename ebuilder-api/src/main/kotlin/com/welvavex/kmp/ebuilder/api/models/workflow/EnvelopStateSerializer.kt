/*
 * Maps EnvelopeState to and from a plain integer equal to the enum ordinal, so the serialized form
 * depends on declaration order.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class EnvelopStateSerializer : KSerializer<EnvelopeState>{
    /**
     * Declared as a primitive INT, so formats write the state as a bare number rather than a name.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("EnvelopeState", PrimitiveKind.INT)

    // Unknown ordinals fall back to Undefined
    override fun deserialize(decoder: Decoder): EnvelopeState =
        EnvelopeState.fromInt(decoder.decodeInt()) ?: EnvelopeState.Undefined

    /**
     * Writes the ordinal, which fromInt maps back to the same entry; for example, Closed is 7.
     */
    override fun serialize(encoder: Encoder, value: EnvelopeState) =
        encoder.encodeInt(value.ordinal)

}
