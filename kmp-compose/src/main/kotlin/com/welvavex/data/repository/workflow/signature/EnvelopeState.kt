package com.welvavex.data.repository.workflow.signature

/** Where a record's document-signing envelope stands for the signed-in user. */
sealed class EnvelopeState {
    data object Undefined : EnvelopeState()
    data object SignatureRequired : EnvelopeState()
    data object EnvelopeSigned : EnvelopeState()
    data object CancelledOrViewingCompleted : EnvelopeState()
    data object UserNotInEnvelope : EnvelopeState()
    data object FilesMissing : EnvelopeState()
    data object FilesInvalidFormat : EnvelopeState()

    companion object {
        /** The state the signing service reports by name; unknown names are [Undefined]. */
        fun fromString(value: String?): EnvelopeState = when (value?.lowercase()?.replace("_", "")) {
            "signaturerequired", "sent", "delivered" -> SignatureRequired
            "envelopesigned", "signed", "completed" -> EnvelopeSigned
            "cancelledorviewingcompleted", "voided", "declined", "cancelled" -> CancelledOrViewingCompleted
            "usernotinenvelope" -> UserNotInEnvelope
            "filesmissing" -> FilesMissing
            "filesinvalidformat" -> FilesInvalidFormat
            else -> Undefined
        }
    }
}
