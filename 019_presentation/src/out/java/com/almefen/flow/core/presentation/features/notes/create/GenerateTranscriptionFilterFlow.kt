/*
 * Wraps a transcription generation event flow so that each collection passes events downstream
 * only while the view model's operation mode is LOCAL.
 */
package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that applies filtering to generate transcription events.
 */
class GenerateTranscriptionFilterFlow(
    private val upstream: Flow<GenerateTranscriptionEvent>,
    private val viewModel: CreateNoteViewModel
) : Flow<GenerateTranscriptionEvent> {

    override suspend fun collect(collector: FlowCollector<GenerateTranscriptionEvent>) {
        // The mode is read again for every event, so segments that arrive in another mode are
        // dropped rather than held back.
        upstream.collect(GenerateTranscriptionFilterCollector(collector, viewModel))
    }
}
