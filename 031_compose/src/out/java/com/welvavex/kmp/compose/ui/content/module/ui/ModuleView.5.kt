/*
 * Builds the bottom navigation entries for the module view and trims them to the current layout.
 * Each entry takes its id from a ModuleViewScreens ordinal and its label and painters from shared
 * resources. The full list is built first, and then the split-screen choice decides which tabs are
 * filtered out.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.common.BottomNavigationItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * Must be composable because text and painterResource resolve resources during composition.
 */
@Composable
private fun getBottomBarItems(isMobileView: Boolean = true, showSplitScreenOnTablet: Boolean): List<BottomNavigationItem> {
    // All five entries are always created; filter keeps their order, and matching relies only on
    // ids being enum ordinals.
    val bottomBarItems = listOf(
        BottomNavigationItem(
            id = ModuleViewScreens.SPLIT_VIEW.ordinal,
            name = text(SharedRes.strings.main_navigation_bar_list),
            icon = painterResource(SharedRes.images.ic_list_outline),
            selectedIcon = painterResource(SharedRes.images.ic_list_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.ACTIVITIES.ordinal,
            name = text(SharedRes.strings.main_navigation_bar_list),
            icon = painterResource(SharedRes.images.ic_list_outline),
            selectedIcon = painterResource(SharedRes.images.ic_list_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.MAP.ordinal,
            name = text(SharedRes.strings.main_navigation_bar_map),
            icon = painterResource(SharedRes.images.ic_map_filled),
            selectedIcon = painterResource(SharedRes.images.ic_map_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.DOCUMENTS.ordinal,
            name = text(SharedRes.strings.main_navigation_bar_documents),
            icon = painterResource(SharedRes.images.ic_documents_filled),
            selectedIcon = painterResource(SharedRes.images.ic_documents_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.SETTINGS.ordinal,
            name = text(SharedRes.strings.main_navigation_bar_settings),
            icon = painterResource(SharedRes.images.ic_settings_filled),
            selectedIcon = painterResource(SharedRes.images.ic_settings_outline)
        )
    )

    // On tablets with split screen, the split view tab replaces the separate activities and map tabs
    return if (!isMobileView && showSplitScreenOnTablet) {
        // Runs only for a tablet with split screen. For example, isMobileView=false and
        // showSplitScreenOnTablet=true leaves SPLIT_VIEW, DOCUMENTS and SETTINGS, which is three
        // tabs.
        bottomBarItems.filter { it.id != ModuleViewScreens.ACTIVITIES.ordinal && it.id != ModuleViewScreens.MAP.ordinal }
    } else {
        // Every other case lands here, including callers that omit isMobileView, since it defaults
        // to true. The result is ACTIVITIES, MAP, DOCUMENTS and SETTINGS.
        bottomBarItems.filter { it.id != ModuleViewScreens.SPLIT_VIEW.ordinal }
    }
}
