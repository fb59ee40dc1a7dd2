package com.welvavex.data.repository.workflow.signature

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.EbuilderApi
import com.welvavex.kmp.ebuilder.api.models.workflow.EnvelopeState as RemoteEnvelopeState

/** Where a workflow instance's document is signed, and how far its signing got. */
data class WorkflowSignatureInfo(val signatureUrl: String, val envelopeState: EnvelopeState)

/** Asks the construction back end for the signing link of a workflow instance (a record's server id). */
fun interface SignatureLinkSource {
    suspend fun signatureInfo(instanceId: String): WorkflowSignatureInfo?
}

class EbuilderSignatureLinkSource(
    private val api: () -> EbuilderApi?,
    private val credentials: CredentialsServiceInterface,
) : SignatureLinkSource {
    override suspend fun signatureInfo(instanceId: String): WorkflowSignatureInfo? {
        val ebuilder = api() ?: return null
        val userId = credentials.userId ?: return null
        val projectId = credentials.projectId ?: return null
        val info = ebuilder.workflow.getWorkflowInstanceSignatureInfo(userId, projectId, instanceId)
        return WorkflowSignatureInfo(info.signatureUrl, info.envelopeState.toEnvelopeState())
    }
}

/** The signing states the screens tell apart; the back end's other states show as their nearest. */
fun RemoteEnvelopeState.toEnvelopeState(): EnvelopeState = when (this) {
    RemoteEnvelopeState.SignatureRequired, RemoteEnvelopeState.Sent, RemoteEnvelopeState.Saved,
    RemoteEnvelopeState.ExternalSignersCorrected -> EnvelopeState.SignatureRequired
    RemoteEnvelopeState.EnvelopeSigned -> EnvelopeState.EnvelopeSigned
    RemoteEnvelopeState.CancelledOrViewingCompleted, RemoteEnvelopeState.Closed, RemoteEnvelopeState.Discarded,
    RemoteEnvelopeState.TimedOut -> EnvelopeState.CancelledOrViewingCompleted
    RemoteEnvelopeState.UserNotInEnvelope -> EnvelopeState.UserNotInEnvelope
    RemoteEnvelopeState.FilesMissing -> EnvelopeState.FilesMissing
    RemoteEnvelopeState.FilesInvalidFormat -> EnvelopeState.FilesInvalidFormat
    RemoteEnvelopeState.Undefined -> EnvelopeState.Undefined
}
