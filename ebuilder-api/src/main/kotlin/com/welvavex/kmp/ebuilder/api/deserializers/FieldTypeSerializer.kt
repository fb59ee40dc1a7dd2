/*
 * Converts FieldType to and from a plain integer using FieldType.fromInt and toInt, and passes
 * null straight through in both directions.
 */
package com.welvavex.kmp.ebuilder.api.deserializers

import com.welvavex.kmp.ebuilder.api.models.workflow.FieldType

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class FieldTypeSerializer : KSerializer<FieldType?> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("FieldType", PrimitiveKind.INT)

    /**
     * The null mark is checked first, so a null token is consumed by decodeNull instead of being
     * read as an int.
     */
    override fun deserialize(decoder: Decoder): FieldType? = if (decoder.decodeNotNullMark()) {
        FieldType.fromInt(decoder.decodeInt())
    } else {
        decoder.decodeNull()
    }

    override fun serialize(encoder: Encoder, value: FieldType?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value.toInt())
    }
}
