/*
 * Renders the expandable list screen by logging that its content is being composed, then drawing
 * ExpandableList over the whole available space on the theme's surface colour. State, search
 * inputs and flags pass straight through, and every UI event is forwarded unchanged to the
 * caller's callback.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.info

@Suppress("MaxLineLength")
object ExpandableListScreen {
    const val title = "ExpandableListScreen"
    /**
     * The {drillDownLevelId} segment is a placeholder that has to be filled in with a concrete id
     * before navigating.
     */
    const val route = "/expandableList/{drillDownLevelId}"
    const val ROUTE_QUERY_NAVIGATE= "navExpandableListDataModel"

    @Composable
    fun Content(
        isHierarchyGisFeatureFlow: Boolean,
        searchText: String? = "",
        uiState: ExpandableListUIState,
        relatedFeatureSearchCompleted: Boolean = true,
        onExpandableListUIEvent: (ExpandableListUIEvent) -> Unit,
        searchCompositeKey: String? = ""
    ) {
        info("ExpandableListScreen Content")
        // searchText is passed on as given and may be null, while a null searchCompositeKey is
        // turned into an empty string.
        ExpandableList(
            modifier = Modifier
                .fillMaxSize()
                .background(ModusTheme.colors.surface),
            uiState = uiState,
            searchText = searchText,
            relatedFeatureSearchCompleted = relatedFeatureSearchCompleted,
            onUiEvent = { event ->
                onExpandableListUIEvent(event)
            },
            isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
            searchCompositeKey = searchCompositeKey.orEmpty()
        )
    }
}
