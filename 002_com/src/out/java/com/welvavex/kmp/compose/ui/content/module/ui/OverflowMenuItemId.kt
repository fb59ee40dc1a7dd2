/*
 * Fixed integer ids for overflow menu entries, passed to click handlers.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

enum class OverflowMenuItemId(val itemId: Int) {
    SWITCH_APP(0),
    PROJECT_INFO(1),
    RESTORE_NOTIFICATION(2),
    TRIGGER_SYNC(3),
    OFFLINE_MAP_AREAS(4)
}
