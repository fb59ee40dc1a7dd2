/*
 * Stages of onboarding, declared from WELCOME to COMPLETED; WELCOME is the state's default step.
 */
package com.almefen.flow.core.presentation.features.onboarding

enum class OnboardingStep {
    WELCOME,
    PERMISSIONS,
    MICROPHONE_SELECTION,
    FIRST_TEST,
    COMPLETED,
}
