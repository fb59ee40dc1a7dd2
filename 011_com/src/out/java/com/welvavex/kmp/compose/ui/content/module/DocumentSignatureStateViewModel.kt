package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.workflow.signature.EnvelopeState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.localDraftBadgeBorder
import com.welvavex.kmp.compose.ui.content.domainitem.DocumentSigningState
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Holds the states for the document signature screen.
 *
 * @property domainItemId                       The Id for which the document signature states are managed.
 * @property actionName                         Name of the current action
 * @property domainItemRepository               The repository to load the domain item related data.
 * @property documentSigningState               The states in the document signing screen combined.
 * @property connectivityUtil                   The connectivity util to decide if tablet has internet connectivity or not.
 * @property analytics                          The common analytics instance.
 */
class DocumentSignatureStateViewModel(
    val domainItemId: Long,
    val actionName: String,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val analytics: AnalyticsInterface,
) : ViewModel() {

    // The combined state of the document signing screen
    private val _documentSigningState = MutableStateFlow(DocumentSigningState())
    val documentSigningState: StateFlow<DocumentSigningState> = _documentSigningState.asStateFlow()

    // Load the instance signature link, if available.
    init {
        // Loading starts as soon as the view model is created. Until it completes, the screen sees
        // the default DocumentSigningState.
        viewModelScope.launch {
            loadInstanceSignatureLink()
        }
    }

    fun raiseEvent(event: DocumentSignatureEvent, onBackWithResult: (Boolean) -> Unit = {}) {
        // Track analytics
        trackAnalytics(event)

        when (event) {
            is DocumentSignatureEvent.OnInformationCleared -> _documentSigningState.update {
                it.copy(
                    openLocalWebView = false,
                )
            }

            is DocumentSignatureEvent.OnReviewAndSign -> {
                // Uses the current connectivity value. When offline, the network error is shown
                // and the web view is not opened.
                if (connectivityUtil.isConnected().value) {
                    _documentSigningState.update {
                        it.copy(
                            shouldOpenWebView = true
                        )
                    }
                } else {
                    _documentSigningState.update {
                        it.copy(
                            isNetworkErrorDisplayed = true
                        )
                    }
                }
            }

            is DocumentSignatureEvent.OnConfirm -> {
                // Load latest signature status from server
                viewModelScope.launch {
                    onConfirm(onBackWithResult, this@DocumentSignatureStateViewModel)
                }
            }

            is DocumentSignatureEvent.OnBack -> {
                // While the web view is open, back only closes it. The caller's callback runs only
                // when the web view is already closed.
                if (documentSigningState.value.shouldOpenWebView) {
                    _documentSigningState.update {
                        it.copy(
                            shouldOpenWebView = false,
                        )
                    }
                } else {
                    // The caller receives true only for a signed, or cancelled-or-viewed, envelope
                    // (see canProceedWithAction).
                    onBackWithResult(canProceedWithAction())
                }
            }

            // Clears both the network error and the load error dialog, whichever one is showing.
            DocumentSignatureEvent.DismissDialog -> {
                _documentSigningState.update {
                    it.copy(
                        isNetworkErrorDisplayed = false,
                        isDialogDisplayed = false,
                    )
                }
            }
        }
    }

    /**
     * Tracks analytics for the signing flow, we want signature status of a document from the beginning to end of the flow.
     */
    fun trackAnalytics(event: DocumentSignatureEvent) {
        // Track the signature status when the user starts the signing process.
        if (event is DocumentSignatureEvent.OnReviewAndSign) {
            // This is the signature state from before the web view opens, marking the start of the
            // signing flow.
            val signatureState = _documentSigningState.value.signatureState
            analytics.trackEvent(
                ProductArea.ActivityDetails,
                ProductFeature.ElectronicSignature,
                payload = mapOf(
                    "signatureState" to signatureState
                )
            )
        }
    }

    /**
     * Checks if the user can proceed with the action or is allowed to leave the activity screen.
     */
    internal fun canProceedWithAction(): Boolean {
        // Only these two final states allow the user to leave or continue. Every other state,
        // including a failed load, returns false.
        return when (documentSigningState.value.signatureState) {
            EnvelopeState.EnvelopeSigned,
            EnvelopeState.CancelledOrViewingCompleted,
                -> true

            else -> false
        }
    }

    /**
     * Load signature link and signature status from the repository
     */
    private suspend fun loadInstanceSignatureLink() {
        // The repository is called off the main thread.
        withContext(Dispatchers.IO) {
            try {
                val domainItemLink = domainItemRepository.getWorkflowInstanceSignatureLink(domainItemId)
                // A missing link is turned into an exception so it takes the same error path as a
                // failing repository call.
                if (domainItemLink == null) {
                    throw Exception()
                }

                // Set the values from the entity
                _documentSigningState.update {
                    it.copy(
                        isSigningLoading = false,
                        metaDataSigningUrl = domainItemLink.signatureUrl,
                        signatureState = domainItemLink.envelopeState
                    )
                }
            } catch (e: Exception) {
                // Any load failure stops the loader and shows the error dialog. The URL and
                // signature state keep their defaults.
                _documentSigningState.update {
                    it.copy(
                        isSigningLoading = false,
                        isDialogDisplayed = true
                    )
                }
            }
        }
    }

    /**
     * Whether the [DocumentSignatureEvent.OnConfirm] button is enabled
     */
    fun isConfirmEnabled(): Boolean {
        // Confirm is only possible once the envelope is signed.
        return documentSigningState.value.signatureState == EnvelopeState.EnvelopeSigned
    }

    /**
     * Whether the [DocumentSignatureEvent.OnReviewAndSign] button is enabled
     */
    fun isReviewAndSignEnabled(): Boolean {
        return when (documentSigningState.value.signatureState) {
            // Review stays enabled after signing as well as before it.
            EnvelopeState.EnvelopeSigned,
            EnvelopeState.SignatureRequired,
            -> true

            else -> false
        }
    }

    /**
     * Gets appropriate text for instance signature section
     */
    fun getInfoText(): String {
        // Any state not listed here shows the general error text.
        return when (documentSigningState.value.signatureState) {
            EnvelopeState.EnvelopeSigned -> text(SharedRes.strings.signature_envelop_signed)
            EnvelopeState.CancelledOrViewingCompleted -> text(SharedRes.strings.signature_envelop_cancelled_or_viewing_completed)
            EnvelopeState.SignatureRequired -> text(SharedRes.strings.signature_envelop_signature_required)
            EnvelopeState.UserNotInEnvelope -> text(SharedRes.strings.signature_envelop_user_not_in_envelope)
            EnvelopeState.FilesMissing -> text(SharedRes.strings.signature_envelop_files_missing)
            EnvelopeState.FilesInvalidFormat -> text(SharedRes.strings.signature_envelop_files_invalid_format)
            else -> text(SharedRes.strings.signature_envelop_general_error)
        }
    }

    /**
     * Returns border color for the signature info section
     */
    @Composable
    fun getInfoBorderColor(): Color {
        // This matches getInfoTextColor, except for the fallback color.
        return when (documentSigningState.value.signatureState) {
            EnvelopeState.EnvelopeSigned,
            EnvelopeState.CancelledOrViewingCompleted,
            -> ModusTheme.colors.modusSuccessTint

            EnvelopeState.SignatureRequired -> ModusTheme.colors.primary

            else -> localDraftBadgeBorder
        }
    }

    /**
     * Returns color for signature info status text
     */
    @Composable
    fun getInfoTextColor(): Color {
        return when (documentSigningState.value.signatureState) {
            EnvelopeState.EnvelopeSigned,
            EnvelopeState.CancelledOrViewingCompleted,
            -> ModusTheme.colors.modusSuccessTint

            EnvelopeState.SignatureRequired -> ModusTheme.colors.primary

            else -> ModusTheme.colors.onSurface
        }
    }

    /**
     * Extracts and handles incoming events from the signing web page
     */
    fun handleInstanceSignatureWebEvents(url: String) {
        // Takes everything after the last "event=" in the URL, or an empty string when it is
        // absent, which falls to the no-op branch. For example "…?event=signing_complete" yields
        // "signing_complete", while "…?event=cancel&x=1" yields "cancel&x=1" and matches no
        // branch.
        val event = url.substringAfterLast("event=", "")
        when (event) {
            "cancel" -> {
                // User cancelled signing, close the web view
                _documentSigningState.update {
                    it.copy(
                        shouldOpenWebView = false,
                    )
                }
            }

            "signing_complete",
            "viewing_complete",
                -> {
                // Both completion events set the state to EnvelopeSigned locally, without waiting
                // for the server. The loading flag stays on until the refresh below finishes.
                _documentSigningState.update {
                    it.copy(
                        isSigningLoading = true,
                        signatureState = EnvelopeState.EnvelopeSigned,
                        shouldOpenWebView = false
                    )
                }

                // Signing or viewing is completed, refresh the domain item details from the server.
                viewModelScope.launch {
                    // If the domain item or its externalid is null, the block is skipped; the
                    // loading flag is reset in every case.
                    try {
                        domainItemRepository.getDomainItem(domainItemId)?.domainItem?.externalid?.let { externalId ->
                            domainItemRepository.loadDomainItemDetailsFromServer(externalId)
                        }
                    } finally {
                        _documentSigningState.update {
                            it.copy(
                                isSigningLoading = false,
                            )
                        }
                    }
                }
            }

            else -> {
                // no-op
            }
        }
    }

}
