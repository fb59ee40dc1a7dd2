package com.welvavex.kmp.compose.ui.content.documentSignature

import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.workflow.signature.EnvelopeState
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.module.DocumentSignatureEvent
import com.welvavex.kmp.compose.ui.content.module.DocumentSignatureStateViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The document signature of an e-Builder workflow action (harbor-construct, RFI-0001 in project P-100): the action
 * "Answer" requires a signature, so taking it on the record opens the signature state screen, whose view model gets
 * the signing link from the stand-in; the web view follows it to the return URL, and the screen ends signed.
 */
class DocumentSignatureJobTest {
    @get:Rule
    val program = ProgramRule()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun stopCollecting() = scope.cancel()

    @Test
    fun theAnswerIsSignedInTheWebViewBeforeItIsTaken() {
        program.signIn("harbor-construct", "demo", "demo")
        program.openProject("P-100")
        val recordId = SessionDatabases().work.domainItemQueries.findById("RFI-0001").executeAsList().single().internalid
        val form = program.koin.get<DomainItemViewModel> { parametersOf(false, recordId, null, null) }
        scope.launch { form.domainItemUiState.collect {} }
        program.compose.waitUntil(20_000) { form.domainItemUiState.value.actions.orEmpty().any { it.id == "answer" } }
        assertTrue(form.domainItemUiState.value.actions.orEmpty().single { it.id == "answer" }.requiresSignature)

        // Taking the action opens the signature state screen (MainView's route), which answers whether it was signed.
        val route = CompletableDeferred<String>()
        val signed = CompletableDeferred<Any?>()
        form.onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent("answer"), {}, { route.complete(it); signed.await() })
        val opened = runBlocking { withTimeout(20_000) { route.await() } }
        assertTrue(opened.startsWith("/document-signature-state-screen?DOMAIN_ID=$recordId&ACTION_NAME=Answer"), opened)

        val screen = program.koin.get<DocumentSignatureStateViewModel> { parametersOf(recordId, "Answer") }
        program.compose.waitUntil(20_000) { !screen.documentSigningState.value.isLoadingStatus }
        assertEquals(EnvelopeState.SignatureRequired, screen.documentSigningState.value.signatureState)
        val link = requireNotNull(screen.documentSigningState.value.documentSignatureUrl)
        assertTrue(link.startsWith(program.standIns.ebuilderUrl.substringBefore("/api")), link)
        screen.raiseEvent(DocumentSignatureEvent.OnReviewAndSign)
        assertTrue(screen.documentSigningState.value.shouldOpenWebView)

        // The web view: the signing page, then the return URL it goes back to.
        val ended = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
            .send(HttpRequest.newBuilder(URI(link)).build(), HttpResponse.BodyHandlers.discarding()).uri().toString()
        screen.handleInstanceSignatureWebEvents(ended)
        assertEquals(EnvelopeState.EnvelopeSigned, screen.documentSigningState.value.signatureState)
        assertTrue(screen.isConfirmEnabled())
        screen.raiseEvent(DocumentSignatureEvent.OnConfirm) { signed.complete(it) }
        assertEquals(true, runBlocking { withTimeout(5_000) { signed.await() } })
        // Signed, the action is taken (in a scope of its own, not the form's) and the record screen closes.
        program.compose.waitUntil(20_000) { form.domainItemUiState.value.closeScreen }

        // The stand-in keeps the documents signed.
        val reloaded = program.koin.get<DocumentSignatureStateViewModel> { parametersOf(recordId, "Answer") }
        program.compose.waitUntil(20_000) { !reloaded.documentSigningState.value.isLoadingStatus }
        assertEquals(EnvelopeState.EnvelopeSigned, reloaded.documentSigningState.value.signatureState)

        // Signing that ends for a record no longer stored here still clears the loader.
        val missing = program.koin.get<DocumentSignatureStateViewModel> { parametersOf(-1L, "Answer") }
        missing.handleInstanceSignatureWebEvents(ended)
        program.compose.waitUntil(20_000) { !missing.documentSigningState.value.isLoadingStatus }
    }
}
