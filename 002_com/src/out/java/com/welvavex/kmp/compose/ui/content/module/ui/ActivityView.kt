/*
 * Renders the activity screen as one row holding either a domain-item list or an asset-item list,
 * chosen by the selected top-bar tab id. ActivityViewComposable derives a size modifier from the
 * device type and passes it, with the matching state and callbacks, to one of two RowScope
 * helpers. Each helper wraps its list in a top-start Box and gives it remembered wrapper lambdas,
 * which are rebuilt only when the callback they wrap changes. Both helpers pass false for
 * quick-action buttons.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

import moe.tlaster.precompose.navigation.Navigator

object ActivityView {
    const val route = "/activity-view"

    @Composable
    fun ActivityViewComposable(
        moduleViewModel: ModuleViewModel,
        state: DomainItemListViewState,
        assetItemListViewState: AssetItemListViewState,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onNavigateForResult: suspend (route: String) -> Any?,
        onNavigate: (route: String) -> Unit,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (synClassificationId: String) -> QuickActionConfig,
        showActionButtons: Boolean,
        selectedTopBarId: String,
        assetItemListViewNavigator: Navigator
    ) {
        // Phones get a modifier that fills all available space. Any other device type gets a
        // full-height column 350 dp wide. The same modifier is used by whichever list is shown.
        val deviceType = deviceType()
        val isCompactScreen = deviceType == DeviceType.PHONE
        val mapViewModifier = if (isCompactScreen) Modifier.fillMaxSize() else Modifier
            .fillMaxHeight()
            .width(350.dp)

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Only an id equal to TobBarTab.ACTIVITIES.id shows the domain list. Any other value,
            // including an unknown or empty id, falls through to the asset list. Because of this,
            // moduleViewModel, identifyFeaturesHelper and the navigator are used only in the else
            // branch.
            if (selectedTopBarId == TobBarTab.ACTIVITIES.id) {
                ShowDomainItemListView(
                    mapViewModifier,
                    state,
                    onDomainItemSelected,
                    onViewOnMap,
                    onView3dModels,
                    domainItemLazyGridState,
                    onRaiseEvents,
                    getQuickActionConfig
                )
            } else {
                ShowAssetItemListView(
                    mapViewModifier,
                    moduleViewModel,
                    assetItemListViewState,
                    identifyFeaturesHelper,
                    assetItemListViewNavigator,
                    onNavigate,
                    onNavigateForResult,
                    showActionButtons
                )
            }
        }
    }

    /**
     * This is a RowScope extension, so it can only be called inside a Row, such as the one
     * ActivityViewComposable provides. The caller's modifier sets the size of the Box.
     */
    @Composable
    fun RowScope.ShowDomainItemListView(
        modifier: Modifier,
        state: DomainItemListViewState,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (synClassificationId: String) -> QuickActionConfig
    ) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The wrapper is keyed on onRaiseEvents, so it keeps the same instance across
            // recompositions while the same callback is passed. It forwards each event unchanged.
            val domainItemListEvents = remember(onRaiseEvents) {
                { event: ModuleViewEvents -> onRaiseEvents(event) }
            }

            // The same keyed remember is applied to the config lookup: the classification id is
            // passed straight through and the QuickActionConfig is returned as is.
            val quickActionConfig = remember(getQuickActionConfig) {
                { classificationId: String ->
                    getQuickActionConfig(classificationId)
                }
            }
            // showQuickActionButtons is fixed to false here. The showActionButtons flag never
            // reaches this branch.
            DomainItemListView.DomainItemListComposable(
                state = state,
                onDomainItemSelected = onDomainItemSelected,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                domainItemLazyGridState = domainItemLazyGridState,
                onRaiseEvents = domainItemListEvents,
                getQuickActionConfig = quickActionConfig,
                showQuickActionButtons = false
            )
        }
    }

    /**
     * This RowScope helper mirrors ShowDomainItemListView for assets. It also reads the view
     * model's search text so the list receives the current query.
     */
    @Composable
    fun RowScope.ShowAssetItemListView(
        modifier: Modifier,
        moduleViewModel: ModuleViewModel,
        state: AssetItemListViewState,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        navigator: Navigator,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        showActionButtons: Boolean
    ) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // collectAsState subscribes to the searchText flow. Each emitted value recomposes this
            // Box and passes the latest text down to the list.
            val searchText by moduleViewModel.searchText.collectAsState()

            // Making the helper the receiver lets this.drillDownNavTitles read the helper's
            // property. The helper is also passed explicitly as an argument.
            with(identifyFeaturesHelper) {
                // The explicit suspend function type on remember is what makes the lambda literal
                // a suspend lambda, since it calls the suspending onNavigateForResult. It is keyed
                // on that callback, like the wrappers in the domain branch.
                AssetItemListView.AssetItemListComposable(
                    moduleViewModel = moduleViewModel,
                    state = state,
                    identifyFeaturesHelper = identifyFeaturesHelper,
                    navigator = navigator,
                    onNavigate = onNavigate,
                    drillDownNavTitles = this.drillDownNavTitles,
                    onNavigateForResult = remember<suspend (String) -> Any?>(onNavigateForResult) {
                        { route -> onNavigateForResult(route) }
                    },
                    showActionButtons = showActionButtons,
                    searchText = searchText,
                    showQuickActionButtons = false
                )
            }
        }
    }
}
