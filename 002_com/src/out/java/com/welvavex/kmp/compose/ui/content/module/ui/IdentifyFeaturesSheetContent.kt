/*
 * Renders the identify-features bottom sheet as a composable lambda that takes a ColumnScope: an
 * app bar above a navigation host. The host's single scene shows the expandable list. The same
 * `MutableState` holding the current `ExpandableListViewModel` is read by the close action and
 * handed to the scene content, so both see whichever view model it holds at that moment.
 * Navigation in the sheet goes through `bottomSheetNavigator`, which is shared by the app bar and
 * the host.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.DrillDownNavTitle
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.flow.MutableStateFlow
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.RouteBuilder

internal class IdentifyFeaturesSheetContent(
    private val onClose: () -> Unit,
    private val onBack: () -> Unit,
    private val selectedFeatures: State<List<FeatureItem>>,
    private val bottomSheetNavigator: Navigator,
    private val drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
    private val identifyFeaturesHelper: IdentifyFeaturesHelper,
    private val featureType: FeatureTypeData,
    private val resultListsTitleWithCount: StringResource,
    private val onNavigate: (String) -> Unit,
    private val isHierarchyGisFeatureFlow: Boolean,
    private val onNavigateForResult: suspend (target: String) -> Any?,
    private val expandableListViewModelState: MutableState<ExpandableListViewModel?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(bottomSheetScaffold: ColumnScope) {
        // `remember` is keyed only on `onClose`, but the view model is read when the click
        // happens, not at composition. So the reset always hits the current one and runs before
        // `onClose`.
        val onBackAndReset = remember(onClose) {
            {
                expandableListViewModelState.value?.resetFeaturesListUiState()
                onClose()
            }
        }

        // Reading `selectedFeatures.value` here subscribes this composable, so the count shown in
        // the app bar follows changes to the selection.
        IdentifyFeaturesBottomSheet.IdentifyFeaturesAppBar(
            onCloseClick = onBackAndReset,
            onBackClick = onBack,
            selectedFeaturesFilter = selectedFeatures.value.size,
            bottomSheetNavigator = bottomSheetNavigator,
            drillDownNavTitleListState = drillDownNavTitleListState,
            identifyFeaturesHelper = identifyFeaturesHelper,
            featureType = featureType,
            resultListsTitleWithCount = resultListsTitleWithCount
        )

        val drillDownLevelId = "0"

        // With the level id "0", the replace call below yields the start route
        // "/expandableList/0", which matches the template registered in `addExpandableListScene`.
        val sheetNavHost = "/expandableList/{drillDownLevelId}"

        // The route builder is remembered with the helper, navigator, callbacks and flag as keys,
        // so the route graph is rebuilt only when one of them changes.
        NavHost(
            navigator = bottomSheetNavigator, initialRoute = sheetNavHost.replace(
                "{drillDownLevelId}", drillDownLevelId
            ),
            builder = remember<(RouteBuilder) -> Unit>(identifyFeaturesHelper, bottomSheetNavigator, onNavigate, isHierarchyGisFeatureFlow, onNavigateForResult) {
                { builder ->
                    builder.addExpandableListScene(
                        identifyFeaturesHelper = identifyFeaturesHelper,
                        expandableListViewModelState = expandableListViewModelState,
                        bottomSheetNavigator = bottomSheetNavigator,
                        onNavigate = onNavigate,
                        isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
                        onNavigateForResult = onNavigateForResult
                    )
                }
            }
        )
    }

    /**
     * The parameters carry the same values as the class properties of the same names, which they
     * shadow inside this function.
     */
    private fun RouteBuilder.addExpandableListScene(
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        expandableListViewModelState: MutableState<ExpandableListViewModel?>,
        bottomSheetNavigator: Navigator,
        onNavigate: (String) -> Unit,
        isHierarchyGisFeatureFlow: Boolean,
        onNavigateForResult: suspend (target: String) -> Any?,
    ) {
        // This route string must stay identical to `sheetNavHost`, or the start route built in
        // `invoke` would match no scene. Passing the RouteBuilder as `scope` hands the builder to
        // the scene content.
        scene(
            route = "/expandableList/{drillDownLevelId}",
            content = ExpandableListSceneContent(
                identifyFeaturesHelper = identifyFeaturesHelper,
                expandableListViewModelState = expandableListViewModelState,
                bottomSheetNavigator = bottomSheetNavigator,
                onNavigate = onNavigate,
                isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
                onNavigateForResult = onNavigateForResult,
                scope = this,
            ),
        )
    }
}
