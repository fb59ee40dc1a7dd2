/*
 * Assembles a TranscriptCoordinator for Koin from twelve collaborators, each looked up by its type
 * in the requesting Scope. Nothing is taken from the ParametersHolder, so callers cannot pass
 * per-instance values through it. The coordinator therefore sees exactly the instances the active
 * modules provide for those types.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.root.analytics.TranscriptTracker
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.input.AtMentionPasteHandler
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TranscriptCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each get is typed to match its constructor position, so these calls must follow the
     * constructor's parameter order. If any of the twelve types has no binding, the first
     * unresolved get throws and no coordinator is built, even when the earlier lookups succeeded.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): Any =
        TranscriptCoordinator(
            p1.get<GetTriggerHotkeysUseCase>(),
            p1.get<RecordingTriggerManager>(),
            p1.get<AudioTranscriptionManager>(),
            p1.get<GetLocalConfigUseCase>(),
            p1.get<RecordingSoundPlayer>(),
            p1.get<AtMentionPasteHandler>(),
            p1.get<PermissionOrchestrator>(),
            p1.get<TranscriptTracker>(),
            p1.get<AppForegroundObserver>(),
            p1.get<ErrorReporter>(),
            p1.get<ErrorHandlingFactory>(),
            p1.get<CoroutineContextProvider>(),
        )
}
