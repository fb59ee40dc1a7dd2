package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.mode.OperationMode
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that filters generate transcription events based on operation mode.
 * Only forwards events when in LOCAL operation mode.
 */
class GenerateTranscriptionFilterCollector(
    private val collector: FlowCollector<GenerateTranscriptionEvent>,
    private val viewModel: CreateNoteViewModel
) : FlowCollector<GenerateTranscriptionEvent> {

    override suspend fun emit(value: GenerateTranscriptionEvent) {
        // Mode is read per event, so a change takes effect mid-stream; events outside LOCAL mode
        // are dropped, never buffered or replayed.
        if (viewModel.audioTranscriptionManager.operationMode == OperationMode.LOCAL) collector.emit(value)
    }
}
