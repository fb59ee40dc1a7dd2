package com.welvavex.kmp.compose.ui.content.module.ui

/**
 * Enum class representing different screens within the module view.
 *
 * This enum class is used to define the various screens that can be displayed
 * in the module view. Each constant corresponds to a specific screen name.
 */
enum class ModuleViewScreens {
    /**
     * The order must match the tab indexes, because ordinals are compared with selectedTabIndex.
     */
    SPLIT_VIEW,
    ACTIVITIES,
    MAP,
    DOCUMENTS,
    SETTINGS
}
