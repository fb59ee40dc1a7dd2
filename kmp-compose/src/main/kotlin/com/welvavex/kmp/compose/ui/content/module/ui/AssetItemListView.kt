/*
 * Shows asset items grouped by layer in a nested navigation host, with a create button that opens
 * a classification sheet for the selected features. The view state's layer map is pushed into the
 * identify helper and also decides whether the scene shows the list, an empty placeholder or a
 * shimmer. The single scene decodes a data model from its query string, gets a Koin view model
 * keyed by that model and the drill-down level, and hands it to AssetItemList, which loads data
 * when the search text changes. The latest scene view model is kept in a state holder so the app
 * bar outside the host can reset it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.DrillDownNavTitle
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListScreen
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavExpandableListDataModel
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.NavHost

import org.koin.core.parameter.parametersOf

/**
 * Holds the route and title constants together with the two composables that build this screen.
 */
object AssetItemListView {
    const val route = "/asset-item-list-view"
    const val title = "AssetItem List"
    @Composable
    fun AssetItemListComposable(
        moduleViewModel: ModuleViewModel,
        assetItemListViewState: AssetItemListViewState,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        navigator: Navigator,
        onNavigate: (route: String) -> Unit,
        drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
        onNavigateForResult: suspend (route: String) -> Any?,
        showActionButtons: Boolean = true,
        searchText: String,
        isBottomSheet: Boolean,
    ) {
        // Each value is re-read on every recomposition, so lambdas and effects that capture these
        // delegates always see the latest view state passed in.
        val assetItemList by rememberUpdatedState(newValue = assetItemListViewState.assetItemListByLayers)
        val showEmptyState by rememberUpdatedState(assetItemListViewState.emptyListPlaceholder.shouldShowEmptyState)
        val showAssetsCacheUnavailableState by rememberUpdatedState(assetItemListViewState.emptyListPlaceholder.shouldShowAssetsCacheUnavailableState)
        val isLoading by rememberUpdatedState(assetItemListViewState.emptyListPlaceholder.isLoading)

        // Runs during composition on every pass, so the helper always holds the same layer map
        // this screen is rendering.
        identifyFeaturesHelper.identifyQueryResults = assetItemList
        // Set from inside the scene, so the app bar's close action outside the host can reach it;
        // while it is still null, that close action does nothing.
        val expandableListViewModelState = remember { mutableStateOf<ExpandableListViewModel?>(null) }
        val drillDownNavTitleList by drillDownNavTitleListState.collectAsState()
        val creatableClassificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Saveable flags keep the sheets open across recreation of the activity or saved state,
        // while plain remembered values do not.
        var showCreatableClassificationsSheet by rememberSaveable { mutableStateOf(false) }
        var showCreateRelatedActivityClassificationsSheet by rememberSaveable { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        val selectedFeatures by identifyFeaturesHelper.selectedFeatures.collectAsState()

        Box(contentAlignment = Alignment.TopStart) {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The app bar appears only once a drill-down title exists. Its count is the number
                // of layer entries, not items: two layers holding 3 and 5 items give 2.
                if (drillDownNavTitleList.isNotEmpty()) {
                    val data = FeatureTypeData(FeatureType.GISFEATURE, assetItemList.size)
                    IdentifyFeaturesBottomSheet.IdentifyFeaturesAppBar(
                        onClose = { expandableListViewModelState.value?.resetFeaturesListUiState() },
                        bottomSheetNavigator = navigator,
                        drillDownNavTitleListState = drillDownNavTitleListState,
                        identifyFeaturesHelper = identifyFeaturesHelper,
                        featureType = data,
                        resultListsTitleWithCount = null
                    )
                }

                // The start route fills the placeholder with 0, so the host opens at the top
                // drill-down level, "/expandableList/0".
                NavHost(
                    navigator = navigator,
                    initialRoute = "/expandableList/{drillDownLevelId}".replace("{drillDownLevelId}", "0")
                ) {
                    scene(route = "/expandableList/{drillDownLevelId}") { backStackEntry ->
                        info("AssetItemListComposable: scene - $searchText - ${assetItemList.values.sumOf { it.size }}")
                        // Takes the first value of the navExpandableListDataModel query parameter,
                        // or null when there is no query or no such key.
                        val dataString = backStackEntry.queryString?.map?.get("navExpandableListDataModel")?.firstOrNull()
                        // A level that is missing or not an integer becomes null here. It is
                        // passed to the view model as 0 but stays null inside the key.
                        val drillDownLevel = backStackEntry.pathMap["drillDownLevelId"]?.toIntOrNull()

                        // Remembered with no keys, so the string is decoded only once per scene
                        // entry. A missing or empty string gives a default model; a decode failure
                        // is logged and leaves dataModel null.
                        val dataModel by remember {
                            mutableStateOf(
                                if (dataString.isNullOrEmpty())
                                    NavExpandableListDataModel()
                                else {
                                    kotlin.runCatching {
                                        json.decodeFromString<NavExpandableListDataModel>(dataString)
                                    }.onFailure {
                                        errorLog("Failed to decode the dataString $dataString", it)
                                    }.getOrNull()
                                }
                            )
                        }
                        info("AssetItemListComposable: layerMap Count: ${dataModel?.spatialLayerName}")
                        // The key combines the model's string form with the level. A failed decode
                        // therefore yields a key built from "null", so every failed decode at one
                        // level shares the same view model.
                        val key = remember(dataModel, drillDownLevel) {
                            ExpandableViewModelKey("$dataModel", drillDownLevel)
                        }
                        val expandableListViewModelKey = key.toString()

                        // The string key gives each distinct model and level pair its own view
                        // model, and recomposing with the same pair reuses the existing one. The
                        // parameters are passed as model, helper, then level with 0 as the
                        // default.
                        val expandableListViewModel: ExpandableListViewModel = koinViewModel(
                            key = expandableListViewModelKey,
                        ) { parametersOf(dataModel, identifyFeaturesHelper, drillDownLevel ?: 0) }
                        // Assigned during composition, so whichever scene composed last is the one
                        // the app bar's close action resets.
                        expandableListViewModelState.value = expandableListViewModel
                        // Restarts when the key or the instance changes, which cancels the
                        // collection bound to the previous view model.
                        LaunchedEffect(expandableListViewModelKey, expandableListViewModel) {
                            collectLocateOnMap(
                                expandableListViewModel = expandableListViewModel,
                                identifyFeaturesHelper = identifyFeaturesHelper,
                                onNavigateForResult = onNavigateForResult
                            )
                        }

                        // The branches are checked in order: any items first, then cache
                        // unavailable, then empty, then loading. Any state that none of the
                        // earlier branches match shows the same shimmer as loading.
                        if (assetItemList.isNotEmpty()) {
                            AssetItemList(
                                searchText = searchText,
                                searchCompositeKey = expandableListViewModelKey,
                                onNavigate = onNavigate,
                                onNavigateForResult = onNavigateForResult,
                                expandableListViewModel = expandableListViewModel
                            )
                        } else if (showAssetsCacheUnavailableState){
                            // The title and description are joined with a newline into one
                            // placeholder text.
                            EmptyPlaceHolder(
                                text(SharedRes.strings.barcode_unavailable_title) + "\n"
                                        + text(SharedRes.strings.barcode_unavailable_description),
                                isBottomSheet
                            )
                        } else if (showEmptyState) {
                            EmptyPlaceHolder(text(SharedRes.strings.asset_item_search_empty_list_placeholder),isBottomSheet)
                        } else if (isLoading) {
                            ShimmerLoadingList()
                        } else {
                            ShimmerLoadingList()
                        }
                    }
                }
            }

            // The button shows only when actions are allowed and at least one layer exists. It is
            // enabled only while the helper reports selected features.
            if (showActionButtons && assetItemList.isNotEmpty()) {
                ModusButton(
                    text = text(SharedRes.strings.create),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(ModusTheme.colors.surface)
                        .padding(10.dp)
                        .align(Alignment.BottomCenter)
                        .kmpTestTag("confirmButton"),
                    trailingIcon = SharedRes.images.chevron_right,
                    style = ButtonStyle.OUTLINE_PRIMARY,
                    enabled = selectedFeatures.isNotEmpty(),
                    onClick = {
                        showCreatableClassificationsSheet = true
                    },
                )

                // The sheet stays in composition while the flag is set. Clearing the flag removes
                // it.
                if (showCreatableClassificationsSheet) {
                    // Created once and reused. It hides the sheet first and only then clears the
                    // flag, so the hide animation finishes before the sheet leaves composition.
                    val onClose: () -> Unit = remember {
                        {
                            scope.launch {
                                creatableClassificationSheetState.hide()
                                showCreatableClassificationsSheet = false
                            }
                        }
                    }

                    // On selection the sheet closes, and a separate coroutine sends the chosen
                    // classification along with the selected features that were current at this
                    // composition.
                    identifyFeaturesHelper.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                        createDomainItemHelper = identifyFeaturesHelper.createDomainItemHelper,
                        sheetState = creatableClassificationSheetState,
                        onOptionSelected = { activityType ->
                            onClose()
                            scope.launch {
                                identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                    IdentifyFeatureUIEvents.performActionOnSelectedFeatures(activityType.classificationId!!, selectedFeatures)
                                )
                            }
                        },
                        onClose = onClose
                    )

                    // Keyed on Unit, so this runs once each time the sheet enters composition.
                    // Because the sheet skips the partial state, show() expands it fully.
                    LaunchedEffect(Unit) {
                        creatableClassificationSheetState.show()
                    }
                }

                // Uses the module view model's delegate and helper rather than the
                // identifyFeaturesHelper parameter.
                if (showCreateRelatedActivityClassificationsSheet) {

                    // The with block brings the delegate into scope as receiver, so
                    // CRAClassificationSheet resolves against it.
                    with(moduleViewModel.creatableClassificationSheetDelegate) {
                        CRAClassificationSheet(
                            createDomainItemHelper = moduleViewModel.identifyFeaturesHelper.createDomainItemHelper,
                            scope = scope,
                            onClick = { classificationId ->
                                moduleViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                    IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                                        classificationId = classificationId,
                                        columnName = moduleViewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(
                                            classificationId
                                        )
                                    )
                                )
                            },
                        ) {
                            // The trailing lambda is the sheet's dismiss callback. Clearing the
                            // flag removes the sheet from composition.
                            showCreateRelatedActivityClassificationsSheet = false
                        }
                    }
                }
            }
        }
    }


    /**
     * Collects the view model's list state and renders it, forwarding every UI event back to the
     * same view model together with both navigation callbacks.
     */
    @Composable
    fun AssetItemList(
        searchText: String,
        searchCompositeKey: String,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        expandableListViewModel: ExpandableListViewModel
    ) {
        val uiState by expandableListViewModel.listUiState.collectAsState()
        // Keyed only on searchText, so passing a different view model with the same text does not
        // start a new load while this stays composed.
        LaunchedEffect(searchText) {
            // Trigger the search when searchText changes or when the component is first composed.
            expandableListViewModel.loadExpandableListData()
        }
        // The composite key passed here is the same string that picked the view model, so the
        // screen content is tied to that exact instance.
        ExpandableListScreen.Content(
            isHierarchyGisFeatureFlow = false,
            searchText = searchText,
            uiState = uiState,
            relatedFeatureSearchCompleted = expandableListViewModel.relatedFeatureSearchComplete.value,
            onExpandableListUIEvent = { event ->
                expandableListViewModel.onExpandableListUIEvent(event, onNavigate, onNavigateForResult)
            },
            searchCompositeKey = searchCompositeKey
        )
    }
}
