/*
 * Shared contract for settings rows: id, title, optional subtitle, enabled flag and optional click
 * handler.
 */
package com.welvavex.kmp.compose.data.model

interface SettingsSubItem {
    val id: Int
    val title: String
    val subtitle: String?
    val enabled: Boolean
    val onClick: (() -> Unit)?
}
