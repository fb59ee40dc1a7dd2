/*
 * Chooses the module view's top app bar from the current route and split content. The documents
 * route gets the documents bar. Any other route builds the option menu from the module state and
 * keeps only visible items. It then shows either the map legend bar or the general module bar, and
 * every bar sends user actions back through raiseEvent.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.sync.common.AssetConfigurations
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState

// Picks and draws the top app bar for the module view.
@Composable
private fun TopBarView(
    moduleViewState: ModuleViewState,
    topAppBarUiState: TopAppBarState,
    documentsUiState: DocumentsState,
    currentRoute: String,
    moduleSplitContent: ModuleSplitContent,
    isBottomBarMapTabSelected: Boolean,
    identifyQueryResult: () -> Map<String, List<FeatureItem>>,
    getDrillDownNavTitleCount: () -> Int = { 0 },
    raiseEvent: (ModuleViewEvents) -> Unit
) {
    // The route must match this exact string. Any other value, including an empty string, falls to
    // the module bars.
    if (currentRoute == "/documents-view") {
        DocumentsTopBar(
            documentsUiState,
            raiseEvent
        )
    } else {
        // The eighth argument is true only when the selected activity type has fewer than 10 items
        // and is not "ALL_ACTIVITY_TYPES". If it is null, it counts as 0 items, so the argument is
        // true. An itemCount of 12 gives false.
        val optionMenuItemList = getOptionMenuItem(
            moduleViewState.parentAppId,
            moduleViewState.projectName,
            moduleViewState.showAppSwitcher,
            moduleViewState.selectedTabIndex,
            moduleViewState.supportsOnDemandLoading,
            moduleViewState.enableConfigSync,
            moduleViewState.enableFieldValidationSync,
            (moduleViewState.selectedActivityTypeId?.itemCount ?: 0) < 10 && moduleViewState.selectedActivityTypeId?.classificationId != "ALL_ACTIVITY_TYPES",
            moduleViewState.enableSmartFormsConfigSync
        ).filter { it.isVisible }

        if (moduleSplitContent == ModuleSplitContent.MapLegend) {
            // The close lambda is remembered per raiseEvent, so it keeps the same identity across
            // recompositions until raiseEvent changes.
            MapLegendTopBar(
                remember(raiseEvent) {
                    { raiseEvent(ModuleViewEvents.CloseModuleSplitContent) }
                }
            )
        } else {
            // True when the classification id in GlobalState's flow equals the asset
            // classification id.
            val isAssetClassification by derivedStateOf {
                GlobalState.currentClassificationIdFlow.value == AssetConfigurations.assetClassificationId
            }
            // By default this provider returns 0.
            val getDrillDownNavTitleCountProvider =
                remember(getDrillDownNavTitleCount) { { getDrillDownNavTitleCount() } }
            GeneralModuleViewTopBar(
                topAppBarUiState,
                isBottomBarMapTabSelected,
                isAssetClassification,
                optionMenuItemList,
                identifyQueryResult,
                raiseEvent,
                getDrillDownNavTitleCountProvider
            )
        }
    }
}
