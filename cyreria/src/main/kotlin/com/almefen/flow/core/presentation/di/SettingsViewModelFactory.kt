/*
 * Builds the main settings view model, the widest of these factories, from eleven collaborators
 * resolved out of the Koin scope: user, local and environment config access, theme read and save,
 * history clearing, the event bus and error handling. Koin invokes it as a definition lambda
 * whenever the view model is requested.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.auth.usecases.ClearHistoryUseCase
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.theme.GetThemeUseCase
import com.almefen.flow.core.domain.theme.SaveThemeUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * An instance of this class is the whole factory; it keeps no state between invocations.
 */
class SettingsViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ViewModel {
        // Arguments are passed by name, so reordering the constructor's parameters does not break
        // this call, but adding a required one means adding another scope.get line here.
        return SettingsViewModel(
            getUserConfigUseCase = scope.get<GetUserConfigUseCase>(),
            updateUserConfigUseCase = scope.get<UpdateUserConfigUseCase>(),
            clearHistoryUseCase = scope.get<ClearHistoryUseCase>(),
            getEnvConfigUseCase = scope.get<GetEnvConfigUseCase>(),
            getThemeUseCase = scope.get<GetThemeUseCase>(),
            saveThemeUseCase = scope.get<SaveThemeUseCase>(),
            getLocalConfigUseCase = scope.get<GetLocalConfigUseCase>(),
            updateLocalConfigUseCase = scope.get<UpdateLocalConfigUseCase>(),
            eventBus = scope.get<EventBus>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlingFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
