/*
 * Converts a user between the network DTO, the database entity and the domain User, and reduces
 * Supabase auth info to a small UserInfo. DTO and entity use the same encoding: timestamps as
 * strings, languages as one comma-joined string, and the speech provider as a lowercase enum name.
 * The domain side holds millis, a list and the enum, so each to and from pair must stay symmetric
 * for a user to survive a round trip.
 */
package com.almefen.flow.core.data.auth.mappers

import com.almefen.flow.core.data.auth.network.dto.UserDto
import com.almefen.flow.core.data.database.entity.UserEntity
import com.almefen.flow.core.domain.audio.enums.SpeechToTextProvider
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.entities.UserInfo
import com.almefen.flow.core.domain.utils.toTimeMillis
import com.almefen.flow.core.domain.utils.toTimeString

/**
 * For languages, the takeIf maps null or "" to an empty list, since "".split(",") would give [""];
 * "en,fr" becomes ["en", "fr"].
 */
fun UserDto.toDomain() = User(
    id = id,
    authId = authId,
    email = email,
    fullName = fullName,
    avatarUrl = avatarUrl,
    preferredLanguage = preferredLanguage,
    voiceCommandsEnabled = voiceCommandsEnabled,
    autoPunctuation = autoPunctuation,
    profanityFilter = profanityFilter,
    isActive = isActive,
    onboardingCompleted = onboardingCompleted,
    createdAt = createdAt.toTimeMillis(),
    updatedAt = updatedAt.toTimeMillis(),
    languages = languages?.takeIf { it.isNotEmpty() }?.split(",") ?: listOf(),
    autoDetect = autoDetect,
    interactionSounds = interactionSounds,
    privacyMode = privacyMode,
    speechToTextProvider = speechToTextProvider.uppercase().let {
        // valueOf throws IllegalArgumentException when the uppercased text names no constant, so
        // an unknown provider string fails the whole mapping.
        SpeechToTextProvider.valueOf(
            it
        )
    },
    enableSpeakerDiarization = enableSpeakerDiarization,
    translationTargetLanguage = translationTargetLanguage
)

/**
 * An empty language list joins to "", which the reverse mappers read back as an empty list.
 */
fun User.toDto() = UserDto(
    id = id,
    authId = authId,
    email = email,
    fullName = fullName,
    avatarUrl = avatarUrl,
    preferredLanguage = preferredLanguage,
    voiceCommandsEnabled = voiceCommandsEnabled,
    autoPunctuation = autoPunctuation,
    profanityFilter = profanityFilter,
    isActive = isActive,
    onboardingCompleted = onboardingCompleted,
    createdAt = createdAt.toTimeString(),
    updatedAt = updatedAt.toTimeString(),
    languages = languages.joinToString(","),
    autoDetect = autoDetect,
    interactionSounds = interactionSounds,
    privacyMode = privacyMode,
    speechToTextProvider = speechToTextProvider.name.lowercase(),
    enableSpeakerDiarization = enableSpeakerDiarization,
    translationTargetLanguage = translationTargetLanguage
)

/**
 * Uses the same string encodings as toDto, so a user stored locally and one sent to the server
 * carry identical values.
 */
fun User.toEntity() = UserEntity(
    id = id,
    authId = authId,
    email = email,
    fullName = fullName,
    avatarUrl = avatarUrl,
    preferredLanguage = preferredLanguage,
    voiceCommandsEnabled = voiceCommandsEnabled,
    autoPunctuation = autoPunctuation,
    profanityFilter = profanityFilter,
    isActive = isActive,
    onboardingCompleted = onboardingCompleted,
    createdAt = createdAt.toTimeString(),
    updatedAt = updatedAt.toTimeString(),
    languages = languages.joinToString(","),
    autoDetect = autoDetect,
    interactionSounds = interactionSounds,
    privacyMode = privacyMode,
    speechToTextProvider = speechToTextProvider.name.lowercase(),
    enableSpeakerDiarization = enableSpeakerDiarization,
    translationTargetLanguage = translationTargetLanguage
)

fun UserEntity.toDomain() = User(
    id = id,
    authId = authId,
    email = email,
    fullName = fullName,
    avatarUrl = avatarUrl,
    preferredLanguage = preferredLanguage,
    voiceCommandsEnabled = voiceCommandsEnabled,
    autoPunctuation = autoPunctuation,
    profanityFilter = profanityFilter,
    isActive = isActive,
    onboardingCompleted = onboardingCompleted,
    createdAt = createdAt.toTimeMillis(),
    updatedAt = updatedAt.toTimeMillis(),
    languages = languages?.takeIf { it.isNotEmpty() }?.split(",") ?: listOf(),
    autoDetect = autoDetect,
    interactionSounds = interactionSounds,
    privacyMode = privacyMode,
    speechToTextProvider = speechToTextProvider.uppercase().let {
        // Same lookup rule as the DTO mapper: "abc" is looked up as "ABC" and throws if absent.
        SpeechToTextProvider.valueOf(
            it
        )
    },
    enableSpeakerDiarization = enableSpeakerDiarization,
    translationTargetLanguage = translationTargetLanguage
)

/**
 * Keeps only id and email; the qualified name separates Supabase's UserInfo from the imported
 * domain one.
 */
fun io.github.jan.supabase.auth.user.UserInfo.toDomain() = UserInfo(id, email)
