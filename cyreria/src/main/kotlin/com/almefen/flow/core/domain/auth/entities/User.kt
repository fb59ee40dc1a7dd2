/*
 * Holds one user's identity, profile and dictation settings as an immutable value, so that only
 * id, authId and email must be supplied and every other field has a default.
 */
package com.almefen.flow.core.domain.auth.entities

import com.almefen.flow.core.domain.audio.enums.SpeechToTextProvider

/**
 * Being a data class, equality covers every field, and copy() is how a single setting changes. The
 * two timestamp defaults each call currentTimeMillis separately, so they can differ slightly.
 */
data class User(
    val id: String,
    val authId: String,
    val email: String,
    val fullName: String? = null,
    val avatarUrl: String? = null,
    val preferredLanguage: String = "en",
    val voiceCommandsEnabled: Boolean = false,
    val autoPunctuation: Boolean = false,
    val profanityFilter: Boolean = false,
    val isActive: Boolean = true,
    val onboardingCompleted: Boolean = false,
    val createdAt: Long = com.almefen.flow.core.domain.utils.currentTimeMillis(),
    val updatedAt: Long = com.almefen.flow.core.domain.utils.currentTimeMillis(),
    val languages: List<String> = listOf("en"),
    val autoDetect: Boolean = true,
    val smartFormat: Boolean = true,
    val interactionSounds: Boolean = true,
    val fastDictation: Boolean = true,
    val privacyMode: Boolean = false,
    val speechToTextProvider: SpeechToTextProvider = SpeechToTextProvider.DEEPGRAM,
    val enableSpeakerDiarization: Boolean = false,
    val translationTargetLanguage: String? = null,
)
