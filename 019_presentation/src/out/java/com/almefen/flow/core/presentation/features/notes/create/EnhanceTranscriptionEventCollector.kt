/*
 * Routes enhancement events to the view model in the order the upstream emits them. Each Started,
 * Completed or Failed event becomes one call to the matching view model callback.
 */
package com.almefen.flow.core.presentation.features.notes.create

import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class EnhanceTranscriptionEventCollector(private val viewModel: CreateNoteViewModel) :
    FlowCollector<EnhanceTranscriptionEvent> {

    override suspend fun emit(value: EnhanceTranscriptionEvent) {
        // Each branch passes the event object itself, so the callback can read its fields.
        when (value) {
            is EnhanceTranscriptionEvent.Started -> viewModel.onEnhancementStarted(value)
            is EnhanceTranscriptionEvent.Completed -> viewModel.onEnhancementCompleted(value)
            is EnhanceTranscriptionEvent.Failed -> viewModel.onEnhancementFailed(value)
        }
    }
}
