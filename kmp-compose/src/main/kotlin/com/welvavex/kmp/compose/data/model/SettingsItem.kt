/*
 * Settings entry needing only id and title; it is visible and enabled by default.
 */
package com.welvavex.kmp.compose.data.model

import dev.icerock.moko.resources.ImageResource

data class SettingsItem(
    val id: Int,
    val icon: ImageResource? = null,
    val title: String,
    val description: String? = null,
    val isVisible: Boolean = true,
    val boldTitle: Boolean = false,
    val enabled: Boolean = true,
)
