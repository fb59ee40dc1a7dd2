/*
 * Builds the module screen's top area. It chooses the identify helper (the map tab's or the
 * module's) and its query results, shows and dismisses a prompt snackbar through the scaffold's
 * SnackbarHostState, and picks the top bar from the current route and split content.
 * getAssetQueryResult goes through getIdentifyFeaturesHelper. TopBarView receives those results as
 * a lambda rather than as a map and passes that lambda on to the general top bar.
 */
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
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns an empty map when the chosen helper's identifyQueryResults is null, so callers never
 * have to handle null.
 */
internal fun getAssetQueryResult(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    isBottomBarMapTabSelected: Boolean
): Map<String, List<FeatureItem>> = getIdentifyFeaturesHelper(
    moduleViewModel,
    mapViewModel,
    isBottomBarMapTabSelected
).identifyQueryResults ?: mapOf()

// The map tab has its own identify helper; otherwise the module's one is used.
internal fun getIdentifyFeaturesHelper(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    isBottomBarMapTabSelected: Boolean
): IdentifyFeaturesHelper = if (isBottomBarMapTabSelected) {
    mapViewModel.identifyFeaturesHelper
} else {
    moduleViewModel.identifyFeaturesHelper
}

/**
 * When showPrompt is true, shows the message as a snackbar. When it is false, it only dismisses
 * whatever snackbar is showing.
 */
private fun showPrompt(
    showPrompt: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String
) {
    if (showPrompt) {
        scope.launch {
            // Dismissing first makes a new message replace the visible snackbar instead of queuing
            // behind it. showSnackbar suspends until the snackbar is dismissed, which is why it
            // runs in a launched coroutine.
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            // With Indefinite duration, the snackbar stays until something calls dismiss, such as
            // the else branch or the prompt's dismiss callback.
            scaffoldState.snackbarHostState.showSnackbar(
                message = message,
                duration = SnackbarDuration.Indefinite
            )
        }
    } else {
        scope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }
}

@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState,
    moduleViewModel: ModuleViewModel,
    uiState: ModuleViewState
) {
    val snackBarData = uiState.snackBarType
    // The snackbar's content comes from uiState.snackBarType. It is anchored at the top center of
    // the enclosing box.
    CustomSnackbar(
        snackBarData = snackBarData,
        snackbarHostState = scaffoldState.snackbarHostState,
        modifier = Modifier.align(Alignment.TopCenter)
            .kmpTestTag(LocalLoginViewTestTag.current.validationPrompt),
        onDismissSnackbar = remember(moduleViewModel, scaffoldState) {
            {
                // Tells the view model the prompt is closed, then dismisses the snackbar itself.
                // The remember around this lambda recreates it only when the view model or
                // scaffold state changes.
                moduleViewModel.raiseEvent(
                    ModuleViewEvents.ShowPrompt(false)
                )
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        }
    )
}

@Composable
internal fun TopBarView(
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
    // The "/documents-view" route gets the documents bar. Every other route, including a null one,
    // gets the module bars below.
    when (currentRoute) {
        "/documents-view" -> {
            DocumentsTopBar(documentsUiState, raiseEvent)
        }

        else -> {
            // The menu is built from the module state, and only items whose isVisible is true are
            // kept.
            val visibleOptionMenu = getOptionMenuItem(
                appId = moduleViewState.parentAppId,
                projectName = moduleViewState.projectName,
                showAppSwitcher = moduleViewState.showAppSwitcher,
                selectedTabIndex = moduleViewState.selectedTabIndex,
                supportsOnDemandLoading = moduleViewState.supportsOnDemandLoading
            ).filter { it.isVisible }

            // The MapLegend split content gets a bar whose back press raises
            // CloseModuleSplitContent. Any other split content gets the general bar, which
            // receives the filtered menu and the remembered drill-down count lambda.
            when (moduleSplitContent) {
                ModuleSplitContent.MapLegend -> MapLegendTopBar(onBackPress = remember(raiseEvent) { { raiseEvent(ModuleViewEvents.CloseModuleSplitContent) } })
                else -> GeneralModuleViewTopBar(
                    topAppBarUiState = topAppBarUiState,
                    isBottomBarMapTabSelected = isBottomBarMapTabSelected,
                    visibleOptionMenu = visibleOptionMenu,
                    getAssetQueryResult = identifyQueryResult,
                    onModuleViewEvent = raiseEvent,
                    getDrillDownNavPathTitleCount = remember(getDrillDownNavTitleCount) { { getDrillDownNavTitleCount() } }
                )
            }
        }
    }
}
