/*
 * Shows a screen with a four-tab bottom navigation bar and, above it, the title of whichever tab
 * is selected. The selected position is the single piece of state, and both the bar and the
 * content area read it. Tapping a tab writes its position into that state, which triggers
 * recomposition, so the tab's highlight, its filled or outline icon, and the centred title all
 * change together.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

@Composable
fun BottomNavigationBar() {
    // The list is rebuilt on every recomposition. The first arguments run 0 to 3 in list order,
    // but selection always goes by list position, not by that argument.
    val navigationItems = listOf(
        BottomNavigationItem(
            0,
            text(SharedRes.strings.activities),
            painterResource(SharedRes.images.ic_activities_filled),
            painterResource(SharedRes.images.ic_activities_outline),
        ),
        BottomNavigationItem(
            1,
            text(SharedRes.strings.map),
            painterResource(SharedRes.images.ic_map_filled),
            painterResource(SharedRes.images.ic_map_outline),
        ),
        BottomNavigationItem(
            2,
            text(SharedRes.strings.documents),
            painterResource(SharedRes.images.ic_documents_filled),
            painterResource(SharedRes.images.ic_documents_outline),
        ),
        BottomNavigationItem(
            3,
            text(SharedRes.strings.settings),
            painterResource(SharedRes.images.ic_settings_filled),
            painterResource(SharedRes.images.ic_settings_outline),
        ),
    )
    // Because the state comes from rememberSaveable, the choice survives configuration changes. It
    // starts at 0, the first tab, and only ever holds an index from forEachIndexed, so it stays
    // within 0..3.
    var selectedItemIndex by rememberSaveable {
        mutableStateOf(0)
    }
    // The Scaffold places the bar at the bottom and gives the content lambda the rest of the
    // screen.
    Scaffold(
        bottomBar = {
            NavigationBar(
                containerColor = ModusTheme.colors.surface.copy(
                    alpha = 0.99f
                ),
            ) {
                // One tab per item; clicking a tab makes it the selected one
                navigationItems.forEachIndexed { index, item ->
                    NavigationBarItem(
                        selected = selectedItemIndex == index,
                        onClick = { selectedItemIndex = index },
                        label = { Text(text = item.title) },
                        icon = {
                            Icon(
                                painter = if (index == selectedItemIndex) item.selectedIcon else item.unselectedIcon,
                                contentDescription = item.title
                            )
                        }
                    )
                }
            }
        },
    ) {
        // The 80.dp bottom padding shifts the centre point up so the title is centred above the
        // bar's area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 80.dp),
            contentAlignment = Alignment.Center
        ) {
            // For example, tapping the third tab sets the index to 2, so this shows the documents
            // title.
            Text(text = navigationItems[selectedItemIndex].title, style = ModusTheme.typography.h1)
        }
    }
}
