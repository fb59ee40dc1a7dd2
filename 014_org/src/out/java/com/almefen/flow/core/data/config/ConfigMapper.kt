/*
 * Converts between the stored config row and the domain config, copying fields one to one except
 * the theme, which is stored as the ThemeMode constant's name.
 */
package com.almefen.flow.core.data.config

import com.almefen.flow.core.data.database.entity.LocalConfigEntity
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.ThemeMode

/**
 * A null theme stays null, but a stored string matching no ThemeMode constant makes valueOf throw
 * IllegalArgumentException.
 */
fun LocalConfigEntity.toDomain(): LocalConfig {
    return LocalConfig(
        selectedMic = selectedMic,
        themeMode = theme?.let { ThemeMode.valueOf(it) },
        toggleHotkeys = toggleHotkeys,
        holdHotkeys = holdHotkeys,
        skippedVersion = skippedVersion
    )
}

fun LocalConfig.toEntity(): LocalConfigEntity {
    return LocalConfigEntity(
        selectedMic = selectedMic,
        theme = themeMode?.name,
        toggleHotkeys = toggleHotkeys,
        holdHotkeys = holdHotkeys,
        skippedVersion = skippedVersion
    )
}
