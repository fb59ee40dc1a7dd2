/*
 * Switch row with a required click handler. Its value is a var in the equality check, so changing
 * it alters equals and hashCode.
 */
package com.welvavex.kmp.compose.data.model

data class SettingsSwitchSubItem(
    override val id: Int,
    override val title: String,
    override val subtitle: String? = null,
    override val enabled: Boolean = true,
    override val onClick: () -> Unit,
    var value: Boolean = false
) : SettingsSubItem
