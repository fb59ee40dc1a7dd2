/*
 * Builds a HotkeysViewModel for Koin by resolving each of its seven constructor dependencies from
 * the scope it is given. The class has the shape (Scope, ParametersHolder) -> ViewModel, so it can
 * be passed wherever that function type is expected.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel

import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.SaveTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.ValidateTriggerHotkeysUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysViewModel
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.keyboard.KeyNameResolver

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class HotkeysViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Each call constructs a new view model and looks up every dependency again. A scope.get call
     * fails with a Koin exception if its type has no definition, so all seven types must be
     * registered first.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        return HotkeysViewModel(
            recordingTriggerManager = scope.get<RecordingTriggerManager>(),
            getTriggerHotkeysUseCase = scope.get<GetTriggerHotkeysUseCase>(),
            saveTriggerHotkeysUseCase = scope.get<SaveTriggerHotkeysUseCase>(),
            validateTriggerHotkeysUseCase = scope.get<ValidateTriggerHotkeysUseCase>(),
            keyNameResolver = scope.get<KeyNameResolver>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlerFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
