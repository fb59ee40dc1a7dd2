/*
 * Maps DisplayAs to and from a plain integer through DisplayAs.fromInt and toInt, and keeps a null
 * value as null in both directions.
 */
package com.welvavex.kmp.ebuilder.api.deserializers

import com.welvavex.kmp.ebuilder.api.models.workflow.DisplayAs

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class DisplayAsSerializer : KSerializer<DisplayAs?> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("DisplayAs", PrimitiveKind.INT)

    /**
     * decodeNotNullMark checks for a null token before any int is read. On null, decodeNull
     * consumes the token and the result is null.
     */
    override fun deserialize(decoder: Decoder): DisplayAs? = if (decoder.decodeNotNullMark()) {
        DisplayAs.fromInt(decoder.decodeInt())
    } else {
        decoder.decodeNull()
    }

    override fun serialize(encoder: Encoder, value: DisplayAs?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value.toInt())
    }
}
