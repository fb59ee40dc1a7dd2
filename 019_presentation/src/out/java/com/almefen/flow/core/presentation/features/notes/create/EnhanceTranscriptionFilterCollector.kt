package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.mode.OperationMode
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that filters enhance transcription events based on operation mode.
 * Only forwards events when in LOCAL operation mode.
 */
class EnhanceTranscriptionFilterCollector(
    private val collector: FlowCollector<EnhanceTranscriptionEvent>,
    private val viewModel: CreateNoteViewModel
) : FlowCollector<EnhanceTranscriptionEvent> {

    override suspend fun emit(value: EnhanceTranscriptionEvent) {
        // Mode is read per event, so a change takes effect mid-stream; events outside LOCAL mode
        // are dropped, never buffered or replayed.
        if (viewModel.audioTranscriptionManager.operationMode == OperationMode.LOCAL) collector.emit(
            value
        )
    }
}
