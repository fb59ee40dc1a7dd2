/*
 * Shows a layer-grouped asset item list inside a nested navigation host whose one scene is an
 * expandable list screen, with an optional "create" button that opens a classification bottom
 * sheet. Each recomposition reads the list and placeholder flags from the view state, hands the
 * list to the identify-features helper, and passes the same values to the expandable list screen.
 * When the inner screen reports its view model, that view model is stored so the app bar's reset
 * can reach it. Features selected through the list gate the create button, and a chosen activity
 * type is sent back to the helper together with that selection. A second, standalone composable
 * drives an ExpandableListViewModel directly from the search text.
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.FeatureType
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
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.Navigator

object AssetItemListView {
    /**
     * Passed as the screen title to ExpandableListScreen.Content in the nested scene below.
     */
    const val title = "AssetItem List"
    const val route = "/asset-item-list-view"

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun AssetItemListComposable(
        moduleViewModel: ModuleViewModel,
        assetItemListViewState: AssetItemListViewState,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        navigator: Navigator,
        onNavigate: (String) -> Unit,
        drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
        onNavigateForResult: suspend (String) -> Any,
        showActionButtons: Boolean = true,
        searchText: String,
        isBottomSheet: Boolean
    ) {
        // rememberUpdatedState keeps these values current on every recomposition, so lambdas
        // created in an earlier composition, such as the remembered onClose, still read the newest
        // list and flags.
        val assetItemList by rememberUpdatedState(assetItemListViewState.assetItemListByLayers)
        val showEmptyState by rememberUpdatedState(assetItemListViewState.emptyListPlaceholder.shouldShowEmptyState)
        val showAssetsCacheUnavailableState by rememberUpdatedState(
            assetItemListViewState.emptyListPlaceholder.shouldShowAssetsCacheUnavailableState
        )
        // Runs on every recomposition, not only when the list changes, so the helper's query
        // results always match the list currently being shown.
        identifyFeaturesHelper.setIdentifyQueryResults(assetItemList)
        // Null until the inner screen calls onViewModel, so a reset click before then does
        // nothing.
        val expandableListViewModelState = remember { mutableStateOf<ExpandableListViewModel?>(null) }
        val drillDownNavTitleList by drillDownNavTitleListState.collectAsState()
        // skipPartiallyExpanded = true makes show() open the sheet fully instead of stopping at a
        // half-height state.
        val creatableClassificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // rememberSaveable keeps the open or closed state of the sheet across state restoration,
        // and the LaunchedEffect below opens it again when it is restored.
        var showCreatableClassificationsSheet by rememberSaveable { mutableStateOf(false) }
        var showCreateRelatedActivityClassificationsSheet by rememberSaveable { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        val selectedFeatures by identifyFeaturesHelper.selectedFeatures.collectAsState()

        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The app bar appears only after at least one drill-down title exists, and the
                // count it shows is assetItemList.size, the number of entries in the layer-grouped
                // list.
                if (drillDownNavTitleList.isNotEmpty()) {
                    IdentifyFeaturesBottomSheet.IdentifyFeaturesAppBar(
                        onResetClick = { expandableListViewModelState.value?.resetFeaturesListUiState() },
                        navigator = navigator,
                        drillDownNavTitleListState = drillDownNavTitleListState,
                        featureTypeData = FeatureTypeData(
                            FeatureType.GISFEATURE,
                            assetItemList.size
                        ),
                        identifyFeaturesHelper = identifyFeaturesHelper
                    )
                }
                // Substituting "0" for the placeholder gives "/expandableList/0", which matches
                // the scene pattern below and starts the nested navigation at the top drill-down
                // level.
                NavHost(
                    navigator = navigator,
                    initialRoute = "/expandableList/{drillDownLevelId}".replace(
                        "{drillDownLevelId}",
                        "0"
                    )
                ) {
                    // The drillDownLevelId path parameter is not read inside this scene, so every
                    // level renders the same screen with the same arguments.
                    scene(
                        route = "/expandableList/{drillDownLevelId}",
                    ) {
                        // drillDownNavListChanged and navigateBack are deliberately no-ops here,
                        // while forward navigation goes through the caller's onNavigate and
                        // onNavigateForResult.
                        ExpandableListScreen.Content(
                            title = title,
                            initialText = searchText,
                            identifyFeaturesHelper = identifyFeaturesHelper,
                            createDomainItemHelper = identifyFeaturesHelper.createDomainItemHelper,
                            drillDownNavListChanged = { _, _ -> },
                            navigateBack = { },
                            navigate = onNavigate,
                            navigateForResult = onNavigateForResult,
                            onViewModel = { viewModel ->
                                val currentViewModel = expandableListViewModelState.value
                                if (currentViewModel == null ||  currentViewModel!= viewModel) {
                                    // This runs only when the reported instance differs from the
                                    // stored one, so repeated callbacks from recomposition do not
                                    // reset the list again. For example, the first report (stored
                                    // value null) stores the view model, shares its group key
                                    // index with the helper and searches "" to load the full list,
                                    // while a later report of the same instance does nothing.
                                    expandableListViewModelState.value = viewModel
                                    identifyFeaturesHelper.assetItemGroupsKeyIndexState = viewModel.assetItemGroupsKeyIndex
                                    viewModel.search("")
                                }
                            },
                            selectedFeature = { featureData, selected, showId ->
                                identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                    IdentifyFeatureUIEvents.FeatureSelected(featureData, selected, showId)
                                )
                            },
                            identifyFeaturesFeatureListScreenType = if(isBottomSheet) IdentifyFeaturesBottomSheetListType.BottomSheetAsset else IdentifyFeaturesBottomSheetListType.FeatureCates,
                            showEmptyState = showEmptyState,
                            showAssetsCacheUnavailableMessage = showAssetsCacheUnavailableState,
                            assetItemListByLayers = assetItemList
                        )
                    }
                }
            }
            // The button is drawn after the Column inside the Box, so it overlays the list at the
            // bottom center. It is composed only when action buttons are allowed and the list has
            // entries, and it stays disabled until at least one feature is selected.
            if (showActionButtons && assetItemList.isNotEmpty()) {
                ModusButton(
                    text = text(SharedRes.strings.create),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = ModusTheme.colors.surface)
                        .padding(10.dp)
                        .align(Alignment.BottomCenter)
                        .kmpTestTag("confirmButton"),
                    buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                    enabled = selectedFeatures.isNotEmpty(),
                    onClick = {
                        showCreatableClassificationsSheet = true
                    },
                    icon = Icons.Default.KeyboardArrowRight
                )
                // The sheet exists in composition only while this flag is true, and the click
                // handler above is the only place that sets it.
                if (showCreatableClassificationsSheet) {
                    // Hides the sheet first, then drops it from composition
                    val onClose: () -> Unit = remember {
                        {
                            // hide() suspends while the sheet animates, so it must run in a
                            // coroutine, and the flag is cleared only after that coroutine
                            // resumes. remember captures the scope and sheet state once, which
                            // works because both are remembered and keep the same instance.
                            scope.launch {
                                creatableClassificationSheetState.hide()
                                showCreatableClassificationsSheet = false
                            }
                        }
                    }
                    // Choosing an activity type closes the sheet and, in a separate coroutine,
                    // forwards the type with the selection as it stood when this composition ran.
                    identifyFeaturesHelper.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                        createDomainItemHelperInterface = identifyFeaturesHelper.createDomainItemHelper,
                        creatableClassificationSheetState = creatableClassificationSheetState,
                        onCreatableActivityTypeClicked = { activityType ->
                            onClose()
                            scope.launch {
                                // This call is launched on its own, so it does not wait for the
                                // hide animation started by onClose.
                                identifyFeaturesHelper.onActivityTypeSelected(
                                    activityType,
                                    selectedFeatures
                                )
                            }
                        },
                        onClose = onClose
                    )

                    // The Unit key runs this once each time the sheet enters composition. Because
                    // closing removes the block, reopening it starts the effect again and shows
                    // the sheet.
                    LaunchedEffect(Unit) {
                        creatableClassificationSheetState.show()
                    }
                }
                if(showCreateRelatedActivityClassificationsSheet){
                    moduleViewModel.creatableClassificationSheetDelegate.CRAClassificationSheet(
                        createDomainItemHelperInterface = moduleViewModel.identifyFeaturesHelper.createDomainItemHelper,
                        coroutineScope = scope,
                        onClassificationIdReady = { classificationId ->
                            moduleViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                                    classificationId,
                                    moduleViewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(classificationId)
                                )
                            )
                        },
                        onCreate = { showCreateRelatedActivityClassificationsSheet = false })
                }
            }
        }
    }

    // AssetItemList Stand-alone Screen
    @Composable
    fun AssetItemList(
        searchText: String,
        searchCompositeKey: String,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any,
        expandableListViewModel: ExpandableListViewModel,
    ) {
        // Collecting the list state makes this composable recompose whenever the view model
        // publishes a new list UI state.
        val uiState by expandableListViewModel.listUiState.collectAsState()
        // Keyed on searchText, this starts a new search for each new text, and Compose cancels the
        // previous effect's coroutine when the key changes.
        LaunchedEffect(searchText) {
            expandableListViewModel.search(searchText)
        }
        val relatedFeatureSearchComplete = expandableListViewModel.relatedFeatureSearchComplete.value
        // Every list event goes to the view model together with both navigation callbacks, so
        // navigation decisions are made there rather than in this composable.
        ExpandableListScreen.Content(
            false,
            initialText = searchText,
            uiState = uiState,
            isRelatedFeatureSearchComplete = relatedFeatureSearchComplete,
            onExpandableListEvent = {expandableListViewModel.onExpandableListUIEvent(it, onNavigate, onNavigateForResult)},
            searchCompositeKey = searchCompositeKey,
        )
    }
}
