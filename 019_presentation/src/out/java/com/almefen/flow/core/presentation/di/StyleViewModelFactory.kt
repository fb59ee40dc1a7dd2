/*
 * Supplies Koin with a new StyleViewModel per call, wiring it to the personalization repository
 * and the user-id use case taken from the scope.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.presentation.features.style.StyleViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StyleViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): StyleViewModel {
        // Both lookups run before construction, so a missing definition fails here rather than
        // inside StyleViewModel.
        val personalizationRepository: PersonalizationRepository = scope.get()
        val getUserIdUseCase: GetUserIdUseCase = scope.get()
        return StyleViewModel(
            personalizationRepository = personalizationRepository,
            getUserIdUseCase = getUserIdUseCase
        )
    }
}
