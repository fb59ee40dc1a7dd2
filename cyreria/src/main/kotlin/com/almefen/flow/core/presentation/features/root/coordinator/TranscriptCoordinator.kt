/*
 * Runs dictation sessions from UI events and hotkey trigger events. It checks the monthly quota,
 * creates a session on the transcription manager, and starts, stops or cancels that session. It
 * collects the manager's generate-transcription stream, drops events that belong to other
 * sessions, and updates a StateFlow of recording, processing and amplitude. Each step is forwarded
 * to the flow handler chosen by operation mode, while enhancement and finalization events go to
 * the handler of the last completed session's mode. The session id, captured modes and pending
 * flags are read and written both by direct calls and by coroutines on the IO scope; initialize
 * must run before any trigger or transcription events flow, and cleanup cancels that work so
 * initialize can run again.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.analytics.TriggerMethod
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.audio.usecase.CheckMonthlyQuotaUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.mode.OperationModeSwitcher
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.onFailure
import com.almefen.flow.core.domain.values.onSuccess
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.meeting.MeetingTranscriptFlowHandler
import com.almefen.flow.core.presentation.features.root.analytics.TranscriptTracker
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.audio.TranscriptionManager
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver
import com.almefen.flow.core.presentation.platform.permission.Permission
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import com.almefen.flow.core.presentation.platform.permission.PermissionStatus

import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Coordinates recording lifecycle and routes generate/enhance/finalize events by operation mode.
 */
class TranscriptCoordinator(
    private val getTriggerHotkeysUseCase: GetTriggerHotkeysUseCase,
    private val recordingTriggerManager: RecordingTriggerManager,
    private val audioTranscriptionManager: TranscriptionManager,
    private val transcriptionModeSwitcher: OperationModeSwitcher,
    private val checkMonthlyQuotaUseCase: CheckMonthlyQuotaUseCase,
    private val updateTranscriptionStatsUseCase: UpdateTranscriptionStatsUseCase,
    private val updateWordUsageUseCase: UpdateWordUsageUseCase,
    private val recordingSoundPlayer: RecordingSoundPlayer,
    private val permissionOrchestrator: PermissionOrchestrator,
    private val transcriptTracker: TranscriptTracker,
    private val foregroundObserver: AppForegroundObserver,
    private val globalTranscriptFlowHandler: GlobalTranscriptFlowHandler,
    private val meetingTranscriptFlowHandler: MeetingTranscriptFlowHandler,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
    contextProvider: CoroutineContextProvider,
) : Loggeable {
    /**
     * The SupervisorJob keeps one failing child from cancelling the long-lived collectors and the
     * other launches; every launch in this class also passes errorHandler.
     */
    private val coroutineScope: CoroutineScope =
        CoroutineScope(contextProvider.io + SupervisorJob())
    /**
     * Any uncaught exception from a launched child goes to this handler instead of failing the
     * scope.
     */
    private val errorHandler: CoroutineExceptionHandler = errorHandlingFactory.handler()
    /**
     * Guards initialize so its wiring happens once; cleanup sets it back to false.
     */
    private val isInitialized = atomic(false)
    private var isTogglePending = false
    /**
     * True from the call to startTranscription until RecordingStarted arrives for the active
     * session, the quota is refused or clearActiveSession runs; while it is true,
     * stopTranscription only records a deferred stop.
     */
    private var isStartPending = false
    /**
     * Deferred stop request, consumed when RecordingStarted arrives and cleared at each new start.
     */
    private var isStopPending = false

    /**
     * Set from createSession and overwritten by every Started event; isActiveSessionEvent compares
     * each incoming event's id with it, so events of other sessions are dropped.
     */
    private var activeSessionId: String? = null

    // Mode captured when the session is created; stopTranscription prefers it over the
    // switcher's current mode.
    private var activeSessionMode: OperationMode? = null

    // Mode of the last completed session: its enhancement and finalization events go to that mode's
    // handler, even when a screen has switched the mode in between.
    private var completedSessionMode: OperationMode? = null
    /**
     * At most one processing timeout is pending, started in onProcessingStarted and cancelled by
     * onProcessingCompleted or cleanup.
     */
    private var processingTimeoutJob: Job? = null
    private val _state = MutableStateFlow(TranscriptState())
    val state: StateFlow<TranscriptState> = _state.asStateFlow()
    /**
     * Replay is zero, so an effect emitted with no collector is lost; the one-slot buffer lets
     * tryEmit hand over a single effect to a collector that is still busy.
     */
    private val _effect = MutableSharedFlow<TranscriptEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<TranscriptEffect> = _effect.asSharedFlow()

    /**
     * Used for LOCAL mode: it overrides nothing, so every call runs the interface's default
     * bodies.
     */
    private val localTranscriptFlowHandler = object : TranscriptFlowHandler {}

    /**
     * A manual start calls startTranscription directly and skips the toggle guard in
     * toggleRecording; StartOnboardingTest only turns hotkeys on.
     */
    fun onEvent(event: TranscriptEvent) {
        when (event) {
            is TranscriptEvent.Initialize -> initialize()
            is TranscriptEvent.EnableHotkeys -> enableHotkeys()
            is TranscriptEvent.DisableHotkeys -> disableHotkeys()
            is TranscriptEvent.ToggleRecording -> toggleRecording()
            is TranscriptEvent.StartTranscription -> startTranscription(triggerMethod = TriggerMethod.MANUAL)
            is TranscriptEvent.StopTranscription -> stopTranscription()
            is TranscriptEvent.CancelRecording -> cancelRecording()
            is TranscriptEvent.EnhanceTranscription -> enhanceTranscription()
            is TranscriptEvent.Complete -> complete()
            is TranscriptEvent.Discard -> discard()
            is TranscriptEvent.StartOnboardingTest -> enableHotkeys()
        }
    }

    private fun initialize() {
        // compareAndSet lets only the first of several concurrent callers continue.
        if (!isInitialized.compareAndSet(expect = false, update = true)) {
            return
        }
        coroutineScope.launch(errorHandler) {
            recordingSoundPlayer.initialize()

            // Both mode handlers share this callback, which ends the processing state and cancels
            // the timeout.
            val processingCallback = ProcessingCallback { onProcessingCompleted() }
            // Callbacks are bound before the handlers' initialize calls, so they are already in
            // place when the handlers start.
            globalTranscriptFlowHandler.bindProcessingCallback(processingCallback)
            meetingTranscriptFlowHandler.bindProcessingCallback(processingCallback)

            globalTranscriptFlowHandler.initialize()
            meetingTranscriptFlowHandler.initialize()

            // Each of the following calls launches its own coroutine and returns at once, so this
            // launch ends after wiring while the collectors keep running until cleanup.
            startTriggerEvents()
            observeKeyTriggerEvents()
            observeAccessibilityPermissionOnResume()

            observeGenerateTranscriptionEvents()
            observeEnhanceTranscriptionEvents()
            observeFinalizeTranscriptionEvents()
        }
    }

    private fun enableHotkeys() {
        startKeyEvents()
    }

    private fun disableHotkeys() {
        stopKeyEvents()
    }

    private fun startKeyEvents() {
        // When accessibility is required but not granted, the call returns without touching the
        // trigger manager, so key events stay in their previous state.
        if (permissionOrchestrator.isRequired(Permission.Accessibility) &&
            permissionOrchestrator.check(Permission.Accessibility) !is PermissionStatus.Granted
        ) {
            return
        }
        recordingTriggerManager.startKeyEvents()
    }

    private fun stopKeyEvents() {
        recordingTriggerManager.stopKeyEvents()
    }

    private fun observeAccessibilityPermissionOnResume() {
        // With no accessibility requirement, nothing is observed and hotkeys change only through
        // EnableHotkeys or DisableHotkeys.
        if (!permissionOrchestrator.isRequired(Permission.Accessibility)) return

        coroutineScope.launch(errorHandler) {
            // One check now, then one on every return to the foreground, so a permission granted
            // or revoked while the app was in the background takes effect on return.
            updateKeyEventsForAccessibility()

            foregroundObserver.onForeground.collect {
                updateKeyEventsForAccessibility()
            }
        }
    }

    /**
     * This overrides DisableHotkeys: a granted permission restarts key events on the next
     * foreground even if they were switched off.
     */
    private fun updateKeyEventsForAccessibility() {
        val hasAccessibilityPermission = permissionOrchestrator
            .check(Permission.Accessibility) is PermissionStatus.Granted

        if (hasAccessibilityPermission) {
            startKeyEvents()
        } else {
            stopKeyEvents()
        }
    }

    private fun startTriggerEvents() {
        coroutineScope.launch(errorHandler) {
            getTriggerHotkeysUseCase().onSuccess { hotkeys ->
                val holdHotkeys = hotkeys.holdHotkeys ?: hotkeys.defaultHoldHotkeys
                val toggleHotkeys = hotkeys.toggleHotkeys ?: hotkeys.defaultToggleHotkeys

                recordingTriggerManager.registerHoldKeys(holdHotkeys)
                recordingTriggerManager.registerToggleKeys(toggleHotkeys)
                // Trigger events start only after both key sets are registered; on failure nothing
                // is registered and the error is reported.
                recordingTriggerManager.startTriggerEvents()
            }.onFailure { error ->
                errorReporter.report(error)
            }
        }
    }

    private fun observeKeyTriggerEvents() {
        coroutineScope.launch(errorHandler) {
            recordingTriggerManager.triggerEvents.collect { triggerEvent ->
                when (triggerEvent) {
                    // Holding the key starts a session tagged HOTKEY_HOLD, and releasing it sends
                    // STOP; TOGGLE goes through the toggle guard and is therefore tagged
                    // BUBBLE_TAP.
                    TriggerEvent.START -> startTranscription(
                        triggerMethod = TriggerMethod.HOTKEY_HOLD,
                    )

                    TriggerEvent.STOP -> stopTranscription()

                    TriggerEvent.TOGGLE -> {
                        toggleRecording()
                    }
                }
            }
        }
    }

    /**
     * A toggle while recording stops; otherwise it starts only when no toggle is pending, nothing
     * is processing and no session is active, and any other toggle is ignored, for example one
     * pressed during processing.
     */
    private fun toggleRecording() {
        if (state.value.isRecording) {
            stopTranscription()
        } else if (!isTogglePending && !state.value.isProcessing && activeSessionId == null) {
            // The flag blocks a second start while the first is still inside the quota check or
            // session creation. It is cleared on Started, on quota refusal or when the session ends.
            isTogglePending = true
            startTranscription(triggerMethod = TriggerMethod.BUBBLE_TAP)
        }
    }

    private fun startTranscription(triggerMethod: TriggerMethod = TriggerMethod.UNKNOWN) {
        // The mode is read before the coroutine so that a mode switch during the quota check does
        // not change the mode of this session.
        val sessionMode = transcriptionModeSwitcher.operationMode
        isStartPending = true
        // Clears a stop left over from an earlier start, so it cannot end this new session.
        isStopPending = false

        coroutineScope.launch(errorHandler) {
            // A true result means the quota is used up: both pending flags are reset, so later
            // stops and toggles are not held back, and no session is created.
            if (checkMonthlyQuotaUseCase.invoke()) {
                isStartPending = false
                isTogglePending = false
                errorReporter.report(ProcessingError.MonthlyQuotaExceeded)
                return@launch
            }

            val sessionId = audioTranscriptionManager.createSession()
            activeSessionId = sessionId
            // Stored after the session exists; stopTranscription and mode routing for events use
            // this mode instead of the switcher's.
            activeSessionMode = sessionMode

            // The permission check runs after the recording start, so missing permissions cancel a
            // session that has begun; a cancel before the start would do nothing.
            coroutineScope.launch(errorHandler) {
                // Tracking and the handler's start hook run before the manager starts recording
                // the session.
                transcriptTracker.trackRecordingStarted(sessionMode, triggerMethod)
                activeFlowHandler(sessionMode).onStartTranscription()
                audioTranscriptionManager.startTranscription(sessionId)

                debug { "Checking missing permissions" }

                val missing = permissionOrchestrator.missingRequiredPermissions()
                if (missing.isNotEmpty()) {
                    warn { "Missing permissions for transcription: $missing" }
                    // Only the session is cancelled here; the session's local state is cleared
                    // when its RecordingCancelled event arrives.
                    audioTranscriptionManager.cancelTranscription(sessionId)
                    _effect.tryEmit(TranscriptEffect.MissingPermissions)
                }
            }
        }
    }

    private fun stopTranscription() {
        // A stop while a start is still in progress runs once recording has started. A stop with no
        // active session is ignored; this covers a hotkey release after a quota refusal.
        if (isStartPending) {
            // Example: a hold key released during the quota check sets this flag, and the
            // RecordingStarted branch then calls stopTranscription once recording is live.
            isStopPending = true
            return
        }
        val sessionId = activeSessionId ?: return

        // Falls back to the switcher's mode only when no mode was captured for the session.
        val sessionMode = activeSessionMode ?: transcriptionModeSwitcher.operationMode
        activeFlowHandler(sessionMode).onStopTranscription()
        // Processing is marked and the timeout armed before the manager is told to stop, so a stop
        // that never yields a result still ends after the timeout.
        onProcessingStarted(sessionId, sessionMode)
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.stopTranscription(sessionId)
        }
    }

    private fun cancelRecording() {
        // No session means nothing to cancel; local state is cleared later by
        // onRecordingCancelled, not here.
        val sessionId = activeSessionId ?: return

        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.cancelTranscription(sessionId)
        }
    }

    private fun enhanceTranscription() {
        // The call takes no session id; its results arrive through the enhancement stream
        // collected in observeEnhanceTranscriptionEvents.
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.enhanceTranscription()
        }
    }

    private fun discard() {
        coroutineScope.launch(errorHandler) {
            // Uses the switcher's current mode, not completedSessionMode; the handler's answer
            // decides whether the active session is cancelled.
            when (activeFlowHandler().onDiscard()) {
                DiscardAction.NONE -> Unit
                DiscardAction.CANCEL_ACTIVE_SESSION -> {
                    // CANCEL_ACTIVE_SESSION does nothing when no session is active.
                    val sessionId = activeSessionId ?: return@launch
                    audioTranscriptionManager.cancelTranscription(sessionId)
                }
            }
        }
    }

    private fun complete() {
        // Routed by the switcher's current mode at the time of the call.
        activeFlowHandler().onComplete()
    }

    private fun observeGenerateTranscriptionEvents() {
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.generateTranscriptionEvents.collect { event ->
                val mode = activeSessionMode ?: transcriptionModeSwitcher.operationMode
                when (event) {
                    is GenerateTranscriptionEvent.Started -> {
                        // Started is not filtered by session; its id becomes the active one and
                        // releases the toggle guard.
                        activeSessionId = event.sessionId
                        isTogglePending = false
                    }

                    is GenerateTranscriptionEvent.RecordingStarted -> {
                        // Clearing isStartPending before the deferred stop lets stopTranscription
                        // go past its pending check and stop the session.
                        if (!isActiveSessionEvent(event)) return@collect
                        onRecordingStarted(mode)
                        isStartPending = false
                        if (isStopPending) {
                            isStopPending = false
                            stopTranscription()
                        }
                    }

                    is GenerateTranscriptionEvent.Recording -> Unit

                    is GenerateTranscriptionEvent.RecordingCompleted -> {
                        if (!isActiveSessionEvent(event)) return@collect
                        onRecordingCompleted(mode)
                    }

                    is GenerateTranscriptionEvent.RecordingCancelled -> {
                        if (!isActiveSessionEvent(event)) return@collect
                        onRecordingCancelled(mode)
                    }

                    is GenerateTranscriptionEvent.TranscriptionStarted -> {
                        if (!isActiveSessionEvent(event)) return@collect
                        activeFlowHandler(mode).onTranscriptionStarted()
                    }

                    is GenerateTranscriptionEvent.TranscriptionSegment -> {
                        if (!isActiveSessionEvent(event)) return@collect
                        onTranscriptionSegment(mode, event)
                    }

                    is GenerateTranscriptionEvent.TranscriptionEmpty -> {
                        if (!isActiveSessionEvent(event)) return@collect
                        onTranscriptionEmpty(mode)
                    }

                    is GenerateTranscriptionEvent.TranscriptionCompleted -> {
                        if (!isActiveSessionEvent(event)) return@collect
                        onTranscriptionCompleted(mode, event)
                    }

                    is GenerateTranscriptionEvent.Failed -> {
                        if (!isActiveSessionEvent(event)) return@collect
                        onGenerateTranscriptionFailed(mode, event)
                    }

                    is GenerateTranscriptionEvent.AmplitudeChanged -> {
                        if (!isActiveSessionEvent(event)) return@collect
                        onAmplitudeChanged(event)
                    }
                }
            }
        }
    }

    private fun observeEnhanceTranscriptionEvents() {
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.enhancementTranscriptionEvents.collect { event ->
                activeFlowHandler(completedSessionMode ?: transcriptionModeSwitcher.operationMode).onEnhancementTranscriptionEvent(event)
            }
        }
    }

    private fun observeFinalizeTranscriptionEvents() {
        coroutineScope.launch(errorHandler) {
            audioTranscriptionManager.finalizeTranscriptionEvents.collect { event ->
                activeFlowHandler(completedSessionMode ?: transcriptionModeSwitcher.operationMode).onFinalizeTranscriptionEvent(event)
            }
        }
    }

    private fun onRecordingStarted(mode: OperationMode) {
        // Amplitude is not reset here; onRecordingCancelled, onTranscriptionEmpty and the timeout
        // reset it.
        _state.update { it.copy(isRecording = true) }
        activeFlowHandler(mode).onRecordingStarted()
    }

    private fun onRecordingCompleted(mode: OperationMode) {
        // The session stays active and processing continues; only the recording flag drops.
        _state.update { it.copy(isRecording = false) }
        transcriptTracker.trackRecordingCompleted(mode)
        activeFlowHandler(mode).onRecordingCompleted()
    }

    private fun onRecordingCancelled(mode: OperationMode) {
        // Ends the session, the processing state and its timeout in one step; the handler is
        // notified last.
        clearActiveSession()
        onProcessingCompleted()
        _state.update { it.copy(isRecording = false, amplitude = 0f) }
        activeFlowHandler(mode).onRecordingCancelled()
    }

    private fun onTranscriptionSegment(
        mode: OperationMode,
        event: GenerateTranscriptionEvent.TranscriptionSegment,
    ) {
        activeFlowHandler(mode).onTranscriptionSegment(event)
    }

    private fun onTranscriptionEmpty(mode: OperationMode) {
        // Same reset as a cancel, but the handler receives onTranscriptionEmpty.
        clearActiveSession()
        onProcessingCompleted()
        _state.update { it.copy(isRecording = false, amplitude = 0f) }
        activeFlowHandler(mode).onTranscriptionEmpty()
    }

    private fun onTranscriptionCompleted(
        mode: OperationMode,
        event: GenerateTranscriptionEvent.TranscriptionCompleted,
    ) {
        // The session is cleared before the handler runs, but processing stays on unless the mode
        // is LOCAL.
        clearActiveSession()
        // Recorded so that later enhancement and finalization events reach this mode's handler.
        completedSessionMode = mode

        // Stats and word usage are updated in their own coroutine so the event collector does not
        // wait for them.
        coroutineScope.launch(errorHandler) {
            updateTranscriptionStatsUseCase(event.transcription.wordsCount, event.transcription.duration)
            updateWordUsageUseCase(event.transcription.wordsCount)
        }

        // LOCAL mode ends processing here; in other modes isProcessing stays true until the
        // handler calls the bound ProcessingCallback or the timeout fires.
        if (mode == OperationMode.LOCAL) {
            onProcessingCompleted()
            return
        }

        activeFlowHandler(mode).onTranscriptionCompleted(event)
    }

    private fun onGenerateTranscriptionFailed(
        mode: OperationMode,
        event: GenerateTranscriptionEvent.Failed,
    ) {
        // Session and processing are cleared before the error is reported, so a failure cannot
        // leave the timeout armed.
        clearActiveSession()
        onProcessingCompleted()
        _state.update { it.copy(isRecording = false) }
        errorReporter.report(event.error)
        transcriptTracker.trackTranscriptionFailed(mode, event.error)
        activeFlowHandler(mode).onGenerateTranscriptionFailed(event)
    }

    private fun onAmplitudeChanged(event: GenerateTranscriptionEvent.AmplitudeChanged) {
        _state.update { it.copy(amplitude = event.amplitude) }
    }

    /**
     * Each subtype's sessionId is compared with activeSessionId; once a session has been cleared
     * or replaced, its late events no longer match and the callers drop them.
     */
    private fun isActiveSessionEvent(event: GenerateTranscriptionEvent): Boolean =
        when (event) {
            is GenerateTranscriptionEvent.Started -> event.sessionId
            is GenerateTranscriptionEvent.RecordingStarted -> event.sessionId
            is GenerateTranscriptionEvent.Recording -> event.sessionId
            is GenerateTranscriptionEvent.RecordingCompleted -> event.sessionId
            is GenerateTranscriptionEvent.RecordingCancelled -> event.sessionId
            is GenerateTranscriptionEvent.TranscriptionStarted -> event.sessionId
            is GenerateTranscriptionEvent.TranscriptionSegment -> event.sessionId
            is GenerateTranscriptionEvent.TranscriptionEmpty -> event.sessionId
            is GenerateTranscriptionEvent.TranscriptionCompleted -> event.sessionId
            is GenerateTranscriptionEvent.Failed -> event.sessionId
            is GenerateTranscriptionEvent.AmplitudeChanged -> event.sessionId
        } == activeSessionId

    /**
     * Leaves isStopPending, the processing state and the timeout alone; callers end processing
     * themselves when they need to.
     */
    private fun clearActiveSession() {
        activeSessionId = null
        activeSessionMode = null
        isStartPending = false
        isTogglePending = false
    }

    private fun onProcessingStarted(sessionId: String, mode: OperationMode) {
        _state.update { it.copy(isProcessing = true) }
        // Cancelling any earlier timer keeps a single timeout per stop.
        processingTimeoutJob?.cancel()
        processingTimeoutJob = coroutineScope.launch(errorHandler) {
            // Example: with a stop at time zero and no completion by 10000 ms, the handler gets
            // onProcessingTimeout, the session is cleared and all three state flags are reset.
            delay(PROCESSING_TIMEOUT_MS)
            warn { "Transcription processing timed out for session: $sessionId" }
            // Uses the id and mode captured at stop time, even if a later session has started by
            // then.
            activeFlowHandler(mode).onProcessingTimeout()
            clearActiveSession()
            _state.update { it.copy(isRecording = false, amplitude = 0f, isProcessing = false) }
        }
    }

    /**
     * Safe to call repeatedly; with no timer it only sets isProcessing to false.
     */
    private fun onProcessingCompleted() {
        processingTimeoutJob?.cancel()
        processingTimeoutJob = null
        _state.update { it.copy(isProcessing = false) }
    }

    private fun activeFlowHandler(
        mode: OperationMode = transcriptionModeSwitcher.operationMode,
    ): TranscriptFlowHandler =
        when (mode) {
            OperationMode.GLOBAL -> globalTranscriptFlowHandler
            OperationMode.MEETING -> meetingTranscriptFlowHandler
            OperationMode.LOCAL -> localTranscriptFlowHandler
        }

    fun cleanup() {
        processingTimeoutJob?.cancel()
        processingTimeoutJob = null
        recordingSoundPlayer.cleanup()
        globalTranscriptFlowHandler.cleanup()
        meetingTranscriptFlowHandler.cleanup()
        audioTranscriptionManager.cleanup()
        recordingTriggerManager.cleanup()
        // Only the children are cancelled and the scope stays usable, so initialize can launch
        // again after the flag is reset; session fields and state are not reset here.
        coroutineScope.coroutineContext.cancelChildren()
        isInitialized.value = false
    }

    companion object {
        /**
         * Time in milliseconds from a stop until processing is forced to end.
         */
        private const val PROCESSING_TIMEOUT_MS = 10000L
    }
}
