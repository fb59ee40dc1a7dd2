/*
 * Wraps the shared feature-identification bottom sheet in a composable set up for the
 * related-activity creation flow. The composable collects the helper's selected-features state and
 * passes it to IdentifyFeaturesBottomSheet.Content, along with the helper itself and its
 * drill-down titles, so the sheet recomposes whenever the selection changes. Navigation callbacks,
 * the close action and the sheet navigator pass straight through from the caller.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet.FlowType.CREATE_RELATED_ACTIVITY
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource
import moe.tlaster.precompose.navigation.Navigator

/**
 * As a data class, two instances compare equal when their bottom-sheet navigators are equal.
 */
data class DomainItemScreen(
        private val botttomSheetActivityNavigator: BottomSheetNavigator,
)
{

    // Bottom sheet that shows the feature hierarchy for creating a related activity.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ShowHierarchyBottomSheet(
            showActionButtons: Boolean = true, bottomSheetScaffoldState: BottomSheetScaffoldState, peekHeight: MutableState<Dp>, onNavigate: (route: String) -> Unit, onNavigateForResult: suspend (route: String) -> Any?, identifyFeaturesHelper: IdentifyFeaturesHelper, bottomSheetNavigator: Navigator, closeSheet: () -> Unit,
    ) {
        // collectAsState with no initial value applies only to a StateFlow, so each new selection
        // emitted by the helper recomposes this function with the updated State.
        val identifyFeaturesSelectedItems = identifyFeaturesHelper.selectedFeatures.collectAsState()
        // showActionButtons is forwarded as addButton and defaults to true. The title slot renders
        // the related-activity string, and onNavigateBack receives an empty lambda, so a back
        // event raised by the sheet does nothing at this level.
        IdentifyFeaturesBottomSheet.Content(
                bottomSheetScaffoldState, peekHeight, { Text(stringResource(SharedRes.strings.show_related_activity)) }, onNavigate,
                onNavigateForResult,
                closeSheet, bottomSheetNavigator = bottomSheetNavigator,
                selectedFeatures = identifyFeaturesHelper, identifyFeaturesItems = identifyFeaturesSelectedItems,
                drillDownTitles = identifyFeaturesHelper.drillDownNavTitles,
                flowType = CREATE_RELATED_ACTIVITY, showAddItemToDomain = true,
                headingTitle = SharedRes.strings.hierarchy_with_count_on_right, addButton = showActionButtons, onNavigateBack = { })
    }
}
