/*
 * Renders a searchable, sortable list of form items: a search field, a scan button, an item count,
 * a sort dropdown, and a locate/delete menu on each item, with an optional overlay that blocks
 * input while work is in progress. FormListContent drives the flow. On every composition it sorts
 * the working list in place, reapplies the current search when searchText is non-empty, and turns
 * a pending dropdown title into a SortOption for onSortOptionSelected. FormList then lays out a
 * header item and one FormListItemCell for each entry of that same working list, and
 * FormListHeader reads the list for its count. The helpers sortList, onSearchTextChanged and
 * updateFilteredList all write that single SnapshotStateList; sortList and onSearchTextChanged
 * skip the write when the contents already match.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.NoSearchResults
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.common.mediumTextStyle
import com.welvavex.kmp.compose.ui.common.smallTextStyle
import com.welvavex.kmp.compose.ui.common.typeviews.formlist.FormListSorting.SortOption
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupDisplayItem
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupMenu
import com.welvavex.kmp.compose.ui.content.dropdownpopup.dropDownFieldSize
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Displays a scrollable list of forms with various features:
 * - Forms list with sorting/filtering
 * - Search functionality
 * - Map view integration
 */
@Composable
fun FormListContent(
    originalFormItems: List<FormListDisplayItem>,
    filteredFormItemListValue: SnapshotStateList<FormListDisplayItem>,
    searchTextFieldValue: MutableState<String>,
    searchText: String? = "",
    onScannerClick: () -> Unit,
    listTitle: String,
    isViewAllOnMapVisible: Boolean,
    isSortBarVisible: Boolean,
    refreshListItems: Boolean,
    showProgressBar: Boolean,
    isDistanceSortAvailable: Boolean,
    selectedSortOption: SortOption,
    onLocateForm: (FormListDisplayItem) -> Unit,
    onDeleteForm: (FormListDisplayItem) -> Unit,
    onFormItemClicked: (FormListDisplayItem) -> Unit,
    onViewAllOnMap: () -> Unit,
    onSortOptionSelected: (SortOption) -> Unit,
    onDistanceSortUnavailable: () -> Unit,
    ) {

    // The working list is the caller's state list by default. Every sort, search and refresh below
    // writes into whichever list this variable points to, so the caller sees those changes unless
    // the refresh branch replaces it.
    var filteredFormItemList = filteredFormItemListValue

    // While refreshListItems is true, each composition builds a new state list from
    // originalFormItems. Sorting, searching and the item callbacks then act on that new list, not
    // on filteredFormItemListValue.
    if (refreshListItems) {
        filteredFormItemList =  originalFormItems.toMutableStateList()

    }

    // These dropdown items are built from the current selectedSortOption, but only the first
    // composition's result is kept. The remember below has no key, so later changes to
    // selectedSortOption do not rebuild the list. Instead, the selection callback flips
    // isItemSelected on the kept items.
    val sortOptionsDropdownItemsUnSelected = FormListSorting().getSortDropDownDisplayItems(selectedSortOption)
    val sortOptionsDropdownItems = remember {
        mutableStateOf(sortOptionsDropdownItemsUnSelected)
    }

    // This sorts in place when the list is out of the selected order. Every reader of the list
    // then sees the order of the selected option.
    sortList(selectedSortOption, filteredFormItemList)

    // Only the length of searchText is checked here, with null counting as 0. The query itself is
    // read from searchTextFieldValue, lowercased and trimmed. For example, "  Pump " becomes
    // "pump".
    if ((searchText?.length ?: 0) > 0) {
        val searchQuery = searchTextFieldValue.value.lowercase()
        onSearchTextChanged(
            selectedSortOption,
            searchQuery.trim(),
            filteredFormItemList,
            originalFormItems
        )
    }

    // This holds the title of the last accepted dropdown choice. It survives recomposition, and
    // it is cleared once onSortOptionSelected has reported it.
    var findSelectedSortOption by remember { mutableStateOf("") }

    // A non-empty title means the dropdown accepted a choice during the previous composition. The
    // title is mapped back to a SortOption by comparing it with each option's label text.
    if (findSelectedSortOption.isNotEmpty()) {
        var selectedSortOptionEnum: SortOption? =
            SortOption.entries.toTypedArray().firstOrNull { option ->
                option.label.text() == findSelectedSortOption
            }
        // A title that matches no label, for example one from another locale's strings, falls back
        // to the default sort option instead of failing.
        if (selectedSortOptionEnum == null) {
            selectedSortOptionEnum = SortOption.getDefault()
        }

        // The choice is reported from composition, and the title is then cleared. A later
        // recomposition therefore does not report the same choice again.
        onSortOptionSelected(selectedSortOptionEnum)
        findSelectedSortOption = ""
    }


    // The Box stacks the list column and the progress overlay, so the overlay can cover the whole
    // list when it is shown.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The distance options are recognised by their displayed label text, because the
            // dropdown callback only receives a DropdownPopupDisplayItem with a title.
            val distanceAscendingOptionLabel = SortOption.DISTANCE_ASCENDING.label.text()
            val distanceDescendingOptionLabel = SortOption.DISTANCE_DESCENDING.label.text()

            // The empty state depends on originalFormItems, not on the filtered list. A search
            // that matches nothing still shows the header, with a count of 0 and no rows.
            if (originalFormItems.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = Color.White),
                    contentAlignment = Alignment.TopStart
                ) {
                    // After onLocateForm or onDeleteForm returns, updateFilteredList rewrites the
                    // working list with the same items. Readers of the list are then recomposed
                    // and can show changed item fields. Search text changes reuse the same
                    // filtering as the composition-time search.
                    FormList(
                        onLocateForm = { layerDisplayItem ->
                            onLocateForm(layerDisplayItem)
                            updateFilteredList(filteredFormItemList)
                        },
                        onDeleteForm = { layerDisplayItem ->
                            onDeleteForm(layerDisplayItem)
                            updateFilteredList(filteredFormItemList)
                        },
                        onFormItemClicked = onFormItemClicked,
                        searchText = searchTextFieldValue,
                        listTitle = listTitle,
                        isViewAllOnMapVisible = isViewAllOnMapVisible,
                        isSortBarVisible = isSortBarVisible,
                        onSearchTextChange = { searchText ->
                            searchTextFieldValue.value = searchText
                            val searchQuery = searchTextFieldValue.value.lowercase()

                            onSearchTextChanged(
                                selectedSortOption,
                                searchQuery.trim(),
                                filteredFormItemList,
                                originalFormItems
                            )
                        },
                        filteredFormItemList = filteredFormItemList,
                        onScannerClick = onScannerClick,
                        onViewAllOnMap = onViewAllOnMap,
                        sortDropDownMenuItems = sortOptionsDropdownItems.value,
                        onSortOptionSelected = { sortOptionSelected ->
                            if (!isDistanceSortAvailable && (sortOptionSelected.title == distanceAscendingOptionLabel ||
                                        sortOptionSelected.title == distanceDescendingOptionLabel)
                            ) {
                                // A distance sort chosen while distance sorting is unavailable is
                                // only reported. The selection flags and the pending title stay
                                // unchanged.
                                onDistanceSortUnavailable()
                            } else {
                                // Exactly one kept dropdown item ends up marked as selected. The
                                // others are cleared first, and items are compared with ==.
                                sortOptionsDropdownItems.value.forEach { sortOption ->
                                    sortOption.isItemSelected = false

                                    if (sortOption == sortOptionSelected) {
                                        sortOption.isItemSelected =
                                            true
                                    }
                                }

                                // Setting this state triggers a recomposition, and that
                                // recomposition converts the title and calls onSortOptionSelected.
                                findSelectedSortOption = sortOptionSelected.title
                            }
                        },
                        selectedSortOption = selectedSortOption
                    )
                }
            } else {
                NoSearchResults()
            }
        }

        // The overlay fills the Box above the list. Its click handler does nothing and has no
        // indication, so taps are consumed and never reach the controls underneath.
        if (showProgressBar) {
            // The interaction source is remembered so the clickable keeps the same instance across
            // recompositions.
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color(0xA6F1F1F6))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {},
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator() }
        }
    }
}

/**
 * The header is the first lazy item, so it scrolls away with the rows instead of staying fixed.
 * Each row reads its item by index from the working list at the time it is composed.
 */
@Composable
private fun FormList(
    onLocateForm: (FormListDisplayItem) -> Unit,
    onDeleteForm: (FormListDisplayItem) -> Unit,
    onFormItemClicked: (FormListDisplayItem) -> Unit,
    searchText: MutableState<String>,
    listTitle: String,
    isViewAllOnMapVisible: Boolean,
    isSortBarVisible: Boolean,
    onSearchTextChange: (String) -> Unit,
    filteredFormItemList: SnapshotStateList<FormListDisplayItem>,
    onScannerClick: () -> Unit,
    onViewAllOnMap: () -> Unit,
    sortDropDownMenuItems: List<DropdownPopupDisplayItem>,
    onSortOptionSelected: (DropdownPopupDisplayItem) -> Unit,
    selectedSortOption: SortOption
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        item {
            FormListHeader(
                searchText = searchText,
                listTitle = listTitle,
                isViewAllOnMapVisible = isViewAllOnMapVisible,
                isSortBarVisible = isSortBarVisible,
                onSearchTextChange = onSearchTextChange,
                filteredFormItemList = filteredFormItemList,
                onScannerClick = onScannerClick,
                onViewAllOnMap = onViewAllOnMap,
                sortDropDownMenuItems = sortDropDownMenuItems,
                onDropDownMenuItemClicked = onSortOptionSelected,
                selectedSortOption = selectedSortOption
            )
        }

        // When the list is empty, a single empty item keeps the lazy column next to the header.
        // This happens, for example, after a search with no matches.
        if (filteredFormItemList.size > 0) {
            val formItemCount = filteredFormItemList.size
            // Each row binds its callbacks to the item it reads. Locate, delete and click
            // therefore always receive that row's FormListDisplayItem.
            items(formItemCount) { index ->
                val item = filteredFormItemList[index]
                FormListItemCell(
                    formListDisplayItem = item,
                    onLocateForm = { onLocateForm(item) },
                    onDeleteForm = { onDeleteForm(item) },
                    onFormItemClicked = { onFormItemClicked(item) }
                )
            }
        } else {
            item {
            }
        }
    }
}

/**
 * Shows the search row, the count line, an optional map button and an optional sort bar, followed
 * by a divider. The search field is fed from the shared searchText state, and every edit goes
 * through onSearchTextChange.
 */
@Composable
private fun FormListHeader(
    searchText: MutableState<String>,
    listTitle: String,
    isViewAllOnMapVisible: Boolean,
    isSortBarVisible: Boolean,
    onSearchTextChange: (String) -> Unit,
    filteredFormItemList: List<FormListDisplayItem>,
    onScannerClick: () -> Unit,
    onViewAllOnMap: () -> Unit,
    sortDropDownMenuItems: List<DropdownPopupDisplayItem>,
    onDropDownMenuItemClicked: (DropdownPopupDisplayItem) -> Unit,
    selectedSortOption: SortOption
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ModusTheme.colors.background)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically

        ) {
            // The weight lets the search field take all the width left over after the scan button
            // and its 16dp start padding.
            Box(
                modifier = Modifier
                    .border(BorderStroke(1.dp, ModusTheme.colors.outline))
                    .weight(1f)
            ) {
                SearchField(
                    searchText = searchText.value,
                    onSearchTextChange = onSearchTextChange,
                    searchHint = SharedRes.strings.search.text()
                )
            }

            ModusButton(
                text = SharedRes.strings.scan.text(),
                modifier = Modifier.padding(start = 16.dp),
                leadingIcon = SharedRes.images.ic_barcode,
                style = ButtonStyle.OUTLINE_PRIMARY,
                onClick = onScannerClick
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {

            Text(
                modifier = Modifier.padding(vertical = 12.dp),
                text =
                buildString {
                    // The count is the size of the filtered list, not the full list. For example,
                    // 3 matches with listTitle "Forms" displays "3 Forms".
                    append("${filteredFormItemList.size} $listTitle")
                },
                style = mediumTextStyle(
                    textColor = ModusTheme.colors.secondary
                ),
                textAlign = TextAlign.Start
            )

            if (isViewAllOnMapVisible) {
                // Tapping this button calls onViewAllOnMap, and it is only present when
                // isViewAllOnMapVisible is true.
                TextButton(
                    onClick = onViewAllOnMap,
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 4.dp)
                ) {
                }

            }

        }

        if (isSortBarVisible) {
            Box(
                modifier = Modifier.padding(bottom = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The bar label is derived from selectedSortOption rather than from the kept
                // dropdown items. It therefore follows the caller's current option even though the
                // item list itself is not rebuilt.
                FormListSortBar(
                    isReadOnly = false,
                    menuDisplayItem = DropdownPopupDisplayItem(selectedSortOption.label.text()),
                    dropdownPopupDisplayItems = sortDropDownMenuItems,
                    onDropDownMenuItemClicked = onDropDownMenuItemClicked
                )
            }
        }
    }
    // The divider is emitted after the Column, at the same level, using the background colour and
    // a 1dp thickness.
    Divider(
        color = ModusTheme.colors.background,
        thickness = 1.dp
    )
}

/**
 * Shows three text lines for one form and an icon button. Tapping the row calls onFormItemClicked.
 * The icon button either opens a view-on-map/delete menu or locates the form directly, depending
 * on two flags of the item.
 */
@Composable
fun FormListItemCell(
    formListDisplayItem: FormListDisplayItem,
    onLocateForm: () -> Unit,
    onDeleteForm: () -> Unit,
    onFormItemClicked: () -> Unit,
) {
    // Each cell keeps its own menu state, and the state starts closed in every new composition of
    // the cell.
    var expanded by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onFormItemClicked),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically

    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp, vertical = 16.dp)
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                modifier = Modifier.padding(bottom = 5.dp),
                text = formListDisplayItem.line1,
                style = mediumTextStyle(
                    fontWeight = FontWeight.SemiBold,
                    textColor = ModusTheme.colors.onSurface
                ),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            Text(
                modifier = Modifier.padding(bottom = 2.dp),
                text = formListDisplayItem.line2,
                style = smallTextStyle(
                    textColor = ModusTheme.colors.secondary
                ),
                textAlign = TextAlign.Start
            )

            Text(
                text = formListDisplayItem.line3,
                style = smallTextStyle(
                    textColor = ModusTheme.colors.secondary
                ),
                textAlign = TextAlign.Start
            )
        }

        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // The menu opens only when the item is both deletable and allowed to show the delete
            // option. In every other combination, the tap calls onLocateForm immediately.
            IconButton(onClick = {
                // if the form item is deletable then display the delete dropdown menu
                if (formListDisplayItem.isDataDeletable && formListDisplayItem.shouldShowDeleteMenuOption) {
                    expanded = !expanded
                } else
                // otherwise locate the form directly
                {
                    onLocateForm()
                }
            }) {
                // The icon follows the same two flags as the tap handler. MoreVert appears only
                // when both are true; in all other cases the location icon is shown.
                if (!formListDisplayItem.shouldShowDeleteMenuOption) {
                    Icon(Icons.Outlined.LocationOn, "")
                } else {
                    Icon(if (formListDisplayItem.isDataDeletable) Icons.Default.MoreVert else Icons.Outlined.LocationOn, "")
                }
            }

            // The labels are resolved once per composition. The dismiss handler then identifies
            // the chosen entry by comparing its title with these same strings.
            val viewOnMapLabel = SharedRes.strings.view_on_map.text()
            val deleteLabel = SharedRes.strings.delete.text()
            val items = listOf(
                DropdownPopupDisplayItem(viewOnMapLabel),
                DropdownPopupDisplayItem(deleteLabel)
            )

            // The menu closes on every dismiss. A null choice or an unknown title only closes it
            // and triggers no action.
            DropdownPopupMenu(
                rect = dropDownFieldSize,
                items = items,
                expanded = expanded,
                onDismiss = {
                    expanded = false
                    val value = it?.title

                    when (value) {
                        viewOnMapLabel -> {
                            onLocateForm()
                        }

                        deleteLabel -> {
                            onDeleteForm()
                        }
                    }
                }
            ) {}
        }
    }
}

/**
 * Sorts the list in place with the comparator for the given option. A sorted copy is built first.
 * For example, with a comparator that orders names ascending, [B, A] gives a copy of [A, B]; that
 * differs from the list, so sortWith runs. An already ordered list is left untouched.
 */
private fun sortList(
    selectedSortOption: SortOption,
    list: MutableList<FormListDisplayItem>
) {
    val sortOption = FormListSorting()
    val comparator = sortOption.getSortComparator(selectedSortOption)
    // Comparing against a sorted copy avoids writing to the state list when the order is already
    // correct. Each composition still pays for one copy and one sort.
    if (list.sortedWith(comparator) != list) {
        list.sortWith(comparator)
    }
}

/**
 * Clears the list and re-adds a copy of its items.
 */
private fun updateFilteredList(filteredFormItemList: MutableList<FormListDisplayItem>) {
    // The copy has to be taken before clear(), because clearing empties the same list that would
    // otherwise be re-added.
    val newList = ArrayList(filteredFormItemList)
    filteredFormItemList.clear()
    filteredFormItemList.addAll(newList)
}

/**
 * Rebuilds the filtered list from allItems. A blank query keeps every item. Otherwise an item is
 * kept when any of its three lines, lowercased and trimmed, contains the query. The query is
 * expected to be lowercased already, because only the item text is lowercased here. For example,
 * "pump" matches a line2 of "Water Pump 3", but "Pump" would not.
 */
private fun onSearchTextChanged(
    selectedSortOption: SortOption,
    query: String,
    filteredFormItemList: MutableList<FormListDisplayItem>,
    allItems: List<FormListDisplayItem>,
) {
    // Filtering always starts from allItems, not from the current filtered list. A shorter query
    // therefore brings back items that an earlier, longer query had removed.
    val matchingItems = if (query.isBlank()) {
        allItems
    } else {
        allItems.filter { item ->
            listOf(item.line1, item.line2, item.line3)
                .any { it.lowercase().trim().contains(query) }
        }
    }
    // Filtering keeps the order of allItems, so the result is sorted again. The list is written
    // only when its contents change, as this also runs during composition.
    val sortedItems = matchingItems.sortedWith(FormListSorting().getSortComparator(selectedSortOption))
    if (sortedItems != filteredFormItemList) {
        filteredFormItemList.clear()
        filteredFormItemList.addAll(sortedItems)
    }
}
