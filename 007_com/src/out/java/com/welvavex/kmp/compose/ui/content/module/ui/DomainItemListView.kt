/*
 * Chooses what the domain item list area shows from its view state: the list when items exist, a
 * shimmer placeholder while loading, or an empty-state message. The checks run in that order, so
 * existing items are shown even while a load is still running.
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
        onViewOnMap: (Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (String) -> QuickActionConfig,
        isBottomSheet: Boolean
    ) {

        val domainItemDisplayItems = state.domainItemList
        val isLoading = state.isLoadingDomainItems

        // For example, three items with isLoading true still show the list, while zero items, no
        // loading and no placeholder flag show nothing at all.
        if (domainItemDisplayItems.isNotEmpty()) {
            DomainItemList(
                items = domainItemDisplayItems,
                domainItemViewState = state,
                onDomainItemSelected = onDomainItemSelected,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                domainItemLazyGridState = domainItemLazyGridState,
                onRaiseEvents = onRaiseEvents,
                getQuickActionConfig = getQuickActionConfig
            )
        } else if (isLoading) {
            ShimmerLoadingList()
        } else if (state.emptyListPlaceholder.shouldShowPlaceHolder) {
            // isBottomSheet is passed only to the empty placeholder, not to the list or the
            // shimmer.
            EmptyPlaceHolder(state.emptyListPlaceholder.placeHolderText, isBottomSheet)
        }
    }
}
