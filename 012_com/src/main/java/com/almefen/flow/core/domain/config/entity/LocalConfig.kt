package com.almefen.flow.core.domain.config.entity

/**
 * Every field is nullable and defaults to null, so LocalConfig() is valid.
 */
data class LocalConfig(
    val selectedMic: String? = null,
    val themeMode: ThemeMode? = null,
    val toggleHotkeys: String? = null,
    val holdHotkeys: String? = null,
    val skippedVersion: String? = null,
)
