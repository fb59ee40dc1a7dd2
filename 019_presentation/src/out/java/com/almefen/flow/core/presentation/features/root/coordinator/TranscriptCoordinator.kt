/*
 * Coordinates dictation: hotkey triggers and UI events become start, stop and cancel calls on the
 * audio transcription manager, and that manager's event streams become state updates, text pastes,
 * analytics and error reports. onEvent is the only entry point, and Initialize has to come first:
 * under the mutex it registers hotkeys once and launches one long-lived collector per event
 * stream. Trigger, enhancement and finalization events are dropped until isInitialized is true.
 * The state flow carries isRecording and amplitude, while isTogglePending bridges the gap between
 * asking to record and the RecordingStarted event arriving. cleanup cancels the scope, which ends
 * every collector.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.analytics.TextType
import com.almefen.flow.core.domain.analytics.TriggerMethod
import com.almefen.flow.core.domain.audio.entities.AudioProcessingConfig
import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.root.analytics.TranscriptTracker
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.input.AtMentionPasteHandler
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver
import com.almefen.flow.core.presentation.platform.permission.Permission
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import com.almefen.flow.core.presentation.platform.permission.PermissionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TranscriptCoordinator(
    private val getTriggerHotkeysUseCase: GetTriggerHotkeysUseCase,
    private val recordingTriggerManager: RecordingTriggerManager,
    private val audioTranscriptionManager: AudioTranscriptionManager,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val recordingSoundPlayer: RecordingSoundPlayer,
    private val atMentionPasteHandler: AtMentionPasteHandler,
    private val permissionOrchestrator: PermissionOrchestrator,
    private val transcriptTracker: TranscriptTracker,
    private val foregroundObserver: AppForegroundObserver,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
    contextProvider: CoroutineContextProvider,
) : Loggeable {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings, so a crash in
     * one handler does not stop the long-running collectors.
     */
    private val coroutineScope = CoroutineScope(contextProvider.io + SupervisorJob())
    /**
     * Passed to every launch in this class, so a failure inside any coroutine goes to this
     * handler.
     */
    private val errorHandler = errorHandlingFactory.handler()
    /**
     * Serializes initialize, guards reads of isInitialized in the stream filters, and guards the
     * clearing of isTogglePending from within coroutines.
     */
    private val mutex = Mutex()
    /**
     * Becomes true only after all collectors have been launched, and it is never reset, so a
     * second Initialize does nothing.
     */
    private var isInitialized = false
    /**
     * Set when a start is requested and cleared when RecordingStarted arrives or the start fails.
     * It blocks a second start from repeated toggle presses in the gap before isRecording turns
     * true.
     */
    private var isTogglePending = false

    /**
     * Only the generate-event handlers write to this, so isRecording follows what the manager
     * reports rather than what was requested.
     */
    private val _state = MutableStateFlow(TranscriptState())
    val state: StateFlow<TranscriptState> = _state.asStateFlow()

    /**
     * With one slot of spare buffer, tryEmit can hold a single effect for a slow collector. If
     * that slot is full, tryEmit returns false and the effect is dropped. With no collector at
     * all, the effect is lost.
     */
    private val _effect = MutableSharedFlow<TranscriptEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<TranscriptEffect> = _effect.asSharedFlow()

    fun onEvent(event: TranscriptEvent) {
        when (event) {
            is TranscriptEvent.Initialize -> initialize()
            is TranscriptEvent.EnableHotkeys -> enableHotkeys()
            is TranscriptEvent.DisableHotkeys -> disableHotkeys()
            is TranscriptEvent.ToggleRecording -> toggleRecording()
            is TranscriptEvent.CancelRecording -> cancelRecording()
        }
    }

    /**
     * The work runs in a coroutine, so onEvent returns at once. Each observe call launches its own
     * coroutine, so all six calls finish quickly while still holding the lock.
     */
    private fun initialize() {
        coroutineScope.launch(errorHandler) {
            mutex.withLock {
                if (!isInitialized) {
                    recordingSoundPlayer.initialize()
                    startTriggerEvents()
                    observeKeyTriggerEvents()
                    observeAccessibilityPermissionOnResume()
                    observeGenerateTranscriptionEvents()
                    observeEnhanceTranscriptionEvents()
                    observeFinalizeTranscriptionEvents()

                    isInitialized = true
                }
            }
        }
    }

    private fun enableHotkeys() {
        startKeyEvents()
    }

    private fun disableHotkeys() {
        stopKeyEvents()
    }

    /**
     * Key events are refused only when accessibility is required and not granted. If the
     * permission is not required, keys always start. Example: required and Denied returns early,
     * while not required starts key events no matter what check would say.
     */
    private fun startKeyEvents() {
        if (
            permissionOrchestrator.isRequired(Permission.Accessibility) &&
            permissionOrchestrator.check(Permission.Accessibility) !is PermissionStatus.Granted
        )
            return

        recordingTriggerManager.startKeyEvents()
    }

    private fun stopKeyEvents() {
        recordingTriggerManager.stopKeyEvents()
    }

    /**
     * Does nothing on platforms where accessibility is not required. Otherwise it applies the
     * current permission once, then again on each return to the foreground, so a grant or revoke
     * made while the app was in the background takes effect when it comes back.
     */
    private fun observeAccessibilityPermissionOnResume() {
        if (!permissionOrchestrator.isRequired(Permission.Accessibility)) {
            return
        }

        coroutineScope.launch(errorHandler) {
            updateKeyEventsForAccessibility()
            foregroundObserver.onForeground.collect {
                updateKeyEventsForAccessibility()
            }
        }
    }

    private fun updateKeyEventsForAccessibility() {
        if (permissionOrchestrator.check(Permission.Accessibility) is PermissionStatus.Granted) {
            startKeyEvents()
        } else {
            stopKeyEvents()
        }
    }

    /**
     * A null user-set list falls back to its default, and hold and toggle lists are resolved
     * separately. If the use case fails, the error is reported and trigger events are never
     * started.
     */
    private fun startTriggerEvents() {
        coroutineScope.launch(errorHandler) {
            when (val result = getTriggerHotkeysUseCase()) {
                is Result.Success -> {
                    val hotkeys = result.data
                    val holdHotkeys = hotkeys.holdHotkeys ?: hotkeys.defaultHoldHotkeys
                    val toggleHotkeys = hotkeys.toggleHotkeys ?: hotkeys.defaultToggleHotkeys
                    recordingTriggerManager.registerHoldKeys(holdHotkeys)
                    recordingTriggerManager.registerToggleKeys(toggleHotkeys)
                    recordingTriggerManager.startTriggerEvents()
                }
                is Result.Failure -> {
                    errorReporter.report(result.error)
                }
            }
        }
    }

    /**
     * Events that arrive before isInitialized is true are dropped by the filter, not queued. Hold
     * presses and releases act only on isRecording. A hold press does not set isTogglePending.
     */
    private fun observeKeyTriggerEvents() {
        coroutineScope.launch(errorHandler) {
            recordingTriggerManager.triggerEvents
                .filter { mutex.withLock { isInitialized } }
                .collect { event ->
                    debug { "Trigger event: $event" }
                    when (event) {
                        is TriggerEvent.HoldPressed -> {
                            if (!state.value.isRecording) {
                                startTranscription(TriggerMethod.HOLD_KEY)
                            }
                        }

                        is TriggerEvent.HoldReleased -> {
                            if (state.value.isRecording) {
                                stopTranscription()
                            }
                        }

                        is TriggerEvent.TogglePressed -> {
                            // isRecording turns true only when RecordingStarted arrives. Until
                            // then, repeated toggle presses see false and are stopped from
                            // starting again only by the pending flag.
                            if (state.value.isRecording) {
                                stopTranscription()
                            } else if (!isTogglePending) {
                                // Set before the start coroutine is launched. It is cleared on
                                // RecordingStarted, when permissions are missing, or when
                                // generation fails. If none of these happens, later toggles cannot
                                // start a recording.
                                isTogglePending = true
                                startTranscription(TriggerMethod.TOGGLE_KEY)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Same start and stop decision as the toggle hotkey, but it shares the same pending flag and
     * records the trigger as UNKNOWN through the default argument.
     */
    private fun toggleRecording() {
        if (state.value.isRecording) {
            stopTranscription()
        } else if (!isTogglePending) {
            isTogglePending = true
            startTranscription()
        }
    }

    /**
     * Permissions are checked first. If any are missing, recording is not started and the UI is
     * told through an effect.
     */
    private fun startTranscription(
        triggerMethod: TriggerMethod = TriggerMethod.UNKNOWN,
    ) {
        // Runs asynchronously, so the caller's pending flag is already set when this check
        // happens.
        coroutineScope.launch(errorHandler) {
            debug { "Checking missing permissions" }
            val missingPermissions = permissionOrchestrator.missingRequiredPermissions()
            // Missing permissions cancel any transcription in progress and clear the pending flag
            // so a later toggle can retry. The UI then gets the MissingPermissions effect, and no
            // start is tracked.
            if (missingPermissions.isNotEmpty()) {
                warn { "Missing permissions for transcription: $missingPermissions" }
                audioTranscriptionManager.cancelTranscription()
                mutex.withLock { isTogglePending = false }
                _effect.tryEmit(TranscriptEffect.MissingPermissions)
                return@launch
            }
            // The start is tracked before the manager is asked to start, so it is counted even if
            // the manager then fails.
            transcriptTracker.trackRecordingStarted(
                operationMode = audioTranscriptionManager.operationMode,
                triggerMethod = triggerMethod,
            )
            audioTranscriptionManager.startTranscription()
        }
    }

    private fun stopTranscription() {
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.stopTranscription()
        }
    }

    private fun cancelRecording() {
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.cancelTranscription()
        }
    }

    /**
     * Unlike the other collectors, this stream has no isInitialized filter, because only
     * initialize launches this collector.
     */
    private fun observeGenerateTranscriptionEvents() {
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.generateTranscriptionEvents.collect { event ->
                when (event) {
                    is GenerateTranscriptionEvent.RecordingStarted -> {
                        // The pending flag is cleared before isRecording turns true, so the next
                        // toggle press is read as a stop.
                        mutex.withLock { isTogglePending = false }
                        onRecordingStarted()
                    }

                    is GenerateTranscriptionEvent.RecordingCompleted -> onRecordingCompleted()

                    is GenerateTranscriptionEvent.AmplitudeChanged -> onAmplitudeChanged(event)

                    is GenerateTranscriptionEvent.TranscriptionSegment -> onTranscriptionSegment(
                        event
                    )

                    is GenerateTranscriptionEvent.TranscriptionCompleted -> onTranscriptionCompleted(
                        event
                    )

                    is GenerateTranscriptionEvent.RecordingCancelled -> onRecordingCancelled()

                    is GenerateTranscriptionEvent.Failed -> onGenerateTranscriptionFailed(event)
                }
            }
        }
    }

    private fun observeEnhanceTranscriptionEvents() {
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.enhancementTranscriptionEvents
                .filter { mutex.withLock { isInitialized } }
                .collect { event ->
                    when (event) {
                        is EnhanceTranscriptionEvent.Completed -> {
                            onEnhancementCompleted(event)
                        }

                        is EnhanceTranscriptionEvent.Failed -> {
                            onEnhanceTranscriptionFailed(event)
                        }
                    }
                }
        }
    }

    private fun observeFinalizeTranscriptionEvents() {
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.finalizeTranscriptionEvents
                .filter { mutex.withLock { isInitialized } }
                .collect { event ->
                    when (event) {
                        is FinalizeTranscriptionEvent.Failed -> {
                            onFinalizeTranscriptionFailed(event)
                        }
                    }
                }
        }
    }

    private fun onRecordingStarted() {
        _state.update { it.copy(isRecording = true) }
    }

    /**
     * Only cancellation resets amplitude. After a normal completion, amplitude keeps its last
     * value until the next AmplitudeChanged event.
     */
    private fun onRecordingCompleted() {
        _state.update { it.copy(isRecording = false) }
        transcriptTracker.trackRecordingCompleted(audioTranscriptionManager.operationMode)
    }

    private fun onRecordingCancelled() {
        _state.update { it.copy(isRecording = false, amplitude = 0f) }
    }

    /**
     * Live paste path. It is skipped in LOCAL mode, for segments that are not speech-final, and
     * for blank text. Pasting also needs liveTranscription in the local config.
     */
    private fun onTranscriptionSegment(event: GenerateTranscriptionEvent.TranscriptionSegment) {
        if (audioTranscriptionManager.operationMode == OperationMode.LOCAL) {
            return
        }

        if (!event.segment.speechFinal) {
            return
        }

        val text = event.segment.transcript
        if (text.isBlank()) {
            return
        }

        coroutineScope.launch(errorHandler) {
            when (val result = getLocalConfigUseCase()) {
                is Result.Success -> {
                    val localConfig = result.data
                    if (localConfig.liveTranscription) {
                        val translation = event.segment.translation
                        // Translated text wins only when translation is enabled and the segment's
                        // translation text is not null. Example: transcript "hola" with
                        // translation text "hello" and enableTranslation true pastes "hello ".
                        // With translation disabled it pastes "hola ".
                        val textToPaste = translation?.text?.let {
                            if (localConfig.enableTranslation) it else text
                        } ?: text

                        info { "onTranscriptionSegment: '${textToPaste.take(80)}' (${textToPaste.length} chars)" }
                        // The trailing space keeps consecutive live segments apart. The tracked
                        // length leaves it out, so "hello " is recorded as 5.
                        atMentionPasteHandler.paste("$textToPaste ")
                        transcriptTracker.trackTextPasted(
                            operationMode = audioTranscriptionManager.operationMode,
                            textType = if (translation != null && localConfig.enableTranslation) TextType.TRANSLATION else TextType.TRANSCRIPT,
                            textLength = textToPaste.length,
                        )
                    }
                }

                is Result.Failure -> {
                    errorReporter.report(result.error)
                }
            }
        }
    }

    /**
     * The end-of-transcription path. Nothing happens in LOCAL mode. Other modes are tracked, but
     * only GLOBAL goes on to paste or process. With liveTranscription on, the text was already
     * pasted segment by segment, so nothing is pasted here and processTranscription is not called.
     */
    private fun onTranscriptionCompleted(event: GenerateTranscriptionEvent.TranscriptionCompleted) {
        if (audioTranscriptionManager.operationMode == OperationMode.LOCAL) {
            return
        }

        val transcript = event.transcription.transcript
        val translation = event.transcription.translation

        info { "onTranscriptionCompleted: '${transcript.take(80)}' (${transcript.length} chars)" }

        coroutineScope.launch(errorHandler) {
            transcriptTracker.trackTranscriptionCompleted(
                operationMode = audioTranscriptionManager.operationMode,
                transcriptionLength = transcript.length,
                isTranslated = translation != null,
            )

            // Non-GLOBAL modes stop after tracking.
            if (audioTranscriptionManager.operationMode != OperationMode.GLOBAL) {
                return@launch
            }

            when (val result = getLocalConfigUseCase()) {
                is Result.Success -> {
                    val localConfig = result.data
                    if (!localConfig.liveTranscription) {
                        // With AI processing the enhanced text is pasted later instead
                        if (!localConfig.isAIProcessingEnabled) {
                            // Example: enableTranslation true with translation "hello" and
                            // transcript "hola" pastes "hello " as TRANSLATION. If translation is
                            // null, it pastes "hola " as TRANSCRIPT.
                            val textToPaste =
                                if (localConfig.enableTranslation && translation != null) {
                                    translation
                                } else {
                                    transcript
                                }
                            val textType =
                                if (localConfig.enableTranslation && translation != null) TextType.TRANSLATION else TextType.TRANSCRIPT
                            atMentionPasteHandler.paste("$textToPaste ")
                            transcriptTracker.trackTextPasted(
                                operationMode = audioTranscriptionManager.operationMode,
                                textType = textType,
                                textLength = textToPaste.length,
                            )
                        }

                        // Runs whether or not the raw text was pasted. With AI processing on, the
                        // enhanced result comes back as EnhanceTranscriptionEvent.Completed and is
                        // pasted by onEnhancementCompleted.
                        audioTranscriptionManager.processTranscription(
                            metadata = event.audioMetadata,
                            config = AudioProcessingConfig(
                                useEnhancementAI = localConfig.isAIProcessingEnabled,
                                textEnhancementSkipped = false,
                            ),
                        )
                    }
                }

                is Result.Failure -> {
                    errorReporter.report(result.error)
                }
            }
        }
    }

    /**
     * Clearing isTogglePending here matters: a start that fails before RecordingStarted would
     * otherwise leave toggle starts blocked.
     */
    private fun onGenerateTranscriptionFailed(event: GenerateTranscriptionEvent.Failed) {
        _state.update { it.copy(isRecording = false) }
        isTogglePending = false
        errorReporter.report(event.error)
        transcriptTracker.trackTranscriptionFailed(
            operationMode = audioTranscriptionManager.operationMode,
            error = event.error,
        )
    }

    private fun onAmplitudeChanged(event: GenerateTranscriptionEvent.AmplitudeChanged) {
        _state.update { it.copy(amplitude = event.amplitude) }
    }

    /**
     * The enhanced text gets the same trailing-space rule as the other pastes. Enhancement is
     * tracked with both lengths, original and enhanced, before the paste itself is tracked as
     * ENHANCED.
     */
    private fun onEnhancementCompleted(event: EnhanceTranscriptionEvent.Completed) {
        val enhancedText = event.response.enhancedText
        info { "onEnhancementCompleted: '${enhancedText.take(80)}' (${enhancedText.length} chars)" }
        coroutineScope.launch(errorHandler) {
            atMentionPasteHandler.paste("$enhancedText ")
            transcriptTracker.trackEnhancementCompleted(
                operationMode = audioTranscriptionManager.operationMode,
                originalLength = event.originalText.length,
                enhancedLength = enhancedText.length,
            )
            transcriptTracker.trackTextPasted(
                operationMode = audioTranscriptionManager.operationMode,
                textType = TextType.ENHANCED,
                textLength = enhancedText.length,
            )
        }
    }

    /**
     * Only reports and tracks. No text is pasted, so with AI processing on and live transcription
     * off, nothing reaches the target for that recording.
     */
    private fun onEnhanceTranscriptionFailed(event: EnhanceTranscriptionEvent.Failed) {
        errorReporter.report(event.error)
        transcriptTracker.trackEnhancementFailed(
            operationMode = audioTranscriptionManager.operationMode,
            error = event.error,
        )
    }

    /**
     * Finalization failures are reported and tracked only, with no change to the recording state.
     */
    private fun onFinalizeTranscriptionFailed(event: FinalizeTranscriptionEvent.Failed) {
        errorReporter.report(event.error)
        transcriptTracker.trackFinalizationFailed(
            operationMode = audioTranscriptionManager.operationMode,
            error = event.error,
        )
    }

    /**
     * Releases the sound player, transcription manager and trigger manager, then cancels the
     * scope, which ends every collector. Coroutines launched afterwards in the cancelled scope
     * never run their bodies, so this instance cannot be initialized again.
     */
    fun cleanup() {
        recordingSoundPlayer.cleanup()
        audioTranscriptionManager.cleanup()
        recordingTriggerManager.cleanup()
        coroutineScope.cancel()
    }
}
