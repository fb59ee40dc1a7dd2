/*
 * Bundles what one drawer entry shows, its name, icon, initials and tint, and what it does when
 * chosen.
 */
package com.welvavex.kmp.compose.ui.content.drawer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.ui.common.imagevectors.ImageVectors
import com.welvavex.kmp.compose.ui.common.imagevectors.apps

/**
 * Only itemName needs a value; by default selection does nothing and the icon is apps.
 */
data class DrawerItem(
    val icon: ImageVector = ImageVectors.apps,
    val itemName: String,
    val profileInitials: String? = null,
    val onItemSelected: () -> Unit = {},
    val tint: Color? = null
)
