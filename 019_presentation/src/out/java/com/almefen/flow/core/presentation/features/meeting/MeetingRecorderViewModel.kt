/*
 * Runs the meeting recorder screen. UI events enter through onEvent, and each one goes to a
 * handler that updates a single MeetingRecorderState flow or emits a one-shot effect. While
 * recording, transcription segments from AudioTranscriptionManager feed a live list and a separate
 * list of final segments. Meanwhile a one-second timer and a foreground-app poll run in
 * viewModelScope. On summarize, the live segments are cleaned, merged by speaker and sent as
 * sectioned text to the summarize use case; the result is saved, or only the raw transcript if
 * summarizing fails, and then the notes list and recording limit reload. Initialize must come
 * first so that segments are observed at all.
 */
package com.almefen.flow.core.presentation.features.meeting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.meeting.entities.SpeakerSegment
import com.almefen.flow.core.domain.meeting.usecases.CheckMeetingRecordingLimitUseCase
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.GetMeetingNotesUseCase
import com.almefen.flow.core.domain.meeting.usecases.SaveMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.SummarizeMeetingUseCase
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update

/**
 * ViewModel for the Meeting Recorder screen (MVI pattern).
 *
 * Orchestrates:
 * - Recording lifecycle (delegates to [AudioTranscriptionManager])
 * - Duration timer
 * - Speaker segment accumulation from [GenerateTranscriptionEvent.TranscriptionSegment]
 * - AI summarization via [SummarizeMeetingUseCase]
 * - Persistence via [SaveMeetingNoteUseCase]
 * - Meeting notes list management
 */
class MeetingRecorderViewModel(
    internal val audioTranscriptionManager: AudioTranscriptionManager,
    private val summarizeMeetingUseCase: SummarizeMeetingUseCase,
    private val saveMeetingNoteUseCase: SaveMeetingNoteUseCase,
    private val getMeetingNotesUseCase: GetMeetingNotesUseCase,
    private val deleteMeetingNoteUseCase: DeleteMeetingNoteUseCase,
    private val checkMeetingRecordingLimitUseCase: CheckMeetingRecordingLimitUseCase,
    private val activeInputHandler: com.almefen.flow.core.presentation.platform.input.ActiveInputHandler,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {

    // ── State ─────────────────────────────────────────────────────────────

    internal val _state = MutableStateFlow(MeetingRecorderState())
    val state: StateFlow<MeetingRecorderState> = _state.asStateFlow()

    // ── Effect ────────────────────────────────────────────────────────────

    private val _effect = MutableSharedFlow<MeetingRecorderEffect>()
    /**
     * The flow is built with no replay and no extra buffer, so an effect emitted while nothing
     * collects is dropped, and emit suspends until current collectors take it.
     */
    val effect: SharedFlow<MeetingRecorderEffect> = _effect.asSharedFlow()

    // ── Error handling ────────────────────────────────────────────────────

    private val errorHandler = errorHandlingFactory.handler()

    // ── Internal state ────────────────────────────────────────────────────

    /**
     * Speaker-labeled segments for the current recording session.
     */
    internal val collectedSegments = mutableListOf<SpeakerSegment>()

    /**
     * Tracks whether the last item in [MeetingRecorderState.liveSegments] is a
     * finalized segment (true) or an interim/in-progress one (false).
     * Used to decide whether the next event replaces the last entry or appends a new one.
     */
    private var isLastSegmentFinal: Boolean = true

    /**
     * Holds the running timer loop so that startTimer can cancel an older loop first; it is null
     * whenever the timer is stopped.
     */
    private var timerJob: Job? = null
    /**
     * Same ownership rule as timerJob, for the foreground-app poll.
     */
    private var appDetectionJob: Job? = null
    /**
     * Guards the segment observer. A second Initialize would otherwise start a second collector
     * and every segment would be handled twice.
     */
    private var observersStarted = false

    // ── Entry point ───────────────────────────────────────────────────────

    fun onEvent(event: MeetingRecorderEvent) {
        // Each event maps to exactly one handler; only UserNotesChanged, DeleteMeetingNote and
        // OpenMeetingNote carry data.
        when (event) {
            is MeetingRecorderEvent.Initialize             -> initialize()
            is MeetingRecorderEvent.StartRecording         -> onStartRecording()
            is MeetingRecorderEvent.StopRecording          -> onStopRecording()
            is MeetingRecorderEvent.SummarizeAndSave       -> onSummarizeAndSave()
            is MeetingRecorderEvent.DiscardRecording       -> onDiscardRecording()
            is MeetingRecorderEvent.DismissError           -> onDismissError()
            is MeetingRecorderEvent.DismissPaywall         -> onDismissPaywall()
            is MeetingRecorderEvent.ToggleTranscript       -> onToggleTranscript()
            is MeetingRecorderEvent.UserNotesChanged       -> onUserNotesChanged(event.text)
            is MeetingRecorderEvent.DeleteMeetingNote      -> onDeleteMeetingNote(event.id)
            is MeetingRecorderEvent.OpenMeetingNote        -> onOpenMeetingNote(event.id)
        }
    }

    // ── Initialize ────────────────────────────────────────────────────────

    private fun initialize() {
        // Notes and the recording limit reload on every Initialize, while the observer below
        // starts only on the first one.
        loadMeetingNotes()
        checkRecordingLimit()
        if (!observersStarted) {
            observersStarted = true
            observeTranscriptionEvents()
        }
    }

    private fun loadMeetingNotes() {
        // This is read before the launch, so the spinner shows only while the list is empty.
        // Reloads after a save or delete refresh quietly unless the user still has no notes.
        val isFirstLoad = _state.value.savedMeetingNotes.isEmpty()
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = isFirstLoad) }

            when (val result = getMeetingNotesUseCase()) {
                is Result.Success -> _state.update { it.copy(savedMeetingNotes = result.data, isLoading = false) }
                is Result.Failure -> {
                    // The previously loaded notes list is left as it was on failure.
                    _state.update { it.copy(isLoading = false, errorMessage = "Failed to load meeting notes") }
                    errorReporter.report(result.error)
                }
            }
        }
    }

    // ── Event observation ─────────────────────────────────────────────────

    private fun observeTranscriptionEvents() {
        // Runs in viewModelScope, so collection lasts until the ViewModel is cleared, including
        // between recordings; every non-segment event is filtered out.
        viewModelScope.launch(errorHandler) {
            audioTranscriptionManager.generateTranscriptionEvents
                .filter { it is GenerateTranscriptionEvent.TranscriptionSegment }
                .collect { event ->
                    onTranscriptionSegment(event as GenerateTranscriptionEvent.TranscriptionSegment)
                }
        }
    }

    /**
     * Folds one segment into both the live list shown on screen and collectedSegments.
     * isLastSegmentFinal decides whether the last live entry is overwritten or a new one is
     * appended.
     */
    private fun onTranscriptionSegment(event: GenerateTranscriptionEvent.TranscriptionSegment) {
        val segment = event.segment
        // A segment without a speaker label is filed under the literal "Speaker".
        val speaker = segment.speaker ?: "Speaker"
        val text = segment.transcript.trim()
        // Blank segments are dropped before any state or flag changes, so they never split an
        // utterance.
        if (text.isBlank()) return

        // endTime is set only when both values exist: start 12.0 with duration 3.5 gives 15.5, and
        // if either is null the result is null.
        val endTime = segment.startTime?.let { start ->
            segment.duration?.let { start + it }
        }

        val newSegment = SpeakerSegment(
            speaker = speaker,
            text = text,
            startTime = segment.startTime,
            endTime = endTime,
        )

        if (segment.speechFinal) {
            // Finalized segment: replace the last entry if the previous was also
            // interim, or append as a new entry if the previous was already finalized.
            _state.update { current ->
                val updated = current.liveSegments.toMutableList()
                // A finalized segment whose text equals the last live entry (an interim one, or a
                // resent final one: same speaker and start) leaves the list untouched and only clears
                // the partial text. The flag still becomes true below, so an interim entry carrying
                // this text is kept as the final one.
                val last = updated.lastOrNull()
                // Example: interim "hello there" followed by final "hello there" leaves the list
                // as it is, and the flag below marks that entry final. A final resent with the
                // same text, speaker and start is ignored in the same way.
                if (last != null && last.text == text &&
                    (!isLastSegmentFinal || last.speaker == speaker && last.startTime == newSegment.startTime)
                ) {
                    // Same text as the last segment — just clear the partial
                    current.copy(partialTranscript = "")
                } else {
                    // Example: live [A final, B interim "hel"] plus final "hello" from B becomes
                    // [A final, B "hello"]. With no interim at the end, the final is appended
                    // instead.
                    if (!isLastSegmentFinal && updated.isNotEmpty()) {
                        updated[updated.lastIndex] = newSegment
                    } else {
                        updated.add(newSegment)
                    }
                    current.copy(
                        liveSegments = updated,
                        partialTranscript = "",
                    )
                }
            }
            // From now on the last live entry counts as final, so the next segment of either kind
            // is appended rather than overwriting it.
            isLastSegmentFinal = true
            val lastCollected = collectedSegments.lastOrNull()
            // Only final segments are collected. A duplicate is skipped only when it matches the
            // last collected entry in text, speaker and start; earlier entries are not checked.
            if (lastCollected == null || lastCollected.text != text || lastCollected.speaker != speaker ||
                lastCollected.startTime != newSegment.startTime
            ) collectedSegments += newSegment
        } else {
            // Interim segment: replace the last entry if it was also interim
            // (same utterance being refined), or append as a new entry if the
            // previous was a finalized utterance (new utterance starting).
            _state.update { current ->
                val updated = current.liveSegments.toMutableList()
                // Example: interim "hel" then interim "hello" keeps a single entry that ends as
                // "hello"; an interim after a final opens a new entry.
                if (!isLastSegmentFinal && updated.isNotEmpty()) {
                    updated[updated.lastIndex] = newSegment
                } else {
                    updated.add(newSegment)
                }
                // partialTranscript mirrors the latest interim text; every final branch clears it
                // back to "".
                current.copy(partialTranscript = text, liveSegments = updated)
            }
            // Marks the last live entry as replaceable by the next segment.
            isLastSegmentFinal = false
        }
    }

    // ── State handlers ────────────────────────────────────────────────────

    private fun onUserNotesChanged(text: String) {
        _state.update { it.copy(userNotes = text) }
    }

    private fun onToggleTranscript() {
        _state.update { it.copy(isTranscriptExpanded = !it.isTranscriptExpanded) }
    }

    private fun onStartRecording() {
        // A null limit, meaning not loaded yet or failed to load, lets recording start; only a
        // loaded limit with allowed false opens the paywall instead.
        val limit = _state.value.recordingLimit
        if (limit != null && !limit.allowed) {
            _state.update { it.copy(showPaywall = true) }
            return
        }
        // The manager is moved to LOCAL_MEETING before transcription starts. Discard, the end of
        // summarize-and-save, a failed start and onCleared move it back to GLOBAL.
        switchScopeToLocal()
        // Both the collected list and the flag are reset so that the first segment of the new
        // session is appended to an empty list.
        collectedSegments.clear()
        isLastSegmentFinal = true
        // Only these fields are reset; screenMode, detectedApp and the rest keep their values from
        // before.
        _state.update {
            it.copy(
                liveSegments = emptyList(),
                partialTranscript = "",
                rawTranscript = "",
                // Preserve user notes across recordings
                userNotes = it.userNotes,
                summary = null,
                recordingDurationSeconds = 0L,
                errorMessage = null,
            )
        }
        // The timer and poll start before transcription is awaited, so the duration counts from
        // the moment the button is pressed.
        startTimer()
        startAppDetection()
        viewModelScope.launch(errorHandler) {
            try {
                audioTranscriptionManager.startTranscription()
            } catch (e: Exception) {
                switchScopeToGlobal()
                stopTimer()
                stopAppDetection()
                // The scope, timer and poll are rolled back first, and then the exception is
                // rethrown so that errorHandler still receives it.
                throw e
            }
        }
    }

    /**
     * Segments, duration and the local scope are all kept here, so SummarizeAndSave can follow
     * directly on what was recorded.
     */
    private fun onStopRecording() {
        stopTimer()
        stopAppDetection()
        viewModelScope.launch(errorHandler) {
            audioTranscriptionManager.stopTranscription()
        }
    }

    private fun onSummarizeAndSave() {
        // Live segments, which may end with an interim entry, build the transcript text; the
        // segments that get saved come from collectedSegments, which hold finals only.
        val segments = _state.value.liveSegments

        // Preprocess segments before sending to AI
        val cleaned = preprocessSegments(segments)

        // Build rawTranscript from cleaned segments
        val transcriptFromSegments = cleaned.joinToString("\n") { "${it.speaker}: ${it.text}" }
        // If cleaning leaves nothing, the transcript falls back to the rawTranscript already in
        // state.
        val rawTranscript = if (transcriptFromSegments.isNotBlank()) {
            transcriptFromSegments
        } else {
            _state.value.rawTranscript
        }

        val userNotes = _state.value.userNotes

        // Build structured input for AI
        val speakers = cleaned.map { it.speaker }.distinct()
        // Example: 150 s gives 2.5, shown as "2 min" because toLong truncates; 45 s gives 0.75,
        // shown as "< 1 min".
        val durationMin = _state.value.recordingDurationSeconds / 60.0
        val durationStr = if (durationMin < 1.0) "< 1 min" else "${durationMin.toLong()} min"

        // The input has a metadata block, an optional user-notes block and the transcript, in that
        // order; the Platform line appears only when a meeting app was detected.
        val aiInput = buildString {
            append("=== MEETING METADATA ===\n")
            append("Duration: $durationStr\n")
            append("Speakers (${speakers.count()}): ${speakers.joinToString(", ")}\n")
            _state.value.detectedApp?.let {
                append("Platform: $it\n")
            }
            append("\n")
            if (userNotes.isNotBlank()) {
                append("=== USER NOTES (written during meeting) ===\n")
                append(userNotes)
                append("\n\n")
            }
            append("=== TRANSCRIPT ===\n")
            append(rawTranscript)
        }

        // With no transcript and no notes, nothing is sent and state stays unchanged, even though
        // aiInput has already been built.
        if (rawTranscript.isBlank() && userNotes.isBlank()) return
        // The flag is set before the launch so the UI shows progress right away.
        _state.update { it.copy(isSummarizing = true) }
        viewModelScope.launch(errorHandler) {
            // Step 1: Summarize
            when (val summaryResult = summarizeMeetingUseCase(aiInput)) {
                is Result.Success -> {
                    val summary = summaryResult.data
                    // The summary is shown as soon as it arrives, and isSaving covers the save
                    // step that follows.
                    _state.update {
                        it.copy(
                            summary = summary,
                            isSummarizing = false,
                            isSaving = true,
                        )
                    }

                    // Step 2: Save
                    val saveResult = saveMeetingNoteUseCase(
                        title = summary.title,
                        rawTranscript = rawTranscript,
                        summary = summary.summary,
                        actionItems = summary.actionItems,
                        segments = collectedSegments.toList(),
                        mode = _state.value.detectedApp,
                        durationSeconds = _state.value.recordingDurationSeconds.toDouble(),
                        meetingType = summary.meetingType,
                        keyTopics = summary.keyTopics,
                        decisions = summary.decisions,
                        followUps = summary.followUps,
                    )

                    when (saveResult) {
                        is Result.Success -> {
                            _state.update {
                                it.copy(
                                    screenMode = MeetingRecorderState.ScreenMode.IDLE,
                                    isSaving = false,
                                )
                            }
                            // The notes list and limit reload before the MeetingSaved effect is
                            // emitted, so the limit reflects the new note.
                            loadMeetingNotes()
                            checkRecordingLimit()
                            _effect.emit(MeetingRecorderEffect.MeetingSaved)
                        }
                        is Result.Failure -> {
                            // On a failed save the screen stays as it is with its summary, so
                            // SummarizeAndSave can be sent again.
                            errorReporter.report(saveResult.error)
                            _state.update {
                                it.copy(
                                    isSaving = false,
                                    errorMessage = "Failed to save meeting note",
                                )
                            }
                        }
                    }
                }
                is Result.Failure -> {
                    // AI summary failed — still save the raw transcript
                    val error = summaryResult.error
                    // The summary error is reported, and the transcript is still saved with no
                    // summary and no action items.
                    errorReporter.report(error)
                    _state.update {
                        it.copy(
                            isSummarizing = false,
                            isSaving = true,
                        )
                    }

                    // The fallback title is built from the duration: 125 s gives "Meeting – 2m 5s
                    // recording".
                    val saveResult = saveMeetingNoteUseCase(
                        title = "Meeting \u2013 ${formatFallbackTimestamp()}",
                        rawTranscript = rawTranscript,
                        summary = null,
                        actionItems = emptyList(),
                        segments = collectedSegments.toList(),
                        mode = _state.value.detectedApp,
                        durationSeconds = _state.value.recordingDurationSeconds.toDouble(),
                    )

                    when (saveResult) {
                        is Result.Success -> {
                            _state.update {
                                it.copy(
                                    screenMode = MeetingRecorderState.ScreenMode.IDLE,
                                    isSaving = false,
                                    errorMessage = "AI summary failed — transcript saved",
                                )
                            }
                            loadMeetingNotes()
                            checkRecordingLimit()
                            _effect.emit(MeetingRecorderEffect.MeetingSaved)
                        }
                        is Result.Failure -> {
                            errorReporter.report(saveResult.error)
                            _state.update {
                                it.copy(
                                    isSaving = false,
                                    errorMessage = "Failed to save meeting note",
                                )
                            }
                        }
                    }
                }
            }
            // Runs after either branch finishes, whether the save succeeded or failed, but not if
            // something above threw.
            switchScopeToGlobal()
        }
    }

    // ── Post-processing ───────────────────────────────────────────────────

    /**
     * Preprocesses raw segments before sending to AI:
     * 1. Cleans text (remove filler, dedup adjacent identical)
     * 2. Merges adjacent segments from the same speaker
     */
    private fun preprocessSegments(segments: List<SpeakerSegment>): List<SpeakerSegment> {
        // Cleans the text first, then merges by speaker, so duplicates are judged on cleaned text.
        if (segments.isEmpty()) return segments

        // Step 1: Clean text and remove adjacent duplicates
        val cleaned = mutableListOf<SpeakerSegment>()
        // A segment is dropped when its cleaned text equals the last kept text, whatever the
        // speaker: "ok" from A then "ok" from B keeps only A's.
        for (seg in segments) {
            val text = cleanText(seg.text)
            if (text.isBlank()) continue
            // Skip if identical to last item (dedup interim/final duplicates)
            if (cleaned.lastOrNull()?.text == text) continue
            cleaned += seg.copy(text = text)
        }

        // Step 2: Merge adjacent same-speaker segments
        val merged = mutableListOf<SpeakerSegment>()
        // Example: A "hi", A "there", B "yes" become A "hi there" and B "yes". The first start is
        // kept, and the later endTime is used unless it is null.
        for (seg in cleaned) {
            val last = merged.lastOrNull()
            if (last != null && last.speaker == seg.speaker) {
                merged[merged.lastIndex] = last.copy(
                    text = "${last.text} ${seg.text}",
                    endTime = seg.endTime ?: last.endTime,
                )
            } else {
                merged += seg
            }
        }

        return merged
    }

    /** Remove filler words and collapse repeated whitespace */
    private fun cleanText(text: String): String {
        return text.trim()
            .replace(Regex("\\b(um|uh|erm|hmm|like,|you know,|I mean,|so,|right,|okay so)(?!\\w)", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\s{2,}"), " ")
            .trim()
    }

    // ── Paywall & recording ───────────────────────────────────────────────

    private fun checkRecordingLimit() {
        // The result goes into recordingLimit, which onStartRecording reads; on failure the old
        // limit stays in place.
        viewModelScope.launch(errorHandler) {
            when (val result = checkMeetingRecordingLimitUseCase()) {
                is Result.Success -> {
                    _state.update { it.copy(recordingLimit = result.data) }
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun onDismissPaywall() {
        _state.update { it.copy(showPaywall = false) }
    }

    /**
     * Restores GLOBAL scope and stops both loops, then replaces the whole state with defaults,
     * keeping only the saved notes list.
     */
    private fun onDiscardRecording() {
        switchScopeToGlobal()
        stopTimer()
        stopAppDetection()
        collectedSegments.clear()
        isLastSegmentFinal = true
        _state.update {
            MeetingRecorderState(
                savedMeetingNotes = it.savedMeetingNotes,
            )
        }
    }

    private fun onDismissError() {
        _state.update { it.copy(errorMessage = null) }
    }

    /**
     * This is launched without errorHandler, and the effect is lost if nothing collects at that
     * moment.
     */
    private fun onOpenMeetingNote(id: String) {
        viewModelScope.launch {
            _effect.emit(MeetingRecorderEffect.NavigateToMeetingNote(id))
        }
    }

    /**
     * On success the list reloads through loadMeetingNotes rather than being edited in place.
     */
    private fun onDeleteMeetingNote(id: String) {
        viewModelScope.launch(errorHandler) {
            when (val result = deleteMeetingNoteUseCase(id)) {
                is Result.Success -> loadMeetingNotes()
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private fun startTimer() {
        // The old loop is cancelled so that two loops can never each add a second per tick.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes before the increment, so the first second is counted one second
                // after start and a part second at stop is never counted.
                delay(1000L)
                _state.update { it.copy(recordingDurationSeconds = it.recordingDurationSeconds + 1) }
            }
        }
    }

    private fun stopTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    private fun startAppDetection() {
        appDetectionJob?.cancel()
        // isDetectingApp stays true until stopAppDetection clears it.
        appDetectionJob = viewModelScope.launch {
            _state.update { it.copy(isDetectingApp = true) }
            while (isActive) {
                try {
                    val app = activeInputHandler.getFrontmostApp()
                    // The match is a case-insensitive substring test, and a null app never
                    // matches. A non-meeting app leaves detectedApp unchanged, so the last meeting
                    // app seen is kept.
                    val isMeetingApp = MEETING_APPS.any { app?.contains(it, ignoreCase = true) == true }
                    if (isMeetingApp) {
                        _state.update { it.copy(detectedApp = app) }
                    }
                } catch (_: Exception) {
                    // Silently ignore — window detection is best-effort
                }
                // Polls every APP_DETECTION_INTERVAL_MS, whether or not the lookup failed.
                delay(APP_DETECTION_INTERVAL_MS)
            }
        }
    }

    private fun stopAppDetection() {
        appDetectionJob?.cancel()
        appDetectionJob = null
        // Cleared even when no poll was running, so stopping twice is harmless.
        _state.update { it.copy(isDetectingApp = false) }
    }

    private fun formatFallbackTimestamp(): String {
        val duration = _state.value.recordingDurationSeconds
        // Example: 125 s gives minutes 2 and seconds 5.
        val minutes = duration / 60
        val seconds = duration % 60
        return "${minutes}m ${seconds}s recording"
    }

    private fun switchScopeToLocal() {
        audioTranscriptionManager.switchTo(OperationMode.LOCAL_MEETING)
    }

    internal fun switchScopeToGlobal() {
        audioTranscriptionManager.switchTo(OperationMode.GLOBAL)
    }

    /**
     * Restores GLOBAL scope and stops both loops before the scope is cancelled.
     */
    override fun onCleared() {
        switchScopeToGlobal()
        stopTimer()
        stopAppDetection()
        super.onCleared()
    }

    /**
     * The MEETING_APPS entries are matched ignoring case, so the mixed capitalisation in the list
     * has no effect.
     */
    companion object {
        /** Apps considered as "meeting" environments for auto-detection */
        private val MEETING_APPS = listOf("zoom", "Teams", "Google Meet", "Webex", "Slack")
        /** Interval between background app detection polls */
        private const val APP_DETECTION_INTERVAL_MS = 5_000L
    }
}
