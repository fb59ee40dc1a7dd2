/*
 * Text-only SettingsSubItem that by default has no subtitle, is enabled and has no click handler.
 */
package com.welvavex.kmp.compose.data.model

data class SettingsTextSubItem(
    override val id: Int,
    override val title: String,
    override val subtitle: String? = null,
    override val enabled: Boolean = true,
    override val onClick: (() -> Unit)? = null,
) : SettingsSubItem
