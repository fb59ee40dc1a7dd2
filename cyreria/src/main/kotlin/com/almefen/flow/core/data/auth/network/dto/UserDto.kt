package com.almefen.flow.core.data.auth.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the `users` table (the profile of an account; [authId] is the sign-in user's id). */
@Serializable
data class UserDto(
    val id: String,
    @SerialName("auth_id") val authId: String,
    val email: String,
    @SerialName("full_name") val fullName: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("preferred_language") val preferredLanguage: String = "en",
    @SerialName("voice_commands_enabled") val voiceCommandsEnabled: Boolean = false,
    @SerialName("auto_punctuation") val autoPunctuation: Boolean = false,
    @SerialName("profanity_filter") val profanityFilter: Boolean = false,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("onboarding_completed") val onboardingCompleted: Boolean = false,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
    val languages: String? = null,
    @SerialName("auto_detect") val autoDetect: Boolean = true,
    @SerialName("interaction_sounds") val interactionSounds: Boolean = true,
    @SerialName("privacy_mode") val privacyMode: Boolean = false,
    @SerialName("speech_to_text_provider") val speechToTextProvider: String = "soniox",
    @SerialName("enable_speaker_diarization") val enableSpeakerDiarization: Boolean = false,
    @SerialName("translation_target_language") val translationTargetLanguage: String? = null,
)
