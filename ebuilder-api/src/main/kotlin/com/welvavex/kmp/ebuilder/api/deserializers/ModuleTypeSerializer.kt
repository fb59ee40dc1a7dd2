/*
 * Reads ModuleType from an integer through ModuleType.fromInt and writes it as its ordinal, with
 * null kept as null in both directions.
 */
package com.welvavex.kmp.ebuilder.api.deserializers

import com.welvavex.kmp.ebuilder.api.models.workflow.ModuleType

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class ModuleTypeSerializer : KSerializer<ModuleType?> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("ModuleType", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): ModuleType? = if (decoder.decodeNotNullMark()) {
        ModuleType.fromInt(decoder.decodeInt())
    } else {
        decoder.decodeNull()
    }

    /**
     * The written number is the constant's declaration position, so it depends on the order of
     * ModuleType's constants. The first declared constant is written as 0.
     */
    override fun serialize(encoder: Encoder, value: ModuleType?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value.ordinal)
    }
}
