/*
 * Settings row that only needs an id and title. It is enabled by default and has no click handler
 * unless one is given.
 */
package com.welvavex.kmp.compose.data.model

data class SettingsSubItemWithModusAccordian(
    override val id: Int,
    override val title: String,
    override val subtitle: String? = null,
    override val enabled: Boolean = true,
    override val onClick: (() -> Unit)? = null
) : SettingsSubItem
