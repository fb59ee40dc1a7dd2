/*
 * Routes finalizing events to the view model in the order the upstream emits them. Each Started,
 * Completed or Failed event becomes one call to the matching view model callback.
 */
package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class FinalizeTranscriptionEventCollector(private val viewModel: CreateNoteViewModel) :
    FlowCollector<FinalizeTranscriptionEvent> {

    override suspend fun emit(value: FinalizeTranscriptionEvent) {
        // Each branch passes the event object itself, so the callback can read its fields.
        when (value) {
            is FinalizeTranscriptionEvent.Started -> viewModel.onFinalizingStarted(value)
            is FinalizeTranscriptionEvent.Completed -> viewModel.onFinalizingCompleted(value)
            is FinalizeTranscriptionEvent.Failed -> viewModel.onFinalizingFailed(value)
        }
    }
}
