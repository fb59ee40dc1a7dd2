/*
 * Switch row that also carries a required SettingsButtonSubItem. Its value starts false and can be
 * changed. Because it is a data class property, changing value affects equality and hash codes.
 */
package com.welvavex.kmp.compose.data.model

data class SettingsSwitchSubItemWithSettingsButtonSubItem(
    override val id: Int,
    override val title: String,
    override val subtitle: String? = null,
    override val enabled: Boolean = true,
    override val onClick: () -> Unit,
    var value: Boolean = false,
    val settingsButtonSubItem: SettingsButtonSubItem
) : SettingsSubItem
