/*
 * Forwards each transcription event downstream only while the view model's transcription manager
 * is in local meeting mode; events that arrive in any other mode are dropped and not buffered.
 */
package com.almefen.flow.core.presentation.features.meeting

import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.mode.OperationMode
import kotlinx.coroutines.flow.FlowCollector

/**
     * Wraps a [FlowCollector] so events are only forwarded when
     * [AudioTranscriptionManager.getOperationMode] is [OperationMode.LOCAL_MEETING].
     */
    class FilteredTranscriptionCollector(
        private val downstream: FlowCollector<GenerateTranscriptionEvent>,
        private val viewModel: MeetingRecorderViewModel,
    ) : FlowCollector<GenerateTranscriptionEvent> {
        override suspend fun emit(value: GenerateTranscriptionEvent) {
            // The mode is read again on every emit, so a mode change applies from the next event
            // on.
            val mode = viewModel.audioTranscriptionManager.operationMode
            if (mode == OperationMode.LOCAL_MEETING) {
                downstream.emit(value)
            }
        }
    }
