/*
 * Builds a new MainViewModel for Koin on each call, resolving its error reporter and deeplink
 * manager from the given scope; the factory holds no state of its own.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.main.MainViewModel
import com.almefen.flow.core.presentation.navigation.DeeplinkManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MainViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): MainViewModel {
        // The declared type decides which Koin definition get() resolves, and a type with no
        // definition throws.
        val errorReporter: ErrorReporter = scope.get()
        val deeplinkManager: DeeplinkManager = scope.get()
        return MainViewModel(
            errorReporter = errorReporter,
            deeplinkManager = deeplinkManager
        )
    }
}
