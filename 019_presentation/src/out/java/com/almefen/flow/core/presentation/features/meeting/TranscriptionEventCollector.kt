/*
 * Maps each transcription event onto the meeting recorder's state, as the collector at the end of
 * the event flow. Recording and transcription events set the screen and recording flags. Segments
 * go to the view model's own handler. Completion turns the gathered live segments into the
 * original transcript, and failure stops recording and switches scope.
 */
package com.almefen.flow.core.presentation.features.meeting

import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class TranscriptionEventCollector(
    private val viewModel: MeetingRecorderViewModel,
) : FlowCollector<GenerateTranscriptionEvent> {
    override suspend fun emit(event: GenerateTranscriptionEvent) {
        when (event) {
            is GenerateTranscriptionEvent.RecordingStarted -> {
                viewModel._state.update {
                    it.copy(
                        screenMode = MeetingRecorderState.ScreenMode.RECORDING,
                        recordingState = MeetingRecorderState.RecordingState.RECORDING,
                    )
                }
            }
            is GenerateTranscriptionEvent.RecordingCompleted -> {
                viewModel._state.update {
                    it.copy(recordingState = MeetingRecorderState.RecordingState.STOPPED)
                }
            }
            is GenerateTranscriptionEvent.TranscriptionStarted -> {
                viewModel._state.update { it.copy(isGeneratingTranscript = true) }
            }
            is GenerateTranscriptionEvent.TranscriptionSegment -> {
                viewModel.onTranscriptionSegment(event)
            }
            is GenerateTranscriptionEvent.TranscriptionCompleted -> {
                // Completion relies on the segment handler having already gathered segments into
                // liveSegments; if no segment arrived, the transcript is empty.
                val segments = viewModel._state.value.liveSegments
                // Example: segments (A, "hi") and (B, "ok") give "A: hi\nB: ok".
                val fullText = segments.joinToString("\n") { "${it.speaker}: ${it.text}" }
                // Clearing first keeps collectedSegments an exact copy of this run's segments,
                // instead of adding them to an earlier run's.
                viewModel.collectedSegments.clear()
                viewModel.collectedSegments.addAll(segments)
                viewModel._state.update {
                    it.copy(
                        screenMode = MeetingRecorderState.ScreenMode.PROCESSING,
                        originalTranscript = fullText,
                        correctedTranscript = "",
                        isGeneratingTranscript = false,
                    )
                }
            }
            is GenerateTranscriptionEvent.Failed -> {
                viewModel._state.update {
                    it.copy(
                        error = "Transcription failed",
                        recordingState = MeetingRecorderState.RecordingState.STOPPED,
                        isGeneratingTranscript = false,
                    )
                }
                // Only the failure branch switches scope; the normal completion path leaves the
                // scope unchanged.
                viewModel.switchScopeToGlobal()
            }
        }
    }
}
