/*
 * Header sub-item built from just an id and title.
 */
package com.welvavex.kmp.compose.data.model

data class SettingsHeaderSubItem(
    override val id: Int,
    override val title: String
) : SettingsSubItem {
    /**
     * Header subtitle and click action always return null.
     */
    override val subtitle: String?
        get() = null
    override val enabled: Boolean = true
    override val onClick: (() -> Unit)?
        get() = null
}
