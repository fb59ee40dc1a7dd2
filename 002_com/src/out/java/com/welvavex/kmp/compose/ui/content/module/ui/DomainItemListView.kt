/*
 * Picks one body for a list of domain items from the view state: the item list, a shimmer loading
 * list, or an empty-list placeholder. Items take priority over the loading flag. The callbacks and
 * grid state are passed through unchanged to the list composable.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents

object DomainItemListView {

    @Composable
    fun DomainItemListComposable(
        state: DomainItemListViewState,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: ((Long) -> Unit),
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onRaiseEvents: (event: ModuleViewEvents) -> Unit,
        getQuickActionConfig: (entityName: String?) -> QuickActionConfig?,
        isBottomSheet: Boolean

    ) {
        val domainItemDisplayItems = state.domainItemList
        val isLoading = state.isLoadingDomainItems

        // If items exist, the list is shown even while isLoadingDomainItems is true, so a reload
        // keeps the current rows on screen instead of the shimmer.
        if (domainItemDisplayItems.isNotEmpty()) {
            DomainItemList(
                domainItemDisplayItems,
                state,
                onDomainItemSelected,
                onViewOnMap,
                onView3dModels,
                domainItemLazyGridState,
                onRaiseEvents,
                getQuickActionConfig
            )
        } else if (isLoading) {
            ShimmerLoadingList()
        } else if (state.emptyListPlaceholder.shouldShowPlaceHolder) {
            val placeHolder = state.emptyListPlaceholder.placeHolderText
            // If there are no items, no loading and no placeholder flag, nothing is drawn at all.
            // isBottomSheet only reaches this placeholder branch.
            EmptyPlaceHolder(placeHolder,isBottomSheet)
        }
    }

}
