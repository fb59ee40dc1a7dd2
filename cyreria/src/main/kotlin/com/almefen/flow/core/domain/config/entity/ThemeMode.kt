package com.almefen.flow.core.domain.config.entity

/**
 * Stored by name, so renaming a constant makes earlier saved values unreadable.
 */
enum class ThemeMode {
    LIGHT,
    DARK,
    SYSTEM,
}
