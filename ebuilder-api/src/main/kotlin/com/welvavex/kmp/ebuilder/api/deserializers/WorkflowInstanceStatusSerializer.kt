/*
 * Reads WorkflowInstanceStatus from a string through WorkflowInstanceStatus.fromString and writes
 * it as its ordinal in text form; null maps to null in both directions.
 */
package com.welvavex.kmp.ebuilder.api.deserializers

import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceStatus

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class WorkflowInstanceStatusSerializer : KSerializer<WorkflowInstanceStatus?> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("WorkflowInstanceStatus", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): WorkflowInstanceStatus? = if (decoder.decodeNotNullMark()) {
        WorkflowInstanceStatus.fromString(decoder.decodeString())
    } else {
        null
    }

    /**
     * The output follows declaration order: for example, the third declared constant is written as
     * the string "2".
     */
    override fun serialize(encoder: Encoder, value: WorkflowInstanceStatus?) {
        if (value == null) encoder.encodeNull() else encoder.encodeString(value.ordinal.toString())
    }
}
