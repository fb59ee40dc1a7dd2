package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo

private fun State<AssetItemListViewState>.extractAssetItemListState(): AssetItemListViewState =
    value

private fun State<SavedQueryAssetItemListViewState>.extractSavedQueryAssetItemListState(): SavedQueryAssetItemListViewState =
    value

private fun onDomainItemSelected(
    moduleViewModel: ModuleViewModel,
    it: DomainItemListDisplayItem
) {
    moduleViewModel.raiseEvent(
        ModuleViewEvents.DomainItemListSelectEvent(
            it.domainItemId
        )
    )
}

private fun onViewOnMap(
    moduleViewModel: ModuleViewModel,
    it: Long
) {
    moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(it, null, null))
}

private fun onShowBottomSheet(
    bottomSheetNavigator: Navigator,
    moduleViewModel: ModuleViewModel,
    it: BottomSheetContent
) {
    when (it) {
        is BottomSheetContent.IdentifyFeaturesContent -> {
            // Identify results pop the bottom sheet back stack to its first entry before opening
            // the expandable list, then still reach ShowBottomSheet below.
            bottomSheetNavigator.navigate(
                "/expandableList/{drillDownLevelId}",
                navOptions = NavOptions(
                    popUpTo = PopUpTo.First()
                )
            )
        }
        is BottomSheetContent.MapLegendBottomSheetContent -> {
            // The map legend is shown in the split content instead of the bottom sheet
            moduleViewModel.raiseEvent(
                ModuleViewEvents.SetModuleSplitContent(ModuleSplitContent.MapLegend)
            )
            // Returning here keeps the map legend out of the bottom sheet; every other content
            // type falls through to ShowBottomSheet below.
            return
        }
        else -> Unit
    }

    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(it))
}

private fun onExpandableListNavigate(
    moduleViewModel: ModuleViewModel,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    it: String
) {
    // Expandable list routes are handled by the asset item list navigator, all others are passed on
    if ("/expandableList/{drillDownLevelId}".matchesRouteIgnoringQuery(it)) {
        // The full route is stored, query included, even though the match above ignores the query.
        moduleViewModel.expandableViewCurrentRoute.value = it
        assetItemListViewNavigator.navigate(it)
    } else {
        // Any route that is not the expandable list goes to the caller's handler instead of this
        // navigator.
        onNavigate.invoke(it)
    }
}
