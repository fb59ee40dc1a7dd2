/*
 * Turns transcription events in global mode into text pasted at the cursor, with analytics and a
 * completion signal through the bound callback. Final live segments are pasted as they arrive when
 * live transcription is on. Otherwise the completed transcription is pasted, or left for
 * enhancement, and then passed to the transcription manager. Each handler reads the local config
 * again and runs on an IO scope. Every config failure branch and both failed-event handlers call
 * onProcessingCompleted before reporting, so the caller is told processing ended.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.analytics.TextType
import com.almefen.flow.core.domain.audio.entities.AudioProcessingConfig
import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.root.analytics.TranscriptTracker
import com.almefen.flow.core.presentation.platform.audio.TranscriptionManager
import com.almefen.flow.core.presentation.platform.input.AtMentionPasteHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class GlobalTranscriptFlowHandler(
    private val audioTranscriptionManager: TranscriptionManager,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val atMentionPasteHandler: AtMentionPasteHandler,
    private val transcriptTracker: TranscriptTracker,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
    contextProvider: CoroutineContextProvider,
) : TranscriptFlowHandler {
    override val mode = OperationMode.GLOBAL

    /**
     * SupervisorJob keeps one failing launch from cancelling the scope or its sibling launches.
     */
    private val scope = CoroutineScope(contextProvider.io + SupervisorJob())
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * The no-op default means events arriving before binding do nothing here. Binding replaces any
     * earlier callback rather than adding to it.
     */
    private var processingCallback: ProcessingCallback = ProcessingCallback {}

    override fun bindProcessingCallback(callback: ProcessingCallback) {
        processingCallback = callback
    }

    override fun onTranscriptionSegment(event: GenerateTranscriptionEvent.TranscriptionSegment) {
        // Only speech-final segments pass, so interim partial results of an utterance are never
        // pasted.
        if (!event.segment.speechFinal) return
        val transcript = event.segment.transcript
        if (transcript.isBlank()) return

        scope.launch(errorHandler) {
            when (val configResult = getLocalConfigUseCase()) {
                is Result.Success -> {
                    val localConfig = configResult.data
                    // When live transcription is off, segments are ignored and the text is pasted
                    // later by onTranscriptionCompleted.
                    if (!localConfig.liveTranscription) return@launch

                    val translation = event.segment.translation?.text
                    // With translation enabled but no translation on the segment, the transcript
                    // is pasted instead.
                    val textToPaste = if (localConfig.enableTranslation) {
                        translation ?: transcript
                    } else {
                        transcript
                    }

                    // The trailing space separates consecutive pastes: "hello" then "world"
                    // produce "hello world ".
                    atMentionPasteHandler.paste("$textToPaste ")

                    processingCallback.onProcessingCompleted()

                    // This repeats the condition behind textToPaste, so the tracked type matches
                    // the pasted text. The tracked length leaves out the trailing space.
                    val textType = if (event.segment.translation != null && localConfig.enableTranslation) {
                        TextType.TRANSLATION
                    } else {
                        TextType.TRANSCRIPT
                    }
                    transcriptTracker.trackTextPasted(mode, textType, textToPaste.length)
                }
                is Result.Failure -> {
                    processingCallback.onProcessingCompleted()
                    errorReporter.report(configResult.error)
                }
            }
        }
    }

    override fun onTranscriptionCompleted(event: GenerateTranscriptionEvent.TranscriptionCompleted) {
        val transcript = event.transcription.transcript
        val translation = event.transcription.translation

        scope.launch(errorHandler) {
            // Completion is tracked before the config is read, so it is recorded even when the
            // config lookup fails.
            transcriptTracker.trackTranscriptionCompleted(mode, transcript.length, translation != null)

            when (val configResult = getLocalConfigUseCase()) {
                is Result.Success -> {
                    val localConfig = configResult.data

                    // Live mode has already pasted the final segments
                    if (localConfig.liveTranscription) {
                        // Returning here also skips processTranscription, so live mode never hands
                        // the audio to the manager.
                        processingCallback.onProcessingCompleted()
                        return@launch
                    }

                    // With AI processing on, the enhanced text is pasted once enhancement completes
                    if (!localConfig.isAIProcessingEnabled) {
                        // Translation is preferred only when it is enabled and present; a null
                        // translation falls back to the transcript.
                        val textToPaste = if (localConfig.enableTranslation && translation != null) {
                            translation
                        } else {
                            transcript
                        }

                        val textType = if (localConfig.enableTranslation && translation != null) {
                            TextType.TRANSLATION
                        } else {
                            TextType.TRANSCRIPT
                        }

                        atMentionPasteHandler.paste("$textToPaste ")
                        processingCallback.onProcessingCompleted()

                        transcriptTracker.trackTextPasted(mode, textType, textToPaste.length)
                    }

                    // This runs whether or not text was pasted above. Enhancement follows the AI
                    // setting and command detection is always off. With AI on, nothing is pasted
                    // or signalled here; that is left to onEnhancementCompleted or
                    // onEnhanceTranscriptionFailed.
                    val config = AudioProcessingConfig(
                        isEnhancementEnabled = localConfig.isAIProcessingEnabled,
                        isCommandDetectionEnabled = false,
                        enableUpload = true,
                    )

                    audioTranscriptionManager.processTranscription(event.audioMetadata, config)
                }
                is Result.Failure -> {
                    processingCallback.onProcessingCompleted()
                    errorReporter.report(configResult.error)
                }
            }
        }
    }

    override fun onEnhancementCompleted(event: EnhanceTranscriptionEvent.Completed) {
        val enhancedText = event.response.enhancedText

        scope.launch(errorHandler) {
            // The enhanced text is pasted without reading the config again.
            atMentionPasteHandler.paste("$enhancedText ")
            processingCallback.onProcessingCompleted()

            transcriptTracker.trackEnhancementCompleted(mode, event.originalText.length, enhancedText.length)
            // Two events are tracked: enhancement with original and enhanced lengths, then the
            // paste itself typed as ENHANCED.
            transcriptTracker.trackTextPasted(mode, TextType.ENHANCED, enhancedText.length)
        }
    }

    override fun onEnhanceTranscriptionFailed(event: EnhanceTranscriptionEvent.Failed) {
        // This runs directly on the caller's thread, not in the scope, so it cannot be cancelled
        // by cleanup.
        processingCallback.onProcessingCompleted()
        errorReporter.report(event.error)
        transcriptTracker.trackEnhancementFailed(mode, event.error)
    }

    override fun onFinalizeTranscriptionFailed(event: FinalizeTranscriptionEvent.Failed) {
        processingCallback.onProcessingCompleted()
        errorReporter.report(event.error)
        transcriptTracker.trackFinalizationFailed(mode, event.error)
    }

    override fun cleanup() {
        // Only the children are cancelled; the scope's own job stays active, so later events still
        // launch after cleanup.
        scope.coroutineContext.cancelChildren()
    }
}
