/*
 * Builds the plans and billing view model for Koin, resolving usage, subscription, transcription,
 * event and error collaborators from the given scope. The class stands in for a Koin definition
 * lambda, whose receiver and argument become invoke's two parameters.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.audio.usecase.GetWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingViewModel
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Function2<Scope, ParametersHolder, ViewModel> is the JVM shape of Scope.(ParametersHolder) ->
 * ViewModel, so no wrapping lambda is needed.
 */
class PlansAndBillingViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ViewModel {
        // Lookups run in argument order, so a missing definition fails at the first unresolved
        // type and nothing is constructed.
        return PlansAndBillingViewModel(
            audioTranscriptionManager = scope.get<AudioTranscriptionManager>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
            getWordUsageUseCase = scope.get<GetWordUsageUseCase>(),
            syncWordUsageUseCase = scope.get<SyncWordUsageUseCase>(),
            eventBus = scope.get<EventBus>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlingFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
