package com.almefen.flow.ui.features.onboarding

import androidx.navigation.NavHostController
import com.almefen.flow.core.presentation.features.onboarding.OnboardingEffect
import com.almefen.flow.ui.features.root.navigateToRoot
import kotlinx.coroutines.flow.FlowCollector

/** At the end of onboarding the root moves on (referral or main) and onboarding leaves the stack. */
class OnboardingEffectCollector(private val rootNavController: NavHostController) : FlowCollector<OnboardingEffect> {
    override suspend fun emit(value: OnboardingEffect) {
        when (value) {
            is OnboardingEffect.NavigateTo -> rootNavController.navigateToRoot(value.destination)
        }
    }
}
