/*
 * Renders the activity view for one back stack entry of the module screen and wires it to the
 * module and map view models. Each call collects three view-model flows as Compose state and
 * stores the currently selected top bar tab in a shared reference. It then passes state and
 * callbacks to ActivityView.ActivityViewComposable, where user actions become ModuleViewEvents
 * raised on the module view model. Routes matching the drill-down pattern go to the asset list
 * navigator, and all other routes go to onNavigate.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator

internal class ModuleViewBackStackEntryContent(
	private val moduleViewModel: ModuleViewModel,
	private val mapViewModel: MapViewModel,
	private val selectedTopBarTab: Ref.ObjectRef<DisplayGroupsDisplayItem?>,
	private val domainItemLazyGridState: LazyGridState,
	private val onNavigateForResult: suspend (String) -> Any?,
	private val assetItemListViewNavigator: Navigator,
	private val onNavigate: (String) -> Unit,
	private val topAppBarUiState: State<TopAppBarState>
) {
	/**
	 * The delegated states below are read during composition, so a change in any collected flow
	 * recomposes this call and feeds fresh values to the activity view.
	 */
	@Composable
	operator fun invoke(it: BackStackEntry) {
		val _domainItemListViewState by moduleViewModel.listUiState
			.collectAsState()
		val _isDomainItemActionButtonEnabled by mapViewModel.canCreateDomainItemFromGIS
			.collectAsState()

		// Reassigned on every recomposition, so the shared reference follows the latest tab
		// selection. It becomes null when the tab list is empty or no tab is selected.
		this@ModuleViewBackStackEntryContent.selectedTopBarTab.element =
			topAppBarUiState.value.tabs.firstOrNull { tab -> tab.isSelected }

		val _assetItemListUiState by moduleViewModel.assetListUiState
			.collectAsState()

		// When the top bar reports no selected tab, the activity view falls back to the ACTIVITIES
		// tab id.
		ActivityView.ActivityViewComposable(
			moduleViewModel = moduleViewModel,
			domainItemListViewState = _domainItemListViewState,
			raiseEvent = { evt ->
				moduleViewModel.raiseEvent(evt)
			},
			getQuickActionConfig = { actionId ->
				moduleViewModel.getQuickActionConfig(actionId)
			},
			assetItemListViewState = _assetItemListUiState,
			identifyFeaturesHelper = moduleViewModel.identifyFeaturesHelper,
			selectedTab = topAppBarUiState.value.selectedTab
				?: TobBarTab.ACTIVITIES.id,
			isDomainItemActionButtonEnabled = _isDomainItemActionButtonEnabled,
			onItemClicked = { item ->
				moduleViewModel.raiseEvent(
					ModuleViewEvents.DomainItemListSelectEvent(
						domainItemId = item.domainItemId
					)
				)
			},
			onSeeOnMapClicked = { itemId ->
				moduleViewModel.raiseEvent(
					ModuleViewEvents.ViewOnMapEvent(itemId)
				)
			},
			onSeeIn3DClicked = {
				moduleViewModel.raiseEvent(
					ModuleViewEvents.View3dModelsEvent()
				)
			},
			lazyGridState = domainItemLazyGridState,
			onNavigateForResult = onNavigateForResult,
			onNavigateTo = { route ->
				// Drill-down routes stay inside the asset list navigator; others go to the outer navigation
				if ("/expandableList/{drillDownLevelId}".matchesRouteIgnoringQuery(route)) {
					// The route is stored in the view model first, so it reflects the drill-down
					// route that the following call pushes onto the inner navigator.
					moduleViewModel.expandableViewCurrentRoute.value = route
					assetItemListViewNavigator.navigate(route = route)
				} else {
					// Any non-drill-down route leaves the asset list navigator untouched.
					onNavigate(route)
				}
			},
			viewNavigator = assetItemListViewNavigator
		)

	}

}
