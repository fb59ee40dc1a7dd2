/*
 * Sealed set of user actions for the onboarding screen, gathered so one handler can match them all
 * exhaustively. Every action except microphone selection is a singleton with no data.
 */
package com.almefen.flow.core.presentation.features.onboarding

import com.almefen.flow.core.domain.audio.entities.Microphone

sealed interface OnboardingEvent {
    data object ContinueWelcome : OnboardingEvent
    data object RequestCurrentPermission : OnboardingEvent
    data object OpenSettings : OnboardingEvent
    data object StartTest : OnboardingEvent
    data object CompleteOnboarding : OnboardingEvent
    data object SkipCurrentPermission : OnboardingEvent
    /**
     * The microphone is nullable, so this event can also carry no selection at all.
     */
    data class SelectMicrophone(val microphone: Microphone?) : OnboardingEvent
    object ContinueMicrophoneSelection : OnboardingEvent

    data object ContinuePermissionFlow : OnboardingEvent

    data object AcceptPermissionDisclosure : OnboardingEvent

    data object DismissPermissionDisclosure : OnboardingEvent
}
