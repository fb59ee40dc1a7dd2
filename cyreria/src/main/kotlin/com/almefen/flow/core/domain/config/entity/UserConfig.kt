/*
 * Immutable snapshot of a user's settings, holding resolved Language objects rather than language
 * codes.
 */
package com.almefen.flow.core.domain.config.entity

import com.almefen.flow.core.domain.audio.enums.SpeechToTextProvider
import com.almefen.flow.core.domain.language.model.Language

/**
 * The last three fields have defaults, so callers may leave them out.
 */
data class UserConfig(
    val languages: List<Language>,
    val autoDetect: Boolean,
    val interactionSounds: Boolean,
    val privacyMode: Boolean,
    val onboarded: Boolean,
    val speechToTextProvider: SpeechToTextProvider = SpeechToTextProvider.DEEPGRAM,
    val enableSpeakerDiarization: Boolean = false,
    val translationTargetLanguage: Language? = null
)
