/*
 * Wraps an enhancement event flow so that each collection passes events downstream only while the
 * view model's operation mode is LOCAL.
 */
package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that applies filtering to enhance transcription events.
 */
class EnhanceTranscriptionFilterFlow(
    private val upstream: Flow<EnhanceTranscriptionEvent>,
    private val viewModel: CreateNoteViewModel
) : Flow<EnhanceTranscriptionEvent> {

    override suspend fun collect(collector: FlowCollector<EnhanceTranscriptionEvent>) {
        // The mode is read again for every event, so events that arrive in another mode are
        // dropped rather than held back.
        upstream.collect(EnhanceTranscriptionFilterCollector(collector, viewModel))
    }
}
