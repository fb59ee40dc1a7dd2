/*
 * Creates an OnboardingViewModel for Koin each time it is invoked. The invoke method resolves ten
 * collaborators from the scope one by one, then passes them to the constructor by name. They cover
 * config, hotkeys, audio and microphones, referral status, platform capabilities, key names,
 * events, permissions and error handling. The factory keeps no state, so every call yields a fresh
 * instance.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.onboarding.OnboardingViewModel
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.capabilities.PlatformCapabilities
import com.almefen.flow.core.presentation.platform.keyboard.KeyNameResolver
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for OnboardingViewModel
 */
class OnboardingViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Returns the concrete OnboardingViewModel, which Kotlin accepts because it narrows the
     * ViewModel result that Function2 declares.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): OnboardingViewModel {
        // Each local carries an explicit type because get() is generic and takes the type to
        // resolve from it. If Koin has no definition for that type, the call throws and no view
        // model is built.
        val updateLocalConfigUseCase: UpdateLocalConfigUseCase = scope.get()
        val getTriggerHotkeysUseCase: GetTriggerHotkeysUseCase = scope.get()
        val audioTranscriptionManager: AudioTranscriptionManager = scope.get()
        val hasUsedReferralCodeUseCase: HasUsedReferralCodeUseCase = scope.get()
        val platformCapabilities: PlatformCapabilities = scope.get()
        val keyNameResolver: KeyNameResolver = scope.get()
        val getAvailableMicrophonesUseCase: GetAvailableMicrophonesUseCase = scope.get()
        val eventBus: EventBus = scope.get()
        val permissionOrchestrator: PermissionOrchestrator = scope.get()
        val errorHandlingFactory: ErrorHandlingFactory = scope.get()
        return OnboardingViewModel(
            updateLocalConfigUseCase = updateLocalConfigUseCase,
            getTriggerHotkeysUseCase = getTriggerHotkeysUseCase,
            audioTranscriptionManager = audioTranscriptionManager,
            hasUsedReferralCodeUseCase = hasUsedReferralCodeUseCase,
            platformCapabilities = platformCapabilities,
            keyNameResolver = keyNameResolver,
            getAvailableMicrophonesUseCase = getAvailableMicrophonesUseCase,
            eventBus = eventBus,
            permissionOrchestrator = permissionOrchestrator,
            errorHandlingFactory = errorHandlingFactory
        )
    }
}
