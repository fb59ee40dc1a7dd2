/*
 * Supplies Koin with a builder for the hotkey settings view model: invoke looks up seven
 * collaborators in the resolving scope and hands them to the constructor by name. Because the
 * class is the function, an instance can be registered wherever Koin expects a definition lambda.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.SaveTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.ValidateTriggerHotkeysUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysViewModel
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class HotkeysViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ViewModel {
        // Each call makes a new view model; if any of the seven types has no definition reachable
        // from scope, scope.get throws and the constructor never runs.
        return HotkeysViewModel(
            recordingTriggerManager = scope.get<RecordingTriggerManager>(),
            getTriggerHotkeysUseCase = scope.get<GetTriggerHotkeysUseCase>(),
            saveTriggerHotkeysUseCase = scope.get<SaveTriggerHotkeysUseCase>(),
            validateTriggerHotkeysUseCase = scope.get<ValidateTriggerHotkeysUseCase>(),
            platformProvider = scope.get<PlatformProvider>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlingFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
