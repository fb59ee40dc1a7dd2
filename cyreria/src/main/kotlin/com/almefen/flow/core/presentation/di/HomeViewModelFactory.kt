/*
 * Builds a HomeViewModel for Koin by resolving each of its nine collaborators from the given scope
 * and handing them to the constructor by name. The class is a plain function object, so Kotlin
 * accepts it where Koin expects a definition of type Scope.(ParametersHolder) -> ViewModel. Each
 * invoke creates a new view model, while whether its collaborators are shared is decided by how
 * they are declared in the scope.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.audio.usecase.ObserveTranscriptionStatsUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.home.HomeViewModel
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents
import com.almefen.flow.core.presentation.platform.keyboard.KeyNameResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class HomeViewModelFactory : (Scope, ParametersHolder) -> ViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // Each get picks its binding from the declared type of the local, so the annotation is
        // what selects it. If any definition is missing, Koin throws here and no view model is
        // built.
        val transcriptionEvents: TranscriptionEvents = scope.get()
        val observeTranscriptionStatsUseCase: ObserveTranscriptionStatsUseCase = scope.get()
        val getTriggerHotkeysUseCase: GetTriggerHotkeysUseCase = scope.get()
        val errorReporter: ErrorReporter = scope.get()
        val getLocalConfigUseCase: GetLocalConfigUseCase = scope.get()
        val updateLocalConfigUseCase: UpdateLocalConfigUseCase = scope.get()
        val keyNameResolver: KeyNameResolver = scope.get()
        val eventBus: EventBus = scope.get()
        val errorHandlingFactory: ErrorHandlingFactory = scope.get()

        return HomeViewModel(
            transcriptionEvents = transcriptionEvents,
            observeTranscriptionStatsUseCase = observeTranscriptionStatsUseCase,
            getTriggerHotkeysUseCase = getTriggerHotkeysUseCase,
            errorReporter = errorReporter,
            getLocalConfigUseCase = getLocalConfigUseCase,
            updateLocalConfigUseCase = updateLocalConfigUseCase,
            keyNameResolver = keyNameResolver,
            eventBus = eventBus,
            errorHandlingFactory = errorHandlingFactory
        )
    }
}
