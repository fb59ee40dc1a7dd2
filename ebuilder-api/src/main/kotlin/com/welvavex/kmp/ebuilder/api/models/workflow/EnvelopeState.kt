/*
 * Lists envelope states whose ordinals serve as their serialized integer codes, so reordering
 * entries changes the values on the wire.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.Serializable

@Serializable(with = EnvelopStateSerializer::class)
enum class EnvelopeState {
    Undefined,
    SignatureRequired,
    EnvelopeSigned,
    UserNotInEnvelope,
    FilesMissing,
    FilesInvalidFormat,
    TimedOut,
    Closed,
    CancelledOrViewingCompleted,
    Saved,
    Sent,
    Discarded,
    ExternalSignersCorrected;

    companion object {
        /**
         * Returns null for any value outside 0..12.
         */
        fun fromInt(value: Int) = entries.firstOrNull { it.ordinal == value }
    }
}
