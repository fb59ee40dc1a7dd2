/*
 * Converts stored config rows to the domain LocalConfig and back, field by field. The theme is
 * kept as an enum name string, and keyterms as one delimited string. toEntity attaches the owning
 * user id, which the domain model does not carry.
 */
package com.almefen.flow.core.data.config

import com.almefen.flow.core.data.database.entity.LocalConfigEntity
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.ThemeMode

/**
 * Keyterms are joined with this separator when saved and split on it when loaded, so a term
 * containing it reads back as several terms.
 */
private const val KEYTERM_DELIMITER = "|"

internal fun LocalConfigEntity.toDomain() = LocalConfig(
    selectedMic = selectedMic,
    themeMode = theme?.let { ThemeMode.valueOf(it) },
    toggleHotkeys = toggleHotkeys,
    holdHotkeys = holdHotkeys,
    skippedVersion = skippedVersion,
    enableTranslation = enableTranslation,
    aiEnhancement = aiEnhancement,
    smartFormat = smartFormat,
    keyterms = if (keyterms.isBlank()) {
        emptyList()
    } else {
        keyterms.split(KEYTERM_DELIMITER).map { it.trim() }.filter { it.isNotEmpty() }
    },
    bubbleEnabled = bubbleEnabled,
    onboarded = onboarded,
    liveTranscription = liveTranscription,
    seenReleaseNotesVersion = seenReleaseNotes,
)

internal fun LocalConfig.toEntity(userId: String) = LocalConfigEntity(
    userId = userId,
    selectedMic = selectedMic,
    theme = themeMode?.name,
    toggleHotkeys = toggleHotkeys,
    holdHotkeys = holdHotkeys,
    skippedVersion = skippedVersion,
    enableTranslation = enableTranslation,
    aiEnhancement = aiEnhancement,
    smartFormat = smartFormat,
    keyterms = keyterms.joinToString(KEYTERM_DELIMITER),
    bubbleEnabled = bubbleEnabled,
    onboarded = onboarded,
    liveTranscription = liveTranscription,
    seenReleaseNotes = seenReleaseNotesVersion,
)
