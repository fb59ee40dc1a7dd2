package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.login.localLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun showPrompt(
    show: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String,
) {
    // When show is false, any snackbar on screen is only dismissed and nothing new is queued.
    if (show) scope.launch {
        // showSnackbar suspends until the current snackbar leaves, and these prompts are
        // Indefinite, so the old one must be dismissed first or the new message would wait
        // forever.
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        scaffoldState.snackbarHostState.showSnackbar(
            message,
            duration = SnackbarDuration.Indefinite
        )
    } else scope.launch {
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
    }
}

private fun getAssetQueryResult(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    isBottomBarMapTabSelected: Boolean
): Map<String, List<FeatureItem>> {
    val identifyFeaturesHelper =
        getIdentifyFeaturesHelper(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            isBottomBarMapTabSelected = isBottomBarMapTabSelected
        )
    // A helper with no identify results yields an empty map, never null.
    return identifyFeaturesHelper.identifyQueryResults ?: emptyMap()
}

/**
 * The map tab reads identify results from the map view model; every other tab uses the module view
 * model's helper.
 */
internal fun getIdentifyFeaturesHelper(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    isBottomBarMapTabSelected: Boolean
) = if (isBottomBarMapTabSelected) {
    mapViewModel.identifyFeaturesHelper
} else {
    moduleViewModel.identifyFeaturesHelper
}

@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState,
    moduleViewModel: ModuleViewModel,
    uiState: ModuleViewState,
) {
    val snackBarType = uiState.snackBarType
    CustomSnackbar(
        type = snackBarType,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .kmpTestTag(localLoginViewTestTag.current.validationPrompt),
        onDismiss = remember(moduleViewModel, scaffoldState) {
            {
                // Closing the prompt tells the view model it is hidden and also dismisses the
                // snackbar, so state and screen stay in step.
                moduleViewModel.raiseEvent(
                    ModuleViewEvents.ShowPrompt(
                        showPrompt = false
                    )
                )
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        },
        snackbarHostState = scaffoldState.snackbarHostState
    )
}

@Composable
private fun TopBarView(
    moduleViewState: ModuleViewState,
    topAppBarUiState: TopAppBarState,
    documentsUiState: DocumentsState,
    currentRoute: String?,
    moduleSplitContent: ModuleSplitContent,
    isBottomBarMapTabSelected: Boolean,
    identifyQueryResult: () -> Map<String, List<FeatureItem>>,
    getDrillDownNavTitleCount: () -> Int = { 0 },
    raiseEvent: (ModuleViewEvents) -> Unit
) {
    // The documents route replaces the whole top bar, so the option menu below is never built for
    // it.
    if (currentRoute == "/documents-view") DocumentsTopBar(
        uiState = documentsUiState,
        raiseEvent = raiseEvent
    ) else {
        // Sync of activities is offered for fewer than 10 items, unless all activity types are selected
        val isSyncActivitiesAllowed =
            (moduleViewState.selectedActivityTypeId?.itemCount ?: 0) < 10 &&
                moduleViewState.selectedActivityTypeId?.classificationId != "ALL_ACTIVITY_TYPES"
        // Only visible items reach the top bar menu.
        val optionMenuItemList = getOptionMenuItem(
            parentAppId = moduleViewState.parentAppId,
            projectName = moduleViewState.projectName,
            isMultiModuleEnabled = moduleViewState.showAppSwitcher,
            selectedTabIndex = moduleViewState.selectedTabIndex,
            supportsOnDemandLoading = moduleViewState.supportsOnDemandLoading,
            enableConfigSync = moduleViewState.enableConfigSync,
            enableFieldValidationSync = moduleViewState.enableFieldValidationSync,
            shouldAddSyncActivities = isSyncActivitiesAllowed,
            enableSmartFormsConfigSync = moduleViewState.enableSmartFormsConfigSync
        )
            .filter { it.isVisible }
        // check split screen enabled
        when (moduleSplitContent) {
            ModuleSplitContent.MapLegend -> {
                // Keyed on raiseEvent so the close callback keeps one identity across
                // recompositions.
                MapLegendTopBar(remember(raiseEvent) {
                    { raiseEvent(ModuleViewEvents.CloseModuleSplitContent) }
                })
            }
            else -> GeneralModuleViewTopBar(
                uiState = topAppBarUiState,
                isBottomBarMapTabSelected = isBottomBarMapTabSelected,
                optionMenuList = optionMenuItemList,
                identifyQueryResult = identifyQueryResult,
                raiseEvent = raiseEvent,
                onDrillDownNavTitle = remember(getDrillDownNavTitleCount) {
                    { getDrillDownNavTitleCount() }
                }
            )
        }
    }
}
