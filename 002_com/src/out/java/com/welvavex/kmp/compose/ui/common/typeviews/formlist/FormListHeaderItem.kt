/*
 * Wraps the list header's inputs in an object that is itself a composable LazyItemScope function,
 * so the header can be handed over wherever such item content is expected. Every value is fixed at
 * construction and passed on unchanged each time the object is invoked. The search text state,
 * filtered list and selected sort option that FormListHeader sees are therefore the ones captured
 * here.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupDisplayItem

internal class FormListHeaderItem(
    private val searchText: MutableState<String>,
    private val listTitle: String,
    private val isViewAllOnMapVisible: Boolean,
    private val isSortBarVisible: Boolean,
    private val onSearchTextChange : (String) -> Unit,
    private val filteredFormItemList : SnapshotStateList<FormListDisplayItem>,
    private val onScannerClick: () -> Unit,
    private val onViewAllOnMap: () -> Unit,
    private val sortDropDownMenuItems: List<DropdownPopupDisplayItem>,
    private val onSortOptionSelected: (DropdownPopupDisplayItem) -> Unit,
    private val selectedSortOption : FormListSorting.SortOption
) : @Composable LazyItemScope.() -> Unit {


    /**
     * Forwards each constructor value to FormListHeader under the same parameter name.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        return FormListHeader(
            searchText = searchText,
            listTitle = listTitle,
            isViewAllOnMapVisible = isViewAllOnMapVisible,
            isSortBarVisible = isSortBarVisible,
            onSearchTextChange = onSearchTextChange,
            filteredFormItemList = filteredFormItemList,
            onScannerClick = onScannerClick,
            onViewAllOnMap = onViewAllOnMap,
            sortDropDownMenuItems = sortDropDownMenuItems,
            onSortOptionSelected = onSortOptionSelected,
            selectedSortOption = selectedSortOption,
        )
    }

}
