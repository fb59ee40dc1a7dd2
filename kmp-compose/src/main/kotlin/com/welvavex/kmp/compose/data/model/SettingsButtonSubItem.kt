/*
 * Settings sub-item with button text and a required click callback; enabled defaults to true.
 */
package com.welvavex.kmp.compose.data.model

data class SettingsButtonSubItem(
    override val id: Int,
    override val title: String,
    override val subtitle: String? = null,
    override val enabled: Boolean = true,
    override val onClick: () -> Unit,
    val buttonText: String
) : SettingsSubItem
