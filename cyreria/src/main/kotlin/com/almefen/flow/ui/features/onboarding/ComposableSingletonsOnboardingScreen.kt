/*
 * Stores one composable lambda, created once, that draws OnboardingHeader with no arguments.
 */
package com.almefen.flow.ui.features.onboarding

import androidx.compose.runtime.Composable

internal val onboardingHeaderLambda: @Composable () -> Unit = {
    OnboardingHeader()
}
