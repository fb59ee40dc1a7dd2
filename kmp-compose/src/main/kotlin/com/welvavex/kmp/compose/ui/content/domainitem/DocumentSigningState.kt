/*
 * Immutable UI state for a document-signing screen; by default the status is loading, information
 * is shown, no URL exists and the envelope state is undefined.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.workflow.signature.EnvelopeState

data class DocumentSigningState(
    val isLoadingStatus: Boolean = true,
    val isLoadingUrl: Boolean = false,
    val showInformation: Boolean = true,
    val documentSignatureUrl: String? = null,
    val signatureState: EnvelopeState = EnvelopeState.Undefined,
    val shouldOpenWebView: Boolean = false,
    val showError: Boolean = false
)
