/*
 * Runs the electronic signature screen for one domain item. When built, it fetches the item's
 * signature link and envelope state into one state flow. UI events arrive through raiseEvent and
 * web view URLs through handleInstanceSignatureWebEvents, and both change that same flow. The
 * getters read its current envelope state to decide button enablement, info text and colors.
 * canProceedWithAction supplies the result passed back when the screen is left or confirmed.
 */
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
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DocumentSignatureStateViewModel(
    val domainItemId: Long,
    val actionName: String,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val analytics: AnalyticsInterface,
) : ViewModel() {

    /**
     * This is the single source of screen state. Every change goes through update, so the
     * IO-thread load and the event handlers each apply copy to the latest value rather than to a
     * stale one.
     */
    private val _documentSigningState = MutableStateFlow(
        DocumentSigningState()
    )

    val documentSigningState: StateFlow<DocumentSigningState> = _documentSigningState.asStateFlow()

    init {
        // Loading starts as soon as the view model exists, so the getters can be called against
        // the default signature state before the fetch completes.
        viewModelScope.launch {
            loadInstanceSignatureLink()
        }
    }

    fun raiseEvent(
        event: DocumentSignatureEvent,
        onBackWithResult: (Boolean) -> Unit = {}
    ) {
        // Analytics runs before the state changes, so the tracked signature state is the one shown
        // when the user tapped.
        trackAnalytics(event)

        when (event) {
            is DocumentSignatureEvent.OnBack -> {
                // Back first closes an open web view. Only a back press with the web view already
                // closed leaves the screen, reporting whether the action may proceed.
                if (documentSigningState.value.shouldOpenWebView) {
                    _documentSigningState.update { currentState ->
                        currentState.copy(
                            shouldOpenWebView = false
                        )
                    }
                } else {
                    onBackWithResult(canProceedWithAction())
                }
            }
            is DocumentSignatureEvent.OnReviewAndSign -> {
                // The connectivity value is read once at tap time. Offline, an error flag is
                // raised instead of opening the web view, and DismissDialog clears it again.
                if (!connectivityUtil.isConnected().value) {
                    _documentSigningState.update { currentState ->
                        currentState.copy(
                            showError = true
                        )
                    }
                } else {
                    _documentSigningState.update { currentState ->
                        currentState.copy(
                            shouldOpenWebView = true
                        )
                    }
                }
            }
            is DocumentSignatureEvent.OnInformationCleared -> {
                _documentSigningState.update { currentState ->
                    currentState.copy(
                        showInformation = false
                    )
                }
            }
            is DocumentSignatureEvent.OnConfirm -> {
                // Unlike OnBack, the result callback is called from a coroutine in viewModelScope
                // rather than directly, so it does not run once that scope is cancelled.
                viewModelScope.launch {
                    onBackWithResult(canProceedWithAction())
                }
            }
            DocumentSignatureEvent.DismissDialog -> {
                _documentSigningState.update { currentState ->
                    currentState.copy(
                        showError = false
                    )
                }
            }
        }
    }

    fun trackAnalytics(event: DocumentSignatureEvent) {
        // Only OnReviewAndSign is tracked; every other event reaches raiseEvent's when without an
        // analytics call.
        if (event is DocumentSignatureEvent.OnReviewAndSign) {
            val state = documentSigningState.value.signatureState
            analytics.trackEvent(
                area = ProductArea.ActivityDetails,
                feature = ProductFeature.ElectronicSignature,
                subfeature = SubFeature.None,
                properties = mapOf(
                    "signatureState" to state
                )
            )
        }
    }

    /**
     * Returns true for EnvelopeSigned and CancelledOrViewingCompleted. For example,
     * SignatureRequired gives false, so leaving with Back reports false.
     */
    internal fun canProceedWithAction(): Boolean {
        val state = documentSigningState.value.signatureState

        return when (state) {
            EnvelopeState.EnvelopeSigned,
            EnvelopeState.CancelledOrViewingCompleted -> true
            else -> false
        }
    }

    private suspend fun loadInstanceSignatureLink() {
        // The repository fetch runs on the IO dispatcher and its result is awaited before the
        // state is touched.
        withContext(Dispatchers.IO) {

            val documentInfo = async {
                domainItemRepository.getWorkflowInstanceSignatureLink(domainItemId)
            }.await()

            // A null result leaves the state exactly as it was, with no URL or signature state set
            // and no retry.
            if (documentInfo == null) return@withContext

            _documentSigningState.update { currentState ->
                currentState.copy(
                    isLoadingStatus = false,
                    documentSignatureUrl = documentInfo.signatureUrl,
                    signatureState = documentInfo.envelopeState
                )
            }
        }
    }

    /**
     * Confirm needs EnvelopeSigned only. This is narrower than canProceedWithAction, which also
     * accepts CancelledOrViewingCompleted.
     */
    fun isConfirmEnabled(): Boolean {
        val state = documentSigningState.value

        return when (state.signatureState) {
            EnvelopeState.EnvelopeSigned -> true
            else -> false
        }
    }

    /**
     * Review-and-sign stays enabled after signing as well as while a signature is required. Every
     * other state disables it.
     */
    fun isReviewAndSignEnabled(): Boolean {
        val state = documentSigningState.value

        return when (state.signatureState) {
            EnvelopeState.EnvelopeSigned,
            EnvelopeState.SignatureRequired -> true
            else -> false
        }
    }

    /**
     * Each listed envelope state maps to its own string. Any other state falls back to the general
     * error text.
     */
    fun getInfoText(): String {
        val state = documentSigningState.value

        return when (state.signatureState) {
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
     * Border and text colors agree for the listed states (success tint for signed or completed,
     * primary for SignatureRequired). They differ only in the fallback: the draft badge border
     * here versus onSurface for text.
     */
    @Composable
    fun getInfoBorderColor(): Color {
        val state = documentSigningState.value

        return when (state.signatureState) {
            EnvelopeState.EnvelopeSigned,
            EnvelopeState.CancelledOrViewingCompleted -> ModusTheme.colors.modusSuccessTint
            EnvelopeState.SignatureRequired -> ModusTheme.colors.primary
            else -> localDraftBadgeBorder
        }
    }

    @Composable
    fun getInfoTextColor(): Color {
        val state = documentSigningState.value

        return when (state.signatureState) {
            EnvelopeState.EnvelopeSigned,
            EnvelopeState.CancelledOrViewingCompleted -> ModusTheme.colors.modusSuccessTint
            EnvelopeState.SignatureRequired -> ModusTheme.colors.primary
            else -> ModusTheme.colors.onSurface

        }
    }

    /**
     * The event name is the text after the last "event=", or empty if there is none. For example,
     * "...?event=signing_complete" yields "signing_complete". Names other than the three handled
     * are ignored. signing_complete sets EnvelopeSigned at once, while viewing_complete keeps the
     * current signature state.
     */
    fun handleInstanceSignatureWebEvents(url: String) {

        val event = url.substringAfterLast("event=", "")

        // Result of a completed action
        when (event) {
            "cancel" -> {
                // close the web-page
                _documentSigningState.update { currentState ->
                    currentState.copy(
                        shouldOpenWebView = false
                    )
                }
            }
            "viewing_complete",
            "signing_complete" -> {
                // close the web-page and show loading state
                _documentSigningState.update { currentState ->
                    currentState.copy(
                        isLoadingStatus = true,
                        signatureState = if (event == "signing_complete") EnvelopeState.EnvelopeSigned else currentState.signatureState,
                        shouldOpenWebView = false
                    )
                }

                // If the item or its external id is null nothing is reloaded, and isLoadingStatus is
                // cleared all the same.
                viewModelScope.launch {
                    // Reload the item details after the document was signed or viewed
                    domainItemRepository.getDomainItem(domainItemId)?.domainItem?.externalid?.let {
                        // The server reload is keyed by the item's external id rather than by
                        // domainItemId.
                        domainItemRepository.loadDomainItemDetailsFromServer(it)
                    }

                    _documentSigningState.update { currentState ->
                        currentState.copy(
                            isLoadingStatus = false
                        )
                    }
                }
            }
        }
    }
}
