/*
 * Renders a module screen's bottom navigation bar, with tabs that depend on screen width and on
 * whether documents are supported. getBottomBarItems builds the tab list, and BottomBarView
 * narrows it, draws one item per tab and reports clicks through onTabSelected. Tab ids are
 * ModuleViewScreens ordinals, so the caller's selected index is matched against ids, not list
 * positions.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.BottomNavigationItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * With selectionEnabled false, no tab is marked selected and every icon uses its outline version,
 * whatever selectedItemIndex holds.
 */
@Composable
private fun BottomBarView(
    appName: String,
    selectedItemIndex: Int,
    isCompactScreen: Boolean,
    selectionEnabled: Boolean = true,
    isDocumentsSupported: Boolean,
    onTabSelected: (Int) -> Unit,
) {
    val bottomBarItems = getBottomBarItems(isCompactScreen).let {
        // Filtering by id rather than by position keeps every remaining tab's id equal to its
        // screen ordinal, so selection matching is unaffected.
        if (isDocumentsSupported) it else it.filter { item -> item.id != ModuleViewScreens.DOCUMENTS.ordinal }
    }
    NavigationBar(
        modifier = Modifier.shadow(8.dp),
        containerColor = ModusTheme.colors.surface.copy(alpha = .99f),
        content = {
            bottomBarItems.forEach { bottomBarItem ->
                NavigationBarItem(
                    colors = NavigationBarItemDefaults.colors(
                        indicatorColor = ModusTheme.colors.modusBottomNavigatorIndicator
                    ),
                    modifier = Modifier.semantics {
                        role = Role.Tab
                        // Only the documents tab carries the app name: appName "App" and title
                        // "Documents" give "[App] Documents". The icon's own description is null,
                        // so this is the label that is announced.
                        contentDescription = if (bottomBarItem.id == ModuleViewScreens.DOCUMENTS.ordinal) "[${appName}] ${bottomBarItem.title}" else bottomBarItem.title
                    },
                    selected = selectionEnabled && (selectedItemIndex == bottomBarItem.id),
                    onClick = { onTabSelected(bottomBarItem.id) },
                    icon = {
                        Icon(
                            painter = if (selectionEnabled && selectedItemIndex == bottomBarItem.id) bottomBarItem.selectedIcon else bottomBarItem.unselectedIcon,
                            contentDescription = null
                        )
                    },
                    alwaysShowLabel = false
                )
            }
        }
    )
    // Keep the selected tab valid for the current layout
    if (isCompactScreen)
        (if (selectedItemIndex == ModuleViewScreens.SPLIT_VIEW.ordinal)
            onTabSelected(ModuleViewScreens.ACTIVITIES.ordinal)
        else
            Unit)
    else
        if (selectedItemIndex == ModuleViewScreens.ACTIVITIES.ordinal || selectedItemIndex == ModuleViewScreens.MAP.ordinal)
            // This check runs on every composition. On a compact screen SPLIT_VIEW becomes
            // ACTIVITIES, on a wide screen ACTIVITIES or MAP becomes SPLIT_VIEW, and DOCUMENTS and
            // SETTINGS are never redirected. Once the caller applies the new index, the next
            // composition finds a visible tab and makes no call.
            onTabSelected(ModuleViewScreens.SPLIT_VIEW.ordinal)
}

/**
 * This function is composable because text and painterResource resolve resources during
 * composition. SPLIT_VIEW and ACTIVITIES share a title and icons. A compact screen yields
 * ACTIVITIES, MAP, DOCUMENTS and SETTINGS, and a wide screen yields SPLIT_VIEW, DOCUMENTS and
 * SETTINGS.
 */
@Composable
private fun getBottomBarItems(isMobileView: Boolean = true) = listOf(
    BottomNavigationItem(
        id = ModuleViewScreens.SPLIT_VIEW.ordinal,
        title = text(SharedRes.strings.activities),
        selectedIcon = painterResource(SharedRes.images.ic_activities_filled),
        unselectedIcon = painterResource(SharedRes.images.ic_activities_outline)
    ),
    BottomNavigationItem(
        id = ModuleViewScreens.ACTIVITIES.ordinal,
        title = text(SharedRes.strings.activities),
        selectedIcon = painterResource(SharedRes.images.ic_activities_filled),
        unselectedIcon = painterResource(SharedRes.images.ic_activities_outline)
    ),
    BottomNavigationItem(
        id = ModuleViewScreens.MAP.ordinal,
        title = text(SharedRes.strings.map),
        selectedIcon = painterResource(SharedRes.images.ic_map_filled),
        unselectedIcon = painterResource(SharedRes.images.ic_map_outline)
    ),
    BottomNavigationItem(
        id = ModuleViewScreens.DOCUMENTS.ordinal,
        title = text(SharedRes.strings.documents),
        selectedIcon = painterResource(SharedRes.images.ic_documents_filled),
        unselectedIcon = painterResource(SharedRes.images.ic_documents_outline)
    ),
    BottomNavigationItem(
        id = ModuleViewScreens.SETTINGS.ordinal,
        title = text(SharedRes.strings.settings),
        selectedIcon = painterResource(SharedRes.images.ic_settings_filled),
        unselectedIcon = painterResource(SharedRes.images.ic_settings_outline)
    )
).run {
    // Split view stands in for the activities and map tabs on wide screens
    if (isMobileView) {
        filter { it.id != ModuleViewScreens.SPLIT_VIEW.ordinal }
    } else {
        filter { it.id != ModuleViewScreens.ACTIVITIES.ordinal && it.id != ModuleViewScreens.MAP.ordinal }
    }
}
