/*
 * Builds the bottom-sheet screen for one level of an expandable feature list from navigation
 * arguments. Content decodes the optional query model and the path level, chooses the
 * layer-to-feature map, and obtains a Koin view model keyed by that map and level. It binds the
 * view model, publishes it into the shared MutableState, and renders ExpandableListScreen. Screen
 * events go back to the view model together with a router that splits sub-navigation between the
 * sheet and the outer navigator.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListScreen
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavExpandableListDataModel
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import com.welvavex.kmp.util.errorLog

import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.query

import org.koin.core.parameter.parametersOf

/**
 * Route content for the expandable-list destination ("/expandableList/{drillDownLevelId}").
 *
 * Parses the optional query NavExpandableListDataModel, derives the [ExpandableListViewModel] key and parameters,
 * and hosts [ExpandableListScreen].
 */
internal class IdentifyFeaturesBottomSheetRouteContent(
    private val identifyFeaturesHelper: IdentifyFeaturesHelper,
    private val expandableListViewModelState: MutableState<ExpandableListViewModel?>,
    private val bottomSheetNavigator: Navigator,
    private val onNavigate: (String) -> Unit,
    private val isHierarchyGisFeatureFlow: Boolean,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val routeBuilder: RouteBuilder,
) {

    @Composable
    fun Content(backStackEntry: BackStackEntry) {
        // The query is absent or empty when the list is opened directly rather than by drilling
        // down from another level.
        val dataString = backStackEntry.query<String>("navExpandableListDataModel")
        val drillDownLevel = backStackEntry.path<Int>("drillDownLevelId")

        // Unkeyed remember decodes only once for this entry. A malformed string is logged and
        // becomes null, so it behaves like an absent query.
        val dataModel = remember {
            mutableStateOf(
                if (!dataString.isNullOrEmpty()) {
                    runCatching {
                        json.decodeFromString<NavExpandableListDataModel>(dataString)
                    }.onFailure {
                        errorLog(message = "Failed to decode the dataString $dataString", throwable = it)
                    }.getOrNull()
                } else {
                    null
                },
            )
        }

        // With no decoded model, the helper's identifyQueryResults are mapped so that each result
        // becomes NavFeatureItem(featureId, layerName). If the helper also has nothing, the value
        // stays null and becomes an empty map below.
        val myLayerNameIdMap = remember {
            mutableStateOf(
                if (dataModel.value != null) {
                    dataModel.value?.layerNameIdMap
                } else {
                    identifyFeaturesHelper.identifyQueryResults?.mapValues { entry ->
                        entry.value.map { NavFeatureItem(it.featureId, it.layerName) }
                    }
                },
            )
        }

        val layerNameIdMap = myLayerNameIdMap.value ?: emptyMap()
        // The key is rebuilt when the map, the decoded model or the level changes. Its string form
        // becomes the Koin view model key.
        val key = remember(layerNameIdMap, dataModel.value, drillDownLevel) {
            ExpandableViewModelKey(
                layerNameIdMap,
                drillDownLevel,
            )
        }
        val expandableListViewModelKey = key.toString()

        // Koin parameters are positional, so the order of the values in parametersOf matters. The
        // lambda is remembered only on the helper and the level, and it reads the state values at
        // the moment the view model is created. A missing level is passed as 0.
        val viewModel: ExpandableListViewModel = koinViewModel(
            key = expandableListViewModelKey,
            parameters = remember(identifyFeaturesHelper, drillDownLevel) {
                {
                    parametersOf(
                        myLayerNameIdMap.value,
                        dataModel.value?.parentLayerName,
                        dataModel.value,
                        identifyFeaturesHelper,
                        drillDownLevel ?: 0,
                    )
                }
            },
        )

        // Keyed on Unit, so binding runs once when this entry enters composition.
        LaunchedEffect(Unit) {
            bindIdentifyFeaturesViewModel(viewModel, identifyFeaturesHelper, expandableListViewModelState)
        }
        // This is reassigned on every recomposition, so the holder outside always sees the view
        // model currently on screen.
        expandableListViewModelState.value = viewModel

        // Nested expandable-list routes stay inside the bottom sheet; everything else goes to the outer navigation.
        val onSubNavigate = remember(bottomSheetNavigator, onNavigate) {
            { route: String ->
                if (route.contains("/expandableList/{drillDownLevelId}".replace("/{drillDownLevelId}", ""))) {
                    // The test strips the placeholder and matches "/expandableList". For example,
                    // "/expandableList/2" stays in the sheet, while any other route goes to
                    // onNavigate.
                    bottomSheetNavigator.navigate(route)
                } else {
                    onNavigate(route)
                }
            }
        }

        // Each emission of listUiState recomposes the screen with the new state.
        val listUiState = viewModel.listUiState.collectAsState()
        val handleEventAction = remember(viewModel, onSubNavigate, onNavigateForResult) {
            { event: ExpandableListUIEvent ->
                viewModel.onExpandableListUIEvent(
                    event,
                    onSubNavigate,
                    onNavigateForResult,
                )
            }
        }
        // The progress indicator shows until relatedFeatureSearchComplete becomes true.
        ExpandableListScreen.Content(
            isDeviceOnline = isHierarchyGisFeatureFlow,
            listUIState = listUiState.value,
            showProgress = !viewModel.relatedFeatureSearchComplete.value,
            onEventAction = handleEventAction,
        )
    }
}
