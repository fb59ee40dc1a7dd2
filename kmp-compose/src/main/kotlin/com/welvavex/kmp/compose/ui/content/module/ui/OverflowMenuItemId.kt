/*
 * Gives each overflow menu entry a fixed integer id, which the settings items built for the menu
 * carry.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

enum class OverflowMenuItemId(val itemId: Int) {
    SWITCH_APP(0),
    PROJECT_INFO(1),
    RESTORE_NOTIFICATION(2),
    TRIGGER_SYNC(3),
    OFFLINE_MAP_AREAS(4),
    TRIGGER_CONFIG_SYNC(5),
    TRIGGER_FIELD_VALIDATION_SYNC(6),
    TRIGGER_SMART_FORMS_CONFIG_SYNC(7),
}
