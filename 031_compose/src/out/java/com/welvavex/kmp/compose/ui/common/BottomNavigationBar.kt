/*
 * Draws a screen with a four-tab bottom navigation bar and a centered placeholder title for the
 * chosen tab. The composable builds its tab list and keeps the chosen position in saved state.
 * That position decides whether each tab shows its filled or outline icon, and it also picks the
 * title shown in the body. Tapping a tab writes its position into the state, which recomposes the
 * bar and the body together.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

    @Composable
    fun BottomNavigationBar() {
        // The list is rebuilt on each recomposition because the painterResource calls must run
        // inside composition. Each id equals its list position, but selection below is tracked by
        // position, not by id.
        val navigationItems = listOf(
            BottomNavigationItem(
                id = 0,
                title = text(SharedRes.strings.activities),
                selectedIcon = painterResource(SharedRes.images.ic_activities_filled),
                unselectedIcon = painterResource(SharedRes.images.ic_activities_outline)
            ),
            BottomNavigationItem(
                id = 1,
                title = text(SharedRes.strings.map),
                selectedIcon = painterResource(SharedRes.images.ic_map_filled),
                unselectedIcon = painterResource(SharedRes.images.ic_map_outline)
            ),
            BottomNavigationItem(
                id = 2,
                title = text(SharedRes.strings.documents),
                selectedIcon = painterResource(SharedRes.images.ic_documents_filled),
                unselectedIcon = painterResource(SharedRes.images.ic_documents_outline)
            ),
            BottomNavigationItem(
                id = 3,
                title = text(SharedRes.strings.settings),
                selectedIcon = painterResource(SharedRes.images.ic_settings_filled),
                unselectedIcon = painterResource(SharedRes.images.ic_settings_outline)
            )
        )
        // Saveable, so the chosen tab survives configuration changes. It starts at 0, the
        // activities tab, and is only ever set to a position from the loop below, so it stays
        // within 0..3.
        var selectedItemIndex by rememberSaveable {
            mutableStateOf(0)
        }
        Scaffold(bottomBar = {
            NavigationBar(containerColor = ModusTheme.colors.surface.copy(alpha = 0.99f)) {
                // The loop index, not item.id, identifies a tab: tapping the third tab stores 2.
                navigationItems.forEachIndexed { index, item ->
                    val colors =
                        NavigationBarItemDefaults.colors(indicatorColor = ModusTheme.colors.modusBottomNavigatorIndicator)
                    val onClick = {
                        selectedItemIndex = index
                    }
                    // The title is drawn inside the icon slot rather than passed as the label
                    // parameter, so it shows under every icon whether or not that tab is selected.
                    NavigationBarItem(selected = index == selectedItemIndex, onClick = onClick, icon = {
                        Column(verticalArrangement = Arrangement.SpaceAround, horizontalAlignment = Alignment.CenterHorizontally) {
                            val title = item.title
                            Image(
                                painter = if (index == selectedItemIndex) {
                                    item.selectedIcon
                                } else item.unselectedIcon,
                                contentDescription = title,
                                modifier = Modifier.padding(3.dp).width(24.dp),
                                colorFilter = ColorFilter.tint(ModusTheme.colors.primary)
                            )
                            Text(
                                title,
                                modifier = Modifier.padding(2.dp),
                                color = ModusTheme.colors.primary,
                                style = ModusTheme.typography.button3
                            )
                        }
                    }, alwaysShowLabel = false, colors = colors)
                }
            }
        }) { contentPadding ->
            Box(
                modifier = Modifier.fillMaxSize().padding(bottom = 80.dp),
                contentAlignment = Alignment.Center
            ) {
                // The index is always in range because the stored position comes only from the
                // loop over this same four-item list.
                Text(text = navigationItems[selectedItemIndex].title, style = ModusTheme.typography.h1)
            }
        }
    }
