/*
 * Converts config between its stored form and its domain form, copying each field unchanged except
 * the theme, which is an enum name string in storage and a ThemeMode in the domain.
 */
package com.almefen.flow.core.data.config

import com.almefen.flow.core.data.database.entity.LocalConfigEntity
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.ThemeMode

/**
 * Convert config entity to local config.
 * */
internal fun LocalConfigEntity.toDomain(): LocalConfig {
    // A null theme stays null, but a stored string that matches no ThemeMode constant makes
    // valueOf throw IllegalArgumentException.
    return LocalConfig(
        selectedMic = selectedMic,
        themeMode = theme?.let { ThemeMode.valueOf(it) },
        toggleHotkeys = toggleHotkeys,
        holdHotkeys = holdHotkeys,
        skippedVersion = skippedVersion,
        enableTranslation = enableTranslation,
        aiEnhancement = aiEnhancement,
        smartFormat = smartFormat
    )
}

/**
 * Convert local config to config entity.
 * */
internal fun LocalConfig.toEntity(): LocalConfigEntity {
    return LocalConfigEntity(
        selectedMic = selectedMic,
        theme = themeMode?.name,
        toggleHotkeys = toggleHotkeys,
        holdHotkeys = holdHotkeys,
        skippedVersion = skippedVersion,
        enableTranslation = enableTranslation,
        aiEnhancement = aiEnhancement,
        smartFormat = smartFormat
    )
}
