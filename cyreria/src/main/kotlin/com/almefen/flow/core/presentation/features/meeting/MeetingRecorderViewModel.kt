/*
 * Runs the meeting recorder screen as one MeetingRecorderState flow fed from two sides. The
 * MeetingTranscriptController's state, collected once after Initialize, supplies the recording
 * flags, segments and interim text; this class owns the timer, notes, limit, summary and saving
 * flags. Start opens a meeting on the controller and then starts the TranscriptCoordinator. Stop
 * only stops transcription, keeping the segments for summarizeAndSave. Discard, a successful save
 * and onCleared each end the meeting on the controller.
 */
package com.almefen.flow.core.presentation.features.meeting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.meeting.entities.MeetingSummary
import com.almefen.flow.core.domain.meeting.entities.SpeakerSegment
import com.almefen.flow.core.domain.meeting.usecases.CheckMeetingRecordingLimitUseCase
import com.almefen.flow.core.domain.meeting.usecases.MeetingRecordingLimit
import com.almefen.flow.core.domain.meeting.usecases.PrepareMeetingSummaryInputUseCase
import com.almefen.flow.core.domain.meeting.usecases.SaveMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.SummarizeMeetingUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEvent
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

data class MeetingRecorderState(
    val isRecording: Boolean = false,
    val isProcessing: Boolean = false,
    val liveSegments: List<SpeakerSegment> = emptyList(),
    val interimText: String = "",
    val userNotes: String = "",
    val summary: MeetingSummary? = null,
    val isSummarizing: Boolean = false,
    val isSaving: Boolean = false,
    val isTranscriptExpanded: Boolean = false,
    val recordingDurationSeconds: Long = 0L,
    val recordingLimit: MeetingRecordingLimit? = null,
    val showPaywall: Boolean = false,
    val errorMessage: String? = null,
    /** The meeting application found in front while recording (see [MeetingRecorderViewModel.isMeetingApp]). */
    val detectedApp: String? = null,
) {
    /**
     * Saving is offered only when nothing is running and there is something to keep: segments or
     * non-blank notes. Notes typed without any transcript can therefore be saved alone.
     */
    val canSave: Boolean get() = !isRecording && !isProcessing && !isSaving && !isSummarizing && (liveSegments.isNotEmpty() || userNotes.isNotBlank())
}

sealed interface MeetingRecorderEvent {
    data object Initialize : MeetingRecorderEvent
    data object StartRecording : MeetingRecorderEvent
    data object StopRecording : MeetingRecorderEvent
    data object SummarizeAndSave : MeetingRecorderEvent
    data object DiscardRecording : MeetingRecorderEvent
    data object DismissError : MeetingRecorderEvent
    data object DismissPaywall : MeetingRecorderEvent
    data object ToggleTranscript : MeetingRecorderEvent
    data class UserNotesChanged(val text: String) : MeetingRecorderEvent
}

sealed interface MeetingRecorderEffect {
    data object MeetingSaved : MeetingRecorderEffect
}

/**
 * Records a meeting through the transcript coordinator in MEETING mode (the meeting flow keeps
 * the speaker segments), then summarizes it with the AI and saves the note. The plan's recording
 * limit is checked before a recording starts; if the summary fails, the transcript is saved alone.
 */
class MeetingRecorderViewModel(
    private val transcriptCoordinator: TranscriptCoordinator,
    private val meetingTranscriptController: MeetingTranscriptController,
    private val checkMeetingRecordingLimitUseCase: CheckMeetingRecordingLimitUseCase,
    private val prepareMeetingSummaryInputUseCase: PrepareMeetingSummaryInputUseCase,
    private val summarizeMeetingUseCase: SummarizeMeetingUseCase,
    private val saveMeetingNoteUseCase: SaveMeetingNoteUseCase,
    private val activeInputHandler: ActiveInputHandler,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(MeetingRecorderState())
    val state: StateFlow<MeetingRecorderState> = _state.asStateFlow()
    private val _effect = MutableSharedFlow<MeetingRecorderEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<MeetingRecorderEffect> = _effect.asSharedFlow()
    private val errorHandler = errorHandlingFactory.handler()
    /**
     * The running seconds counter. It is replaced on each start and cancelled on stop, on discard,
     * and whenever the controller reports no recording.
     */
    private var timerJob: Job? = null
    /**
     * Makes repeated Initialize events start the controller collection only once; the limit check
     * still reruns every time.
     */
    private var observing = false

    fun onEvent(event: MeetingRecorderEvent) {
        when (event) {
            MeetingRecorderEvent.Initialize -> initialize()
            MeetingRecorderEvent.StartRecording -> start()
            MeetingRecorderEvent.StopRecording -> stop()
            MeetingRecorderEvent.SummarizeAndSave -> summarizeAndSave()
            MeetingRecorderEvent.DiscardRecording -> discard()
            MeetingRecorderEvent.DismissError -> _state.update { it.copy(errorMessage = null) }
            MeetingRecorderEvent.DismissPaywall -> _state.update { it.copy(showPaywall = false) }
            MeetingRecorderEvent.ToggleTranscript -> _state.update { it.copy(isTranscriptExpanded = !it.isTranscriptExpanded) }
            is MeetingRecorderEvent.UserNotesChanged -> _state.update { it.copy(userNotes = event.text) }
        }
    }

    private fun initialize() {
        checkLimit()
        if (observing) return
        observing = true
        viewModelScope.launch(errorHandler) {
            // The recording and processing flags and the segments are overwritten on every
            // emission, whatever start or stop set. A failed meeting sets the error text;
            // otherwise the current message is kept.
            meetingTranscriptController.state.collect { meeting ->
                _state.update {
                    it.copy(
                        isRecording = meeting.isRecording,
                        isProcessing = meeting.isProcessing,
                        liveSegments = meeting.segments,
                        interimText = meeting.interimText,
                        errorMessage = if (meeting.failed) "The recording failed" else it.errorMessage,
                    )
                }
                // The timer stops here whenever the controller reports that recording has ended,
                // whatever ended it.
                if (!meeting.isRecording) stopTimer()
            }
        }
    }

    /**
     * On failure, recordingLimit keeps its previous value. While it is still null, start treats
     * recording as allowed.
     */
    private fun checkLimit() {
        viewModelScope.launch(errorHandler) {
            when (val result = checkMeetingRecordingLimitUseCase()) {
                is Result.Success -> _state.update { it.copy(recordingLimit = result.data) }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun start() {
        val limit = _state.value.recordingLimit
        // A known limit that disallows recording opens the paywall, and nothing starts.
        if (limit != null && !limit.allowed) {
            _state.update { it.copy(showPaywall = true) }
            return
        }
        // The controller's meeting opens before the coordinator is told to start. The state then
        // resets to defaults except the notes and the limit, so notes typed beforehand survive
        // while the duration, segments, summary and errors start fresh.
        meetingTranscriptController.startMeeting()
        _state.update { MeetingRecorderState(userNotes = it.userNotes, recordingLimit = it.recordingLimit) }
        transcriptCoordinator.onEvent(TranscriptEvent.StartTranscription)
        startTimer()
    }

    private fun stop() {
        // Stopping keeps the meeting open on the controller. The segments remain for canSave and
        // summarizeAndSave, and isRecording falls when the controller reports it.
        stopTimer()
        transcriptCoordinator.onEvent(TranscriptEvent.StopTranscription)
    }

    private fun discard() {
        stopTimer()
        transcriptCoordinator.onEvent(TranscriptEvent.Discard)
        meetingTranscriptController.endMeeting()
        // Unlike start, this also clears the notes; only the limit is kept.
        _state.update { MeetingRecorderState(recordingLimit = it.recordingLimit) }
    }

    private fun summarizeAndSave() {
        // current is a snapshot: the segments, notes, duration and detectedApp are those of this
        // moment, and edits made while summarizing are not saved.
        val current = _state.value
        if (!current.canSave) return
        val segments = current.liveSegments
        // One line per segment: speaker "A" with text "Hi" becomes "A: Hi".
        val rawTranscript = segments.joinToString("\n") { "${it.speaker}: ${it.text}" }
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isSummarizing = true) }
            val input = prepareMeetingSummaryInputUseCase(
                segments = segments,
                userNotes = current.userNotes,
                durationSeconds = current.recordingDurationSeconds,
            )
            // A failed summary is reported and becomes null, and the note is still saved with the
            // transcript alone.
            val summary = when (val result = summarizeMeetingUseCase(input)) {
                is Result.Success -> result.data
                is Result.Failure -> {
                    errorReporter.report(result.error)
                    null
                }
            }
            _state.update { it.copy(summary = summary, isSummarizing = false, isSaving = true) }
            // Without a summary, the title is built from the duration, so 754 seconds gives
            // "Meeting – 12m 34s recording". mode stores the detected meeting app, or null when
            // none was found.
            val saved = saveMeetingNoteUseCase(
                title = summary?.title ?: "Meeting – ${current.recordingDurationSeconds / 60}m ${current.recordingDurationSeconds % 60}s recording",
                rawTranscript = rawTranscript,
                summary = summary?.summary,
                actionItems = summary?.actionItems.orEmpty(),
                segments = segments,
                mode = current.detectedApp,
                durationSeconds = current.recordingDurationSeconds.toDouble(),
                meetingType = summary?.meetingType,
                keyTopics = summary?.keyTopics.orEmpty(),
                decisions = summary?.decisions.orEmpty(),
                followUps = summary?.followUps.orEmpty(),
            )
            when (saved) {
                is Result.Success -> {
                    // The controller's meeting ends only here, so a failed save leaves the
                    // segments in place.
                    meetingTranscriptController.endMeeting()
                    _state.update {
                        // Everything resets, notes included, except the limit. The error text
                        // tells the user that the summary was lost while the save itself worked.
                        MeetingRecorderState(
                            recordingLimit = it.recordingLimit,
                            errorMessage = if (summary == null) "AI summary failed — transcript saved" else null,
                        )
                    }
                    // The limit is fetched again after each saved meeting, and MeetingSaved is
                    // emitted last, after the state is reset.
                    checkLimit()
                    _effect.emit(MeetingRecorderEffect.MeetingSaved)
                }
                is Result.Failure -> {
                    errorReporter.report(saved.error)
                    // The summary and transcript stay in state and isSummarizing is already false,
                    // so canSave holds again and the user can retry.
                    _state.update { it.copy(isSaving = false, errorMessage = "Failed to save meeting note") }
                }
            }
        }
    }

    private fun startTimer() {
        // A second start replaces the running counter instead of adding another.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (isActive) {
                // Detection runs whenever the count is a multiple of APP_DETECTION_INTERVAL_S (at
                // 0, 5, 10 seconds and so on), before the wait. The count grows by one per delay,
                // so it counts loop turns rather than clock time.
                if (_state.value.recordingDurationSeconds % APP_DETECTION_INTERVAL_S == 0L) detectMeetingApp()
                delay(1000L)
                _state.update { it.copy(recordingDurationSeconds = it.recordingDurationSeconds + 1) }
            }
        }
    }

    /** Best effort: a front application that is no meeting app leaves the last one found. */
    private suspend fun detectMeetingApp() {
        // Any exception from the lookup counts as no app found.
        val app = runCatching { activeInputHandler.getFrontmostApp() }.getOrNull()
        if (isMeetingApp(app)) _state.update { it.copy(detectedApp = app) }
    }

    private fun stopTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    override fun onCleared() {
        // Leaving the screen in the middle of a meeting gives dictation back to the global flow.
        if (_state.value.isRecording) transcriptCoordinator.onEvent(TranscriptEvent.Discard)
        // The meeting is ended even when not recording, so the controller has no open meeting
        // after this screen goes.
        meetingTranscriptController.endMeeting()
        super.onCleared()
    }

    companion object {
        /** Applications taken for meetings, matched as a part of the front application's name, in any case. */
        private val MEETING_APPS = listOf("zoom", "Teams", "Google Meet", "Webex", "Slack")
        private const val APP_DETECTION_INTERVAL_S = 5L

        /**
         * A case-insensitive substring match against the list: "ZOOM client" matches "zoom", while
         * null or an empty name gives false.
         */
        fun isMeetingApp(app: String?): Boolean = MEETING_APPS.any { app?.contains(it, ignoreCase = true) == true }
    }
}
