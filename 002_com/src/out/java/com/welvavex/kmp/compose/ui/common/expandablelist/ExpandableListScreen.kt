/*
 * Holds the navigation constants for the expandable list screen and its Compose entry point.
 * Content logs a message, makes a full-size modifier with the theme's surface color, and passes
 * the UI state, search inputs and event callback to ExpandableList.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.info

object ExpandableListScreen {
    const val title = "ExpandableListScreen"
    /**
     * The route template has a {drillDownLevelId} path segment.
     */
    const val route = "/expandableList/{drillDownLevelId}"
    const val ROUTE_QUERY_NAVIGATE = "navExpandableListDataModel"

    @Composable
    fun Content(
        isHierarchyGisFeatureFlow: Boolean,
        searchText: String? = "",
        uiState: ExpandableListUIState,
        relatedFeatureSearchCompleted: Boolean = true,
        onExpandableListUIEvent: (ExpandableListUIEvent) -> Unit,
        searchCompositeKey: String? = "",
    ) {
        info("ExpandableListScreen Content")
        val modifier = Modifier.fillMaxSize()
            .background(ModusTheme.colors.surface)
        // The arguments are positional, so their order must match ExpandableList's parameter
        // order.
        ExpandableList(
            modifier,
            uiState,
            searchText,
            relatedFeatureSearchCompleted,
            { onExpandableListUIEvent(it) },
            isHierarchyGisFeatureFlow,
            searchCompositeKey,
        )
    }
}
