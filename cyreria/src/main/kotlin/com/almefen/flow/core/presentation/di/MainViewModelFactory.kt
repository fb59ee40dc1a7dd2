/*
 * Creates the MainViewModel for Koin by pulling its navigation, foreground, subscription, config,
 * sync and event collaborators from the scope passed to invoke. Nine of them are resolved into
 * locals first, and the tenth, the error reporter, is resolved inside the constructor call. Each
 * invoke returns a new instance. The function type this class implements lets Kotlin use it where
 * Koin expects a Scope.(ParametersHolder) -> ViewModel definition.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.subscription.usecase.ObserveUserSubscriptionUseCase
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.presentation.features.main.MainViewModel
import com.almefen.flow.core.presentation.navigation.DeeplinkManager
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MainViewModelFactory : (Scope, ParametersHolder) -> ViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val deeplinkManager: DeeplinkManager = scope.get()
        val appForegroundObserver: AppForegroundObserver = scope.get()
        val observeUserSubscriptionUseCase: ObserveUserSubscriptionUseCase = scope.get()
        val getCurrentSubscriptionUseCase: GetCurrentSubscriptionUseCase = scope.get()
        val getLocalConfigUseCase: GetLocalConfigUseCase = scope.get()
        val updateLocalConfigUseCase: UpdateLocalConfigUseCase = scope.get()
        val syncWordUsageUseCase: SyncWordUsageUseCase = scope.get()
        val syncUseCase: SyncUseCase = scope.get()
        val eventBus: EventBus = scope.get()

        return MainViewModel(
            errorReporter = scope.get(),
            deeplinkManager = deeplinkManager,
            appForegroundObserver = appForegroundObserver,
            observeUserSubscriptionUseCase = observeUserSubscriptionUseCase,
            getCurrentSubscriptionUseCase = getCurrentSubscriptionUseCase,
            getLocalConfigUseCase = getLocalConfigUseCase,
            updateLocalConfigUseCase = updateLocalConfigUseCase,
            syncWordUsageUseCase = syncWordUsageUseCase,
            syncUseCase = syncUseCase,
            eventBus = eventBus
        )
    }
}
