package com.almefen.flow.core.presentation.features.meeting

import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.meeting.entities.SpeakerSegment
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.mode.OperationModeSwitcher
import com.almefen.flow.core.presentation.features.root.coordinator.DiscardAction
import com.almefen.flow.core.presentation.features.root.coordinator.ProcessingCallback
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptFlowHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** What the meeting recorder screen sees of the meeting being recorded. */
data class MeetingTranscriptState(
    val isRecording: Boolean = false,
    val isProcessing: Boolean = false,
    /** Final (speech-final) segments in order, each with its speaker. */
    val segments: List<SpeakerSegment> = emptyList(),
    /** The latest interim text, replaced by every non-final segment. */
    val interimText: String = "",
    val audioMetadata: AudioMetadata? = null,
    val failed: Boolean = false,
)

/** The meeting recorder's view of the MEETING flow. */
interface MeetingTranscriptController {
    val state: StateFlow<MeetingTranscriptState>

    /** Routes the next recordings to the meeting flow (MEETING mode). */
    fun startMeeting()

    /** Gives dictation back to the global flow and forgets the meeting. */
    fun endMeeting()
}

/**
 * MEETING mode of the transcript coordinator: nothing is pasted; the segments are kept for the
 * recorder, which summarizes and saves them.
 */
class MeetingTranscriptFlowHandler(
    private val transcriptionModeSwitcher: OperationModeSwitcher,
) : TranscriptFlowHandler, MeetingTranscriptController {
    override val mode = OperationMode.MEETING

    private val _state = MutableStateFlow(MeetingTranscriptState())
    override val state: StateFlow<MeetingTranscriptState> = _state.asStateFlow()
    private var processingCallback = ProcessingCallback {}

    override fun bindProcessingCallback(callback: ProcessingCallback) {
        processingCallback = callback
    }

    override fun onStartTranscription() = _state.update { MeetingTranscriptState() }

    override fun onRecordingStarted() = _state.update { it.copy(isRecording = true) }

    override fun onRecordingCompleted() = _state.update { it.copy(isRecording = false, isProcessing = true) }

    override fun onRecordingCancelled() = _state.update { MeetingTranscriptState() }

    override fun onTranscriptionSegment(event: GenerateTranscriptionEvent.TranscriptionSegment) {
        val segment = event.segment
        val text = segment.transcript.trim()
        if (text.isEmpty()) return
        _state.update {
            if (segment.speechFinal) {
                val spoken = SpeakerSegment(
                    // Diarization numbers speakers from 0.
                    speaker = segment.speaker?.let { "Speaker ${it + 1}" } ?: "Speaker",
                    text = text,
                    startTime = segment.startTime,
                    endTime = segment.startTime + segment.duration,
                )
                // A repeated final segment (the service sometimes resends one) is kept once.
                val last = it.segments.lastOrNull()
                if (last != null && last.text == text && last.speaker == spoken.speaker &&
                    last.startTime == spoken.startTime
                ) it.copy(interimText = "")
                else it.copy(segments = it.segments + spoken, interimText = "")
            } else {
                it.copy(interimText = text)
            }
        }
    }

    override fun onTranscriptionEmpty() = _state.update { it.copy(isRecording = false, isProcessing = false) }

    override fun onTranscriptionCompleted(event: GenerateTranscriptionEvent.TranscriptionCompleted) {
        _state.update {
            it.copy(
                isRecording = false,
                isProcessing = false,
                audioMetadata = event.audioMetadata,
            )
        }
        processingCallback.onProcessingCompleted()
    }

    override fun onGenerateTranscriptionFailed(event: GenerateTranscriptionEvent.Failed) =
        _state.update { it.copy(isRecording = false, isProcessing = false, failed = true) }

    override fun onProcessingTimeout() = _state.update { it.copy(isRecording = false, isProcessing = false) }

    override fun onDiscard(): DiscardAction {
        _state.update { MeetingTranscriptState() }
        return DiscardAction.CANCEL_ACTIVE_SESSION
    }

    override fun startMeeting() {
        _state.update { MeetingTranscriptState() }
        transcriptionModeSwitcher.switchTo(OperationMode.MEETING)
    }

    override fun endMeeting() {
        transcriptionModeSwitcher.switchTo(OperationMode.GLOBAL)
        _state.update { MeetingTranscriptState() }
    }

    override fun cleanup() = _state.update { MeetingTranscriptState() }
}
