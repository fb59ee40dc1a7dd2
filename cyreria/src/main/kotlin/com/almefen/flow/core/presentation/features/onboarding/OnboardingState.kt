/*
 * Immutable snapshot of the onboarding screen: the current step, the chat messages shown, and the
 * microphone list and test flags. The defaults describe a fresh start at WELCOME with three
 * greeting messages already present, so a new instance needs no arguments.
 */
package com.almefen.flow.core.presentation.features.onboarding

import androidx.compose.runtime.Stable
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.presentation.features.chat.ChatMessage
import com.almefen.flow.core.presentation.features.chat.MessageIcon
import com.almefen.flow.core.presentation.features.chat.MessageType

@Stable
data class OnboardingState(
    val step: OnboardingStep = OnboardingStep.WELCOME,
    val messages: List<ChatMessage> = listOf(
        ChatMessage(
            type = MessageType.APP,
            content = "Welcome to Oravo! 👋",
            icon = MessageIcon.MESSAGE
        ),
        ChatMessage(
            type = MessageType.APP,
            content = "I'm here to help you turn your voice into text – instantly and effortlessly. Whether you're writing messages, taking notes, or creating content, just speak and let Oravo handle the typing.",
            icon = MessageIcon.MESSAGE
        ),
        ChatMessage(
            type = MessageType.APP,
            content = "Let's get you set up in just a few quick steps. Ready?",
            icon = MessageIcon.MESSAGE
        )
    ),
    val isProcessing: Boolean = false,
    val availableMicrophones: List<Microphone> = emptyList(),
    val selectedMicrophone: Microphone? = null,
    val isLoadingMicrophones: Boolean = false,
    /** True from the start of the first test until its result is shown. */
    val isTestActive: Boolean = false,
)
