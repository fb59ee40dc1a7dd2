/*
 * Builds the microphone settings view model from five collaborators found in the Koin scope:
 * microphone listing and selection lookups, a local config updater, and the error reporter and
 * handling factory.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.setting.microphone.MicrophoneViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MicrophoneViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ViewModel {
        // All five are fetched with scope.get, which throws rather than returning null when a type
        // cannot be resolved, so the view model never receives a missing dependency.
        return MicrophoneViewModel(
            getSelectedMicrophoneUseCase = scope.get<GetSelectedMicrophoneUseCase>(),
            getAvailableMicrophonesUseCase = scope.get<GetAvailableMicrophonesUseCase>(),
            updateLocalConfigUseCase = scope.get<UpdateLocalConfigUseCase>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlingFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
