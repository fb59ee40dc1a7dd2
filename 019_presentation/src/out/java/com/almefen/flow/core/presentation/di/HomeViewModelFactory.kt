package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionStatsUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.home.HomeViewModel
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for HomeViewModel.
 */
val HomeViewModelFactory: Function2<Scope, ParametersHolder, ViewModel> = { scope, _ ->
    HomeViewModel(
        audioTranscriptionManager = scope.get<AudioTranscriptionManager>(),
        getTranscriptionStatsUseCase = scope.get<GetTranscriptionStatsUseCase>(),
        getTriggerHotkeysUseCase = scope.get<GetTriggerHotkeysUseCase>(),
        platformProvider = scope.get<PlatformProvider>(),
        errorReporter = scope.get<ErrorReporter>(),
        getLocalConfigUseCase = scope.get<GetLocalConfigUseCase>(),
        updateLocalConfigUseCase = scope.get<UpdateLocalConfigUseCase>(),
        eventBus = scope.get<EventBus>(),
        errorHandlingFactory = scope.get<ErrorHandlingFactory>()
    )
}
