package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents

/**
 * The composable takes eight parameters, which the long-parameter-list check would otherwise flag.
 */
@Suppress("LongParameterList")
object DomainItemListView {

    @Composable
    fun DomainItemListComposable(
        state: DomainItemListViewState,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (id: Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (domainEntityId: String) -> QuickActionConfig,
        isBottomSheet: Boolean
    ) {
        val domainItemDisplayItems: List<DomainItemListDisplayItem> = state.domainItemList

        val isLoading = state.isLoadingDomainItems

        // A non-empty list is always drawn, even while isLoadingDomainItems is true, so a reload
        // keeps the current items on screen instead of swapping them for the shimmer.
        if (domainItemDisplayItems.isNotEmpty()) {
            DomainItemList(
                domainItemDisplayItems = domainItemDisplayItems,
                state = state,
                onDomainItemSelected = onDomainItemSelected,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                lazyGridState = domainItemLazyGridState,
                onRaiseEvents = onRaiseEvents,
                getQuickActionConfig = getQuickActionConfig
            )
        } else {
            if (isLoading) {
                ShimmerLoadingList()
            } else {
                val shouldShowState =
                    state.emptyListPlaceholder.shouldShowPlaceHolder

                // When the list is empty and not loading, nothing is drawn unless the placeholder
                // flag is set.
                if (shouldShowState) {
                    val placeHolderText = state.emptyListPlaceholder.placeHolderText
                    EmptyPlaceHolder(
                        placeHolderText = placeHolderText,
                        isBottomSheet = isBottomSheet,
                    )
                }
            }
        }
    }
}
