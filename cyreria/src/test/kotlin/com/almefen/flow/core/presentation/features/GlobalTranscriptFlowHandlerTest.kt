/*
 * Drives GlobalTranscriptFlowHandler with real config, paste and error-handling collaborators and
 * a fake transcription manager. Everything runs on an unconfined test dispatcher, so each handler
 * call finishes before the assertions that follow. The tests cover three cases: live dictation
 * pasting final segments one by one, a plain completed transcript pasted at once, and AI
 * enhancement, where the paste waits for onEnhancementCompleted. pasted records what reached the
 * input, manager.processed what was handed on for processing, and completions how often the
 * processing callback fired.
 */
package com.almefen.flow.core.presentation.features

import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.EnhancedTranscription
import com.almefen.flow.core.domain.audio.entities.Transcription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.presentation.TestContextProvider
import com.almefen.flow.core.presentation.errors.DefaultErrorReporter
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.root.analytics.TranscriptTracker
import com.almefen.flow.core.presentation.features.root.coordinator.GlobalTranscriptFlowHandler
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler
import com.almefen.flow.core.presentation.platform.input.AtMentionPasteHandler
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalCoroutinesApi::class)
class GlobalTranscriptFlowHandlerTest {
    private val pasted = mutableListOf<String>()
    private val manager = FakeTranscriptionManager()
    private var completions = 0
    private val audio = AudioMetadata(name = "s1.wav", path = "/tmp/s1.wav", size = 10)

    /**
     * Builds a new handler for each test. TestContextProvider(coroutineContext) puts the handler's
     * io, default and main work on this TestScope's dispatcher, and the paste target only appends
     * to pasted.
     */
    private fun TestScope.handler(config: LocalConfig): GlobalTranscriptFlowHandler {
        val input = object : ActiveInputHandler {
            override suspend fun paste(text: String) { pasted += text }
            override fun copy(text: String) {}
        }
        val reporter = DefaultErrorReporter()
        // The processing callback is bound before the handler is returned, so every completion
        // during the test is counted.
        return GlobalTranscriptFlowHandler(
            audioTranscriptionManager = manager,
            getLocalConfigUseCase = GetLocalConfigUseCase(InMemoryConfigRepository(config)),
            atMentionPasteHandler = AtMentionPasteHandler(input),
            transcriptTracker = TranscriptTracker(AnalyticsEventDispatcher()),
            errorReporter = reporter,
            errorHandlingFactory = ErrorHandlingFactory(reporter),
            contextProvider = TestContextProvider(coroutineContext),
        ).also { it.bindProcessingCallback { completions++ } }
    }

    /**
     * Builds a segment of session s1 in which isFinal and speechFinal share one flag. A
     * translation, when given, is wrapped as the frame's translation.
     */
    private fun segment(text: String, final: Boolean, translation: String? = null) =
        GenerateTranscriptionEvent.TranscriptionSegment(
            sessionId = "s1",
            segment = TranscriptionFrame(
                transcript = text,
                isFinal = final,
                speechFinal = final,
                translation = translation?.let { TranscriptionFrame.Translation(it) },
            ),
        )

    /**
     * The fifth argument is the number of space-separated words, for example 4 for "um so the
     * plan". The other numbers are fixed.
     */
    private fun completed(text: String, translation: String? = null) =
        GenerateTranscriptionEvent.TranscriptionCompleted(
            sessionId = "s1",
            transcription = Transcription(1.0, 0.0, text, 0.9, text.split(" ").size, true, true, translation),
            audioMetadata = audio,
        )

    @Test
    fun `live dictation pastes each finished sentence, translated when translation is on`() = runTest(UnconfinedTestDispatcher()) {
        val handler = handler(LocalConfig(liveTranscription = true, enableTranslation = true))
        // The expected output is that the partial "hel" pastes nothing. Each final segment pastes
        // its translation if it has one, otherwise its transcript, followed by a trailing space.
        handler.onTranscriptionSegment(segment("hel", final = false))
        handler.onTranscriptionSegment(segment("hello there", final = true, translation = "hallo daar"))
        handler.onTranscriptionSegment(segment("no translation", final = true))
        // In live mode the completed event pastes nothing more and hands nothing to the manager.
        // These four calls are expected to fire the processing callback three times.
        handler.onTranscriptionCompleted(completed("hello there no translation"))

        assertEquals(listOf("hallo daar ", "no translation "), pasted)
        assertTrue(manager.processed.isEmpty())
        assertEquals(3, completions)
    }

    @Test
    fun `without AI the transcript is pasted at once and only finalized`() = runTest(UnconfinedTestDispatcher()) {
        val handler = handler(LocalConfig())
        // With a default LocalConfig the text is pasted with a trailing space and handed to the
        // manager once, with enhancement off.
        handler.onTranscriptionCompleted(completed("plain text"))

        assertEquals(listOf("plain text "), pasted)
        assertEquals(1, completions)
        assertEquals(false, manager.processed.single().isEnhancementEnabled)
    }

    @Test
    fun `with AI enhancement the enhanced text is pasted instead, after enhancement`() = runTest(UnconfinedTestDispatcher()) {
        val handler = handler(LocalConfig(aiEnhancement = true))
        // With aiEnhancement on, the completed transcript is handed on with enhancement enabled
        // and nothing is pasted yet.
        handler.onTranscriptionCompleted(completed("um so the plan"))
        assertTrue(pasted.isEmpty())
        assertEquals(true, manager.processed.single().isEnhancementEnabled)

        handler.onEnhancementCompleted(
            EnhanceTranscriptionEvent.Completed(
                sessionId = "s1",
                originalText = "um so the plan",
                response = EnhancedTranscription(enhancedText = "The plan.", plainText = "the plan", context = "GENERAL"),
            ),
        )
        // The enhanced text is pasted, not plainText or the original. completions stays at 1
        // across the whole two-step flow.
        assertEquals(listOf("The plan. "), pasted)
        assertEquals(1, completions)
    }
}
