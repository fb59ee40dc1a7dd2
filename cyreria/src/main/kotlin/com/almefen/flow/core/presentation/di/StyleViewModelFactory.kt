/*
 * Supplies Koin with a StyleViewModel built from the personalization repository and the user-id
 * use case, both resolved from the scope on each invoke.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.presentation.features.style.StyleViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StyleViewModelFactory : (Scope, ParametersHolder) -> ViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val personalizationRepository: PersonalizationRepository = scope.get()
        val getUserIdUseCase: GetUserIdUseCase = scope.get()

        // These arguments are positional, so they must match the order of the StyleViewModel
        // constructor parameters.
        return StyleViewModel(personalizationRepository, getUserIdUseCase)
    }
}
