/*
 * Converts user records between the network DTO, the database entity and the domain User, and
 * reduces a Supabase auth user to the domain UserInfo. The domain side keeps timestamps as
 * milliseconds and languages as a list. The DTO and entity keep time strings and one comma-joined
 * languages string. Conversion goes through toTimeMillis/toTimeString and split/joinToString in
 * matching pairs. For example, ["en","fr"] becomes "en,fr" and reads back as ["en","fr"].
 */
package com.almefen.flow.core.data.auth.mappers

import com.almefen.flow.core.data.auth.network.dto.UserDto
import com.almefen.flow.core.data.database.entity.UserEntity
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.values.UserInfo
import com.almefen.flow.core.domain.utils.toTimeMillis
import com.almefen.flow.core.domain.utils.toTimeString

/**
 * Splits languages on "," with no trimming: "en,fr" gives [en, fr], null or "" gives an empty
 * list.
 */
fun UserDto.toDomain(): User = User(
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
    languages = languages?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList(),
    autoDetect = autoDetect,
    smartFormat = smartFormat,
    interactionSounds = interactionSounds,
    fastDictation = fastDictation,
    privacyMode = privacyMode
)

fun User.toDto(): UserDto = UserDto(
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
    smartFormat = smartFormat,
    interactionSounds = interactionSounds,
    fastDictation = fastDictation,
    privacyMode = privacyMode
)

/**
 * Uses the same field set and encodings as toDto, so rows stored locally hold the same string
 * formats as the network payload.
 */
fun User.toEntity(): UserEntity = UserEntity(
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
    smartFormat = smartFormat,
    interactionSounds = interactionSounds,
    fastDictation = fastDictation,
    privacyMode = privacyMode
)

fun UserEntity.toDomain(): User = User(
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
    languages = languages?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList(),
    autoDetect = autoDetect,
    smartFormat = smartFormat,
    interactionSounds = interactionSounds,
    fastDictation = fastDictation,
    privacyMode = privacyMode
)


/**
 * Fully qualified because the imported domain UserInfo has the same simple name; only id and email
 * are carried over.
 */
fun io.github.jan.supabase.auth.user.UserInfo.toDomain(): UserInfo = UserInfo(
    id = id,
    email = email
)
