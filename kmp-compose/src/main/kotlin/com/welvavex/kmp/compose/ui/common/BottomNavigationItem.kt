/*
 * One bottom navigation entry, with an icon for each selection state and an optional badge count
 * that is null by default.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.ui.graphics.painter.Painter

data class BottomNavigationItem(
    val id: Int,
    val title: String,
    val selectedIcon: Painter,
    val unselectedIcon: Painter,
    val badgeCount: Int? = null
)
