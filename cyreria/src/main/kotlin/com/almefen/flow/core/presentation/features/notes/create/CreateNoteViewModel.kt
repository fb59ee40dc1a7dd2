/*
 * Runs the note-creation screen. Screen state goes out as a StateFlow and one-off navigation
 * effects as a SharedFlow. UI events become either a plain text save or a pipeline run by the
 * audio transcription manager: record, transcribe, enhance, then finalize. Initialize must come
 * first, because it starts the collectors for the manager's three event flows, and each collector
 * drops events unless the manager's current mode is LOCAL. Recording and finalizing switch the
 * manager to LOCAL, and completions, failures, the processing timeout, reset and clearing switch
 * it back to GLOBAL. The audio metadata kept from a completed transcription decides whether saving
 * finalizes the recording or only saves text.
 */
package com.almefen.flow.core.presentation.features.notes.create

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.AudioProcessingConfig
import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.notes.usecases.SaveNoteUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The error handling factory is used once, to build the exception handler that most of the
 * launched coroutines share.
 */
class CreateNoteViewModel(
    internal val audioTranscriptionManager: AudioTranscriptionManager,
    private val saveNoteUseCase: SaveNoteUseCase,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory
) : ViewModel() {

    /**
     * A single immutable state value, changed only through copy updates, so collectors always see
     * a whole snapshot.
     */
    private val _state: MutableStateFlow<CreateNoteState> = MutableStateFlow(CreateNoteState())
    val state: StateFlow<CreateNoteState> = _state.asStateFlow()

    /**
     * No replay and no buffer: an effect emitted while nothing collects is dropped, not kept for a
     * later collector.
     */
    private val _effect: MutableSharedFlow<CreateNoteEffect> = MutableSharedFlow()
    val effect: SharedFlow<CreateNoteEffect> = _effect.asSharedFlow()

    /**
     * Catches exceptions rethrown from launched coroutines, such as a failed start or
     * finalization, after the mode has been switched back to GLOBAL.
     */
    private val errorHandler: CoroutineExceptionHandler = errorHandlingFactory.handler()

    /**
     * Set only when a transcription completes and cleared only by reset; while non-null, saving
     * goes through finalization instead of saving text alone.
     */
    private var audioData: AudioMetadata? = null

    /**
     * Holds at most one pending timeout; starting a new one cancels the previous one first.
     */
    private var processingTimeoutJob: Job? = null

    fun onEvent(event: CreateNoteEvent) {
        // Back navigation and both dialog dismissals all lead to the same NavigateBack effect.
        when (event) {
            is CreateNoteEvent.Initialize -> initialize()

            is CreateNoteEvent.Reset -> onReset()

            is CreateNoteEvent.TitleChanged -> onTitleChanged(event.title)
            is CreateNoteEvent.ConfirmTitleDialog -> onConfirmTitleDialog()
            is CreateNoteEvent.NavigateBack, is CreateNoteEvent.DismissTitleDialog, is CreateNoteEvent.DismissNewNoteDialog -> onNavigateBack()

            is CreateNoteEvent.StartRecording -> onStartRecording()
            is CreateNoteEvent.StopRecording -> onStopRecording()

            is CreateNoteEvent.SaveNoteClick -> onSaveNote(event.content)
        }
    }

    /**
     * Each call launches three new collectors in viewModelScope, and they run until that scope is
     * cancelled.
     */
    private fun initialize() {
        loadInitialState()
        observeGenerateTranscriptionEvents()
        observeEnhanceTranscriptionEvents()
        observeFinalizeTranscriptionEvents()
    }

    /**
     * The loading flag set here is cleared only when the title dialog is confirmed.
     */
    private fun loadInitialState() {
        _state.update {
            it.copy(isLoading = true)
        }
    }

    private fun switchScopeToLocal() {
        audioTranscriptionManager.switchTo(OperationMode.LOCAL)
    }

    private fun switchScopeToGlobal() {
        audioTranscriptionManager.switchTo(OperationMode.GLOBAL)
    }

    /**
     * The mode is read when each event arrives, so events emitted while the manager is GLOBAL are
     * discarded, not held until the mode changes; other event subtypes fall through to the else
     * branch and are ignored.
     */
    private fun observeGenerateTranscriptionEvents() {
        viewModelScope.launch(errorHandler) {
            audioTranscriptionManager.generateTranscriptionEvents
                .filter { audioTranscriptionManager.currentMode == OperationMode.LOCAL }
                .collect { event ->
                    when (event) {
                        is GenerateTranscriptionEvent.RecordingStarted -> onRecordingStarted()
                        is GenerateTranscriptionEvent.RecordingCompleted -> onRecordingCompleted()
                        is GenerateTranscriptionEvent.TranscriptionStarted -> onTranscriptionStarted(event)
                        is GenerateTranscriptionEvent.TranscriptionSegment -> onTranscriptionSegment(event)
                        is GenerateTranscriptionEvent.TranscriptionCompleted -> onTranscriptionCompleted(event)
                        is GenerateTranscriptionEvent.Failed -> onTranscriptionFailed(event)
                        else -> Unit
                    }
                }
        }
    }

    private fun observeEnhanceTranscriptionEvents() {
        viewModelScope.launch(errorHandler) {
            audioTranscriptionManager.enhancementTranscriptionEvents
                .filter { audioTranscriptionManager.currentMode == OperationMode.LOCAL }
                .collect { event ->
                    when (event) {
                        is EnhanceTranscriptionEvent.Started -> onEnhancementStarted(event)
                        is EnhanceTranscriptionEvent.Completed -> onEnhancementCompleted(event)
                        is EnhanceTranscriptionEvent.Failed -> onEnhancementFailed(event)
                    }
                }
        }
    }

    private fun observeFinalizeTranscriptionEvents() {
        viewModelScope.launch(errorHandler) {
            audioTranscriptionManager.finalizeTranscriptionEvents
                .filter { audioTranscriptionManager.currentMode == OperationMode.LOCAL }
                .collect { event ->
                    when (event) {
                        is FinalizeTranscriptionEvent.Started -> onFinalizingStarted(event)
                        is FinalizeTranscriptionEvent.Completed -> onFinalizingCompleted(event)
                        is FinalizeTranscriptionEvent.Failed -> onFinalizingFailed(event)
                    }
                }
        }
    }

    /**
     * Replaces the whole state with defaults. A pending timeout is not cancelled here, but after a
     * reset it finds both flags false and changes nothing.
     */
    private fun onReset() {
        switchScopeToGlobal()

        _state.value = CreateNoteState()
        audioData = null
    }

    private fun onTitleChanged(title: String) {
        _state.update {
            it.copy(title = title)
        }
    }

    private fun onConfirmTitleDialog() {
        _state.update { it.copy(isLoading = false, isTitleConfirmed = true) }
    }

    /**
     * onEvent is not suspending, so the emit runs in its own coroutine.
     */
    private fun onNavigateBack() {
        viewModelScope.launch { _effect.emit(CreateNoteEffect.NavigateBack) }
    }

    /**
     * The switch to LOCAL must come before starting, or the filtered collectors would drop the
     * manager's first recording events; if starting throws, the mode is restored and the exception
     * is passed on to the error handler.
     */
    private fun onStartRecording() {
        switchScopeToLocal()

        viewModelScope.launch(errorHandler) {
            try {
                audioTranscriptionManager.startTranscription()
            } catch (e: Exception) {
                switchScopeToGlobal()
                throw e
            }
        }
    }

    /**
     * The timeout starts at once, without waiting for stopTranscription, which runs concurrently
     * in its own coroutine.
     */
    private fun onStopRecording() {
        viewModelScope.launch(errorHandler) {
            audioTranscriptionManager.stopTranscription()
        }
        startProcessingTimeout()
    }

    /**
     * Example: stop at time 0. If at 30000 ms the state still shows transcribing or processing,
     * both flags are cleared, recording is marked STOPPED and the mode goes to GLOBAL. If neither
     * flag is set by then, for example because the transcription never started, state and mode
     * stay as they are.
     */
    private fun startProcessingTimeout() {
        processingTimeoutJob?.cancel()
        processingTimeoutJob = viewModelScope.launch {
            delay(PROCESSING_TIMEOUT_MS)
            val currentState = _state.value
            if (currentState.isTranscribing || currentState.isProcessing) {
                _state.update {
                    it.copy(
                        isTranscribing = false,
                        isProcessing = false,
                        recordingState = CreateNoteState.RecordingState.STOPPED
                    )
                }
                switchScopeToGlobal()
            }
        }
    }

    /**
     * Called by every path that ends processing, so a late timeout cannot overwrite a finished
     * result.
     */
    private fun cancelProcessingTimeout() {
        processingTimeoutJob?.cancel()
        processingTimeoutJob = null
    }

    /**
     * These handlers are internal rather than private, so they can be called directly as well as
     * through the collectors.
     */
    internal fun onRecordingStarted() {
        _state.update {
            it.copy(recordingState = CreateNoteState.RecordingState.RECORDING)
        }
    }

    internal fun onRecordingCompleted() {
        _state.update {
            it.copy(recordingState = CreateNoteState.RecordingState.STOPPED)
        }
    }

    internal fun onTranscriptionStarted(event: GenerateTranscriptionEvent.TranscriptionStarted) {
        _state.update { it.copy(isTranscribing = true) }
    }

    internal fun onTranscriptionSegment(event: GenerateTranscriptionEvent.TranscriptionSegment) {
    }

    /**
     * The raw transcript is stored before enhancement starts. The processing timeout is left
     * running here; it ends with the enhancement completion or failure event. If
     * enhanceTranscription throws, the raw transcript becomes the enhanced text and the LOCAL
     * phase ends.
     */
    internal fun onTranscriptionCompleted(event: GenerateTranscriptionEvent.TranscriptionCompleted) {
        _state.update {
            it.copy(
                isTranscribing = false,
                originalTranscription = event.transcription.transcript
            )
        }
        viewModelScope.launch(errorHandler) {
            // Assigned inside the coroutine, so audioData is still null until this coroutine runs.
            audioData = event.audioMetadata
            try {
                audioTranscriptionManager.enhanceTranscription()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isProcessing = false,
                        enhancedTranscription = event.transcription.transcript
                    )
                }
                switchScopeToGlobal()
                cancelProcessingTimeout()
            }
        }
    }

    /**
     * Resets recording and both progress flags together, so the screen cannot stay in a busy state
     * after a failure.
     */
    internal fun onTranscriptionFailed(event: GenerateTranscriptionEvent.Failed) {
        cancelProcessingTimeout()
        _state.update {
            it.copy(
                isTranscribing = false,
                isProcessing = false,
                recordingState = CreateNoteState.RecordingState.STOPPED
            )
        }
        switchScopeToGlobal()
    }

    internal fun onEnhancementStarted(event: EnhanceTranscriptionEvent.Started) {
        _state.update {
            it.copy(
                isProcessing = true
            )
        }
    }

    /**
     * Ends the first LOCAL phase; finalization switches back to LOCAL later, when the note is
     * saved.
     */
    internal fun onEnhancementCompleted(event: EnhanceTranscriptionEvent.Completed) {
        cancelProcessingTimeout()
        _state.update {
            it.copy(
                isProcessing = false,
                enhancedTranscription = event.response.enhancedText
            )
        }
        switchScopeToGlobal()
    }

    /**
     * The error is reported, and the original transcript is copied into the enhanced field so the
     * user still has text to edit and save.
     */
    internal fun onEnhancementFailed(event: EnhanceTranscriptionEvent.Failed) {
        cancelProcessingTimeout()
        errorReporter.report(event.error)
        _state.update {
            it.copy(
                isProcessing = false,
                enhancedTranscription = it.originalTranscription
            )
        }
        switchScopeToGlobal()
    }

    internal fun onFinalizingStarted(event: FinalizeTranscriptionEvent.Started) {
        _state.update {
            it.copy(isProcessing = true)
        }
    }

    /**
     * The note is saved here, not in onSaveNote, taking the title and content from state;
     * onSaveNote stored that content before finalizing.
     */
    internal fun onFinalizingCompleted(event: FinalizeTranscriptionEvent.Completed) {
        cancelProcessingTimeout()
        viewModelScope.launch(errorHandler) {
            switchScopeToGlobal()

            _state.update {
                it.copy(
                    isProcessing = false
                )
            }

            // A missing session is treated as an unknown error
            val result: Result<TranscriptionSession> =
                event.summary.transcriptionSession?.let { Result.Success(it) }
                    ?: Result.Failure(UnknownError(NullPointerException("Result was null")))

            // A failure is passed through unchanged, so the one check below reports it whether it
            // came from the summary or from the use case.
            val transcription = when (result) {
                is Result.Success -> saveNoteUseCase(
                    title = state.value.title,
                    content = _state.value.content,
                    session = result.data
                )
                is Result.Failure -> result
            }

            if (transcription is Result.Success) {
                _effect.emit(CreateNoteEffect.NavigateBack)
            }

            // Failure also navigates back, after the error is reported, so the user does not stay
            // on the screen.
            if (transcription is Result.Failure) {
                errorReporter.report(transcription.error)
                _effect.emit(CreateNoteEffect.NavigateBack)
            }
        }
    }

    /**
     * Unlike a finalization that completes, a failed one emits no NavigateBack, so the user stays
     * on the screen.
     */
    internal fun onFinalizingFailed(event: FinalizeTranscriptionEvent.Failed) {
        cancelProcessingTimeout()
        errorReporter.report(event.error)
        _state.update {
            it.copy(isProcessing = false)
        }
        switchScopeToGlobal()
    }

    /**
     * The content is written to state before branching, because a finalization that completes
     * later reads it from state, not from this parameter.
     */
    private fun onSaveNote(content: String) {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(content = content) }

            val audio = audioData
            if (audio != null) {
                // Switch scope to local for finalization
                switchScopeToLocal()

                try {
                    // Only starts finalization; the save and the navigation happen when the
                    // Completed event comes back through the LOCAL-filtered collector.
                    audioTranscriptionManager.finalizeTranscription(
                        audioMetadata = audio,
                        config = AudioProcessingConfig(
                            isEnhancementEnabled = true,
                            enableUpload = true,
                        )
                    )
                } catch (e: Exception) {
                    // If finalization fails immediately, switch back to global
                    switchScopeToGlobal()
                    throw e
                }
            } else {
                // With no recording, only the title and content are saved; success and failure
                // both navigate back.
                val result: Result<Unit> = saveNoteUseCase(
                    title = state.value.title,
                    content = content,
                )

                if (result is Result.Success) {
                    _effect.emit(CreateNoteEffect.NavigateBack)
                }

                if (result is Result.Failure) {
                    errorReporter.report(result.error)
                    _effect.emit(CreateNoteEffect.NavigateBack)
                }
            }
        }
    }

    /**
     * The pending timeout is cancelled first so it cannot switch the mode after clearing; the
     * switch to GLOBAL then runs whatever mode the manager is in.
     */
    override fun onCleared() {
        cancelProcessingTimeout()
        // Ensure we always switch back to global when ViewModel is cleared
        switchScopeToGlobal()
        super.onCleared()
    }

    companion object {
        /**
         * Thirty seconds, counted from the stop request.
         */
        private const val PROCESSING_TIMEOUT_MS = 30_000L
    }

}
