/*
 * Routes recording and transcription events to the view model in upstream order, with one callback
 * for each event type.
 */
package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GenerateTranscriptionEventCollector(private val viewModel: CreateNoteViewModel) :
    FlowCollector<GenerateTranscriptionEvent> {

    override suspend fun emit(value: GenerateTranscriptionEvent) {
        // The recording start and completion callbacks receive no arguments. Transcription start,
        // each segment, completion and failure pass the event itself, so every segment reaches the
        // view model as its own call, in the order it arrives.
        when (value) {
            is GenerateTranscriptionEvent.RecordingStarted -> viewModel.onRecordingStarted()
            is GenerateTranscriptionEvent.RecordingCompleted -> viewModel.onRecordingCompleted()
            is GenerateTranscriptionEvent.TranscriptionStarted -> viewModel.onTranscriptionStarted(
                value
            )

            is GenerateTranscriptionEvent.TranscriptionSegment -> viewModel.onTranscriptionSegment(
                value
            )

            is GenerateTranscriptionEvent.TranscriptionCompleted -> viewModel.onTranscriptionCompleted(
                value
            )

            is GenerateTranscriptionEvent.Failed -> viewModel.onTranscriptionFailed(value)
        }
    }
}
