/*
 * Declares the state, events and effects for the AI processing settings screen. The state holds
 * the speech-to-text provider, feature flags for formatting, diarization, translation, enhancement
 * and live transcription, and dialog and loading flags. Events name each user action, and
 * ShowToast is the only effect.
 */
package com.almefen.flow.core.presentation.features.setting.ai

import com.almefen.flow.core.domain.audio.enums.SpeechToTextProvider
import com.almefen.flow.core.domain.language.model.Language

/**
 * By default the provider is DEEPGRAM, every feature flag is off, and no translation target is
 * chosen; null means no language has been picked.
 */
data class AiProcessingState(
    val speechToTextProvider: SpeechToTextProvider = SpeechToTextProvider.DEEPGRAM,
    val smartFormat: Boolean = false,
    val enableSpeakerDiarization: Boolean = false,
    val enableTranslation: Boolean = false,
    val translationTargetLanguage: Language? = null,
    val aiEnhancement: Boolean = false,
    val liveTranscription: Boolean = false,
    val showLanguageDialog: Boolean = false,
    val isLoading: Boolean = false,
) {
    /**
     * These two are computed getters that return the stored fields. Because they are not
     * constructor properties, they are left out of copy, equals and toString.
     */
    val speakerDiarization: Boolean get() = enableSpeakerDiarization
    val showLanguagePickerDialog: Boolean get() = showLanguageDialog
}

sealed interface AiProcessingEvent {
    data object LoadSettings : AiProcessingEvent
    data class ChangeSpeechToTextProvider(val provider: SpeechToTextProvider) : AiProcessingEvent
    data object ToggleSpeakerDiarization : AiProcessingEvent
    data object ToggleSmartFormat : AiProcessingEvent
    data object ToggleTranslation : AiProcessingEvent
    data class ChangeTranslationTargetLanguage(val language: Language) : AiProcessingEvent
    data object ToggleAiEnhancement : AiProcessingEvent
    data object ToggleLiveTranscription : AiProcessingEvent
    data object ShowLanguageDialog : AiProcessingEvent
    data object HideLanguageDialog : AiProcessingEvent
}

sealed interface AiProcessingEffect {
    data class ShowToast(val message: String) : AiProcessingEffect
}
