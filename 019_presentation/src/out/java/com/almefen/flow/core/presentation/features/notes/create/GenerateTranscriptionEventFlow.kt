package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the upstream flow. Each event passes through a filtering collector
 * before it reaches the downstream collector.
 */
class GenerateTranscriptionEventFlow(
    private val unsafeTransformInlined: Flow<GenerateTranscriptionEvent>,
    private val model: CreateNoteViewModel
) : Flow<GenerateTranscriptionEvent> {

    /**
     * Each call to collect subscribes to the upstream flow again, with a new filtering collector
     * bound to this downstream collector and the view model.
     */
    override suspend fun collect(collector: FlowCollector<GenerateTranscriptionEvent>) {
        unsafeTransformInlined.collect(GenerateTranscriptionEventFilterCollector(collector, model))
    }
}
