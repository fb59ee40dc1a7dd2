/*
 * Wraps a finalizing event flow so that each collection passes events downstream only while the
 * view model's operation mode is LOCAL.
 */
package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that applies filtering to finalize transcription events.
 */
class FinalizeTranscriptionFilterFlow(
    private val upstream: Flow<FinalizeTranscriptionEvent>,
    private val viewModel: CreateNoteViewModel
) : Flow<FinalizeTranscriptionEvent> {

    override suspend fun collect(collector: FlowCollector<FinalizeTranscriptionEvent>) {
        // The mode is read again for every event, so events that arrive in another mode are
        // dropped rather than held back.
        upstream.collect(FinalizeTranscriptionFilterCollector(collector, viewModel))
    }
}
