/*
 * Holds the route constants for an expandable-list screen and a composable that draws
 * ExpandableList filling all available space on the theme's surface_0 background. It passes the UI
 * state, search values and flags through unchanged, and sends list events back to the caller's
 * handler, so the caller owns all state changes.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.info

object ExpandableListScreen {
    /**
     * The braces mark drillDownLevelId as a path argument inside the route template.
     */
    const val route = "/expandableList/{drillDownLevelId}"
    const val title = "ExpandableListScreen"
    const val ROUTE_QUERY_NAVIGATE = "navExpandableListDataModel"

    /**
     * searchText and searchCompositeKey accept null but default to an empty string.
     */
    @Composable
    fun Content(
        isHierarchyGisFeatureFlow : Boolean,
        searchText: String? = "",
        uiState: ExpandableListUIState,
        relatedFeatureSearchCompleted: Boolean = true,
        onExpandableListUIEvent: (ExpandableListUIEvent) -> Unit,
        searchCompositeKey: String? = "",
    ) {
        // Runs on every composition and recomposition, not just once.
        info("ExpandableListScreen Content")
        ExpandableList(
            modifier = Modifier
                .fillMaxSize()
                .background(ModusTheme.colors.surface_0),
            uiState = uiState,
            searchText = searchText,
            relatedFeatureSearchCompleted = relatedFeatureSearchCompleted,
            isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
            onExpandableListUIEvent = { expUIEvent ->
                onExpandableListUIEvent.invoke(expUIEvent)

            },
            searchCompositeKey = searchCompositeKey,
        )
    }
}
