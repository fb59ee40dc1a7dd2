package com.almefen.flow.core.presentation.features.onboarding

import com.almefen.flow.core.presentation.navigation.Destination

sealed interface OnboardingEffect {
    /** Onboarding is finished: go on to the referral step or the main screen. */
    data class NavigateTo(val destination: Destination) : OnboardingEffect
}
