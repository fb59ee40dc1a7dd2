/*
 * Holds a domain's code, description, edit flag and feature list as screen data, and renders the
 * identify-features sheet in hierarchy mode. The composable reads the live selection from the
 * helper rather than from the constructor list, then passes it to the shared sheet with the
 * caller's scaffold state, peek height, navigation callbacks and navigator.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.shared.resources.SharedRes
import moe.tlaster.precompose.navigation.Navigator

/**
 * As a data class, equality and copy use all five constructor properties;
 * isLaunchedFromBottomSheet is false unless given.
 */
data class DomainItemScreen (
    val domainCode: String,
    val domainDescription: String,
    val canEditDomain: Boolean,
    private val selectedFeatures : List<LocalizedFeaturesWithItemClass>,
    val isLaunchedFromBottomSheet: Boolean = false
): Screen{

    // Draws the hierarchy bottom sheet for identify features and wires its callbacks.
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    fun ShowHierarchyBottomSheet(
        showActionButtons: Boolean = true,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        peekHeight:  MutableState<Dp>,
        onNavigate: (screen: String) -> Unit,
        onNavigateForResult: suspend (screen: String) -> Any?,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        bottomSheetNavigator: Navigator,
        closeSheet: () -> Unit
    ) {
        // Shadows the constructor's selectedFeatures, so the sheet recomposes from the helper's
        // current selection.
        val selectedFeatures = identifyFeaturesHelper.selectedFeatures.collectAsState()
        val drillDownNavTitles = identifyFeaturesHelper.drillDownNavTitles

        // The map layers and hierarchy title are null, the back and item callbacks are no-ops, and
        // showActionButtons only sets whether hierarchy labels show.
        IdentifyFeaturesBottomSheet.Content(
            bottomSheetScaffoldState = bottomSheetScaffoldState,
            peekHeight = peekHeight,
            onBack = {}, // No op
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            closeSheet = closeSheet,
            layersForMapLocation = null,
            identifyFeaturesHelper = identifyFeaturesHelper,
            selectedFeatures = selectedFeatures,
            drillDownNavTitles = drillDownNavTitles,
            bottomSheetNavigator = bottomSheetNavigator,
            flowType = IdentifyFeaturesBottomSheet.FlowType.CREATE_RELATED_ACTIVITY,
            nestedLevel = true,
            hierarchyTitle = null,
            totalLevelString = SharedRes.strings.hierarchy_with_count_on_right,
            showLabelsForHierarchy =  showActionButtons,
            onItemSelected = {}
        )
    }
}
