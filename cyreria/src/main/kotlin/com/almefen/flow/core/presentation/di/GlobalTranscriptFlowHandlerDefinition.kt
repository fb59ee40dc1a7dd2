/*
 * Builds a GlobalTranscriptFlowHandler for Koin by taking each of its seven collaborators, from
 * the transcription manager to the context provider, out of the given scope by type.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.root.coordinator.GlobalTranscriptFlowHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class GlobalTranscriptFlowHandlerDefinition : Function2<Scope, ParametersHolder, GlobalTranscriptFlowHandler> {
    /**
     * Named arguments tie each resolved value to its constructor parameter regardless of parameter
     * order; parametersHolder is unused.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): GlobalTranscriptFlowHandler = GlobalTranscriptFlowHandler(
        audioTranscriptionManager = scope.get(),
        getLocalConfigUseCase = scope.get(),
        atMentionPasteHandler = scope.get(),
        transcriptTracker = scope.get(),
        errorReporter = scope.get(),
        errorHandlingFactory = scope.get(),
        contextProvider = scope.get(),
    )
}
