/*
 * Renders a searchable, sortable list of form items, with a header holding a search field, a scan
 * button, an item count, an optional map link and an optional sort dropdown, plus a per-item
 * action icon or popup menu. FormListContent owns the working SnapshotStateList that FormList and
 * FormListHeader display. The helpers at the bottom change that list in place: formListSortList
 * sorts it, onSearchTextChanged refills it from the original items by lowercase substring match
 * and then re-sorts, and updateFilteredList writes back the same elements after a locate or
 * delete. A sort pick is stored as a title in remembered state, and the next composition maps it
 * back to a SortOption and reports it once. While showProgressBar is true, an overlay covers the
 * content and takes its clicks.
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
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupDisplayItem
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupMenu
import com.welvavex.kmp.compose.ui.content.dropdownpopup.dropDownFieldSize
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import java.util.ArrayList

/**
 * Entry composable for the list screen. searchTextFieldValue holds the live text that filtering
 * reads, while searchText only decides whether the effect filters at all. With an empty
 * originalFormItems, only NoSearchResults is shown, with no search field or sort bar.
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
    selectedSortOption: FormListSorting.SortOption,
    onLocateForm: (FormListDisplayItem) -> Unit,
    onDeleteForm: (FormListDisplayItem) -> Unit,
    onFormItemClicked: (FormListDisplayItem) -> Unit,
    onViewAllOnMap: () -> Unit,
    onSortOptionSelected: (FormListSorting.SortOption) -> Unit,
    onDistanceSortUnavailable: () -> Unit
) {
    // While refreshListItems is true, a new list is built from originalFormItems whenever that
    // list changes, so sorting and filtering below start from the full set. Otherwise the
    // caller's list is sorted and filtered in place, and the changes persist across compositions.
    val filteredFormItemList = if (refreshListItems) {
        // remember compares its key with equals, so a new originalFormItems with the same contents
        // keeps the earlier copy and any sorting or filtering already applied to it.
        remember(originalFormItems) { originalFormItems.toMutableStateList() }
    } else {
        // This is the caller's own state list, so every sort, clear and addAll below changes the
        // caller's state directly.
        filteredFormItemListValue
    }

    // Rebuilt on every composition, but only the first result seeds the remembered state below.
    val sortDropDownDisplayItems =
        FormListSorting().getSortDropDownDisplayItems(selectedSortOption)

    // Created once for as long as this composable stays in composition. Later selections change
    // isItemSelected on these same elements instead of replacing the list.
    val sortDropDownMenuItems = remember {
        mutableStateOf<List<DropdownPopupDisplayItem>>(
            sortDropDownDisplayItems
        )
    }

    // Sorts in place whenever the option, search text or lists change, so the list shown always
    // follows selectedSortOption, even before any search.
    LaunchedEffect(selectedSortOption, searchText, filteredFormItemList, originalFormItems) {
        // Runs in a coroutine after composition and restarts whenever any key changes. Sorting
        // first keeps the displayed order correct even when no filter is applied.
        formListSortList(selectedSortOption, filteredFormItemList)

        // Filter items when search bar text is present
        if (searchText != null) {
            // For null or empty text nothing is filtered, so the list keeps whatever set the last
            // search left. Clearing the field through onSearchTextChange is the path that refills
            // the full list.
            if (searchText.isNotEmpty()) {
                // Reads the state's current value, not the searchText parameter. It is lowercased
                // and trimmed to match the comparison in onSearchTextChanged, so "  Pump " becomes
                // "pump".
                onSearchTextChanged(
                    selectedSortOption,
                    searchTextFieldValue.value.lowercase().trim(), filteredFormItemList, originalFormItems
                )
            }
        }
    }
    // Holds the title of the last picked sort item until onSortOptionSelected has reported it,
    // so the callback runs once per pick.
    var findSelectedSortOption = remember { mutableStateOf("") }
    // Runs during composition. Resetting the value to "" below triggers one more recomposition in
    // which this check fails, so onSortOptionSelected fires once per pick.
    if (findSelectedSortOption.value.isNotEmpty()) {
        // Matches on localized label text, so a title that equals no option's label.text() finds
        // nothing.
        val selectedSort = FormListSorting.SortOption.entries.find {
            it.label.text() == findSelectedSortOption.value
        }
        // A title with no matching option is reported as the default option rather than being
        // dropped.
        val sortOption = selectedSort ?: FormListSorting.SortOption.default
        onSortOptionSelected(sortOption)
        findSelectedSortOption.value = ""
    }
    // FORM LIST HEADER + HORIZONTAL BAR + ITEMS
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Resolved on every composition so they follow the current strings, and used as
            // remember keys so the callback below is rebuilt when they change.
            val distanceAscendingOptionLabel =
                FormListSorting.SortOption.DISTANCE_ASCENDING.label.text()
            val distanceDescendingOptionLabel =
                FormListSorting.SortOption.DISTANCE_DESCENDING.label.text()

            // The header lives inside this branch, so with no original items the search and sort
            // controls are hidden along with the list.
            if (originalFormItems.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White),
                ) {
                    // Inside this lambda, selectedSortOption is the clicked dropdown item, which
                    // shadows the outer SortOption parameter. The lambda is rebuilt only when
                    // distance availability, the two labels or the unavailability callback change.
                    val onSortItemSelectedCallback = remember(
                        isDistanceSortAvailable,
                        distanceAscendingOptionLabel,
                        distanceDescendingOptionLabel,
                        onDistanceSortUnavailable
                    ) {
                        { selectedSortOption: DropdownPopupDisplayItem ->
                            if (!isDistanceSortAvailable &&
                                (selectedSortOption.title == distanceAscendingOptionLabel ||
                                        selectedSortOption.title == distanceDescendingOptionLabel)
                            ) {
                                // A blocked distance pick leaves the selection flags and the
                                // pending title untouched, so onSortOptionSelected is not called.
                                onDistanceSortUnavailable()
                            } else {
                                // Clears every flag, then sets only the element equal to the
                                // clicked item. The comparison uses DropdownPopupDisplayItem
                                // equality.
                                sortDropDownMenuItems.value.forEach {
                                    it.isItemSelected = false
                                    if (it == selectedSortOption) {
                                        it.isItemSelected = true
                                    }
                                }
                                // This state write causes the recomposition in which the check
                                // above reports the pick.
                                findSelectedSortOption.value = selectedSortOption.title
                            }
                        }
                    }

                    // Locate and delete are wrapped so that after each callback the working list
                    // is rewritten via updateFilteredList, which makes every reader of the list
                    // recompose.
                    FormList(
                        onLocateForm = { item ->
                            onLocateForm(item)
                            updateFilteredList(filteredFormItemList)
                        },
                        onDeleteForm = { item ->
                            onDeleteForm(item)
                            updateFilteredList(filteredFormItemList)
                        },
                        onFormItemClicked = onFormItemClicked,
                        searchText = searchTextFieldValue,
                        listTitle = listTitle,
                        isViewAllOnMapVisible = isViewAllOnMapVisible,
                        isSortBarVisible = isSortBarVisible,
                        onSearchTextChange = {
                            searchTextFieldValue.value = it
                            onSearchTextChanged(
                                selectedSortOption,
                                searchTextFieldValue.value.lowercase().trim(),
                                filteredFormItemList,
                                originalFormItems
                            )
                        },
                        filteredFormItemList = filteredFormItemList,
                        onScannerClick = onScannerClick,
                        onViewAllOnMap = onViewAllOnMap,
                        sortDropDownMenuItems = sortDropDownMenuItems.value,
                        onSortOptionSelected = onSortItemSelectedCallback,
                        selectedSortOption = selectedSortOption
                    )
                }
            } else {
                // Shown when the unfiltered input is empty, which differs from a search that
                // matches nothing (see FormList).
                NoSearchResults()
            }
        }
        // Declared after the Column inside the Box, so it draws on top of the list and covers all
        // of it.
        if (showProgressBar) {
            // dummy interaction source to use in clickable extension function
            val dummyInteractionSource = remember { MutableInteractionSource() }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color(0xA6F1F1F6))
                    .clickable(
                        interactionSource = dummyInteractionSource,
                        indication = null,
                        onClick = {} // consumes clicks so the content below the overlay is not interactive
                    ),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Puts the header and the rows in one LazyColumn, so the search and sort controls scroll away with
 * the items.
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
    onSearchTextChange: ((String) -> Unit),
    filteredFormItemList: SnapshotStateList<FormListDisplayItem>,
    onScannerClick: () -> Unit,
    onViewAllOnMap: () -> Unit,
    sortDropDownMenuItems: List<DropdownPopupDisplayItem>,
    onSortOptionSelected: (DropdownPopupDisplayItem) -> Unit,
    selectedSortOption: FormListSorting.SortOption,
) {
    // wrap everything in one scrollable -only vertical column

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Only one item that has the header containing search and sort bar fields
        item {
            /*------ Search bar and sort bar above the list ---------------*/
            FormListHeader(
                searchText,
                listTitle,
                isViewAllOnMapVisible,
                isSortBarVisible,
                onSearchTextChange,
                filteredFormItemList,
                onScannerClick,
                onViewAllOnMap,
                sortDropDownMenuItems = sortDropDownMenuItems,
                onDropDownMenuItemClicked = onSortOptionSelected,
                selectedSortOption = selectedSortOption,
            )
        }
        // When a search matches nothing, the header stays above NoSearchResults and the count
        // reads "0 <listTitle>", so the user can still edit the search.
        if (filteredFormItemList.size > 0) {
            // Rows are keyed by position only. State remembered inside a cell, such as its menu's
            // expanded flag, therefore belongs to the index rather than to the form item, and
            // stays at that position after a re-sort or filter.
            items(filteredFormItemList.size) { index ->
                val formDisplayItem: FormListDisplayItem = filteredFormItemList[index]

                FormListItemCell(
                    formListDisplayItem = formDisplayItem,
                    onLocateForm = {
                        onLocateForm(formDisplayItem)
                    },
                    onDeleteForm = {
                        onDeleteForm(formDisplayItem)
                    },
                    onFormItemClicked = {
                        onFormItemClicked(formDisplayItem)
                    },
                )
            }
        } else {
            item { NoSearchResults() }
        }
    }
}

/**
 * Shows the search row, the count row and the optional sort bar. Reading searchText.value and
 * filteredFormItemList.size here makes the header recompose when either one changes.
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
    selectedSortOption: FormListSorting.SortOption,
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.background)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        /*------------------- Search bar + SCAN BUTTON-----------------*/

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                modifier = Modifier
                    .border(
                        BorderStroke(
                            1.dp,
                            ModusTheme.colors.outline
                        )
                    )
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Displays the shared state value. Typing goes to onSearchTextChange, which writes
                // that state in FormListContent and filters.
                SearchField(
                    placeholderText = SharedRes.strings.search.text(),
                    onValueChange = onSearchTextChange,
                    value = searchText.value
                )
            }

            ModusButton(
                text = SharedRes.strings.scan.text(),
                modifier = Modifier.padding(start = 16.dp),
                variant = ButtonStyle.OUTLINE_PRIMARY,
                icon = SharedRes.images.ic_barcode,
            ) {
                onScannerClick()
            }
        }
        /*----------- Item count + view all on map ---------------*/
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Plain concatenation of the filtered count and the title, so 3 items with listTitle
            // "Forms" gives "3 Forms".
            Text(
                text = filteredFormItemList.size.toString() + " " + listTitle,
                modifier = Modifier.padding(vertical = 12.dp),
                style = mediumTextStyle(
                    textColor = ModusTheme.colors.secondary
                ),
                textAlign = TextAlign.Start
            )
            // The TextButton shows the icon followed by the localized label, and only calls
            // onViewAllOnMap.
            if (isViewAllOnMapVisible) {
                TextButton(
                    onClick = {
                        onViewAllOnMap()
                    },
                    contentPadding = PaddingValues(vertical = 4.dp),
                ) {
                    Icon(
                        Icons.Default.AccountTree,
                        tint = ModusTheme.colors.primary,
                        contentDescription = ""
                    )
                    Text(
                        text = SharedRes.strings.view_all_on_map.text(),
                        style = mediumTextStyle(
                            fontWeight = FontWeight.Bold
                        ),
                        color = ModusTheme.colors.primary
                    )
                }
            }
        }

        if (isSortBarVisible) {
            // padding in one footer spot for showing space below sort dropdown and list
            Box(modifier = Modifier.padding(bottom = 10.dp), contentAlignment = Alignment.TopStart) {
                // The shown selection is built fresh from selectedSortOption on each composition,
                // not read from the remembered dropdown items.
                val sortLabel = selectedSortOption.label.text()
                // isDropdownOpen is always passed as false from here.
                FormListSortBar(
                    isDropdownOpen = false,
                    currentSelectedItem = DropdownPopupDisplayItem(sortLabel),
                    dropDownItems = sortDropDownMenuItems,
                    onDropDownMenuItemClicked = onDropDownMenuItemClicked
                )
            }
        }
    }
    // Sits outside the padded Column, so it spans the full width without the 16 dp horizontal
    // inset.
    Divider(color = ModusTheme.colors.background, thickness = 1.dp)
}

/**
 * One row with three text lines and a trailing action. expanded is local to the cell and controls
 * its popup menu.
 */
@Composable
private fun FormListItemCell(
    formListDisplayItem: FormListDisplayItem,
    onLocateForm: () -> Unit,
    onDeleteForm: () -> Unit,
    onFormItemClicked: () -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }

    // remember(onFormItemClicked) just returns the same lambda, so the row passes
    // onFormItemClicked straight to clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = remember(onFormItemClicked) { onFormItemClicked }),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = formListDisplayItem.line1,
                modifier = Modifier.padding(bottom = 5.dp),
                style = mediumTextStyle(
                    FontWeight.SemiBold,
                    textColor = ModusTheme.colors.onSurface
                ),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            Text(
                text = formListDisplayItem.line2,
                modifier = Modifier.padding(bottom = 2.dp),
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
        Box {

            // The click handler is rebuilt when the item or onLocateForm changes, so it always
            // tests the current item's flags.
            IconButton(
                onClick = remember(formListDisplayItem, onLocateForm) {
                    {
                        // Only when an item is both deletable and flagged to show the delete
                        // option does the click toggle the menu. Every other combination calls
                        // onLocateForm directly.
                        when {
                            formListDisplayItem.isDataDeletable &&
                                    formListDisplayItem.shouldShowDeleteMenuOption -> {
                                expanded = !expanded
                            }

                            else -> onLocateForm()
                        }
                    }
                }
            ) {
                // The icon choice matches the click behaviour: MoreVert appears exactly when both
                // flags are true, which is the case that opens the menu, and LocationOn appears in
                // the other three cases.
                when (formListDisplayItem.shouldShowDeleteMenuOption) {
                    false -> Icon(Icons.Outlined.LocationOn, "")
                    true -> Icon(
                        if (formListDisplayItem.isDataDeletable) {
                            Icons.Default.MoreVert
                        } else {
                            Icons.Outlined.LocationOn
                        },
                        ""
                    )
                }
            }
            // These resolved strings serve both as the menu titles and as the values matched in
            // the selection handler, so both always use the same text.
            val viewOnMapString = SharedRes.strings.view_on_map.text()
            val deleteString = SharedRes.strings.delete.text()
            val dropItems = listOf(
                DropdownPopupDisplayItem(viewOnMapString),
                DropdownPopupDisplayItem(deleteString)
            )
            val fieldSize = dropDownFieldSize

            // Always composed. Its visibility follows expanded, and selecting an entry closes it
            // before any action runs.
            DropdownPopupMenu(
                fieldSize = fieldSize,
                items = dropItems,
                expanded = expanded,
                onSelectionChanged = remember(
                    viewOnMapString,
                    onLocateForm,
                    deleteString,
                    onDeleteForm
                ) {
                    { selectedItem: DropdownPopupDisplayItem? ->
                        expanded = false
                        // A null selection or an unknown title only closes the menu. Matching
                        // checks viewOnMapString first.
                        when (selectedItem?.title) {
                            viewOnMapString -> onLocateForm()
                            deleteString -> onDeleteForm()
                        }
                    }
                }
            ) { }
        }
    }
}

/* LIST HELPER FUNCTIONS */
private fun formListSortList(
    selectedSortOption: FormListSorting.SortOption,
    list: SnapshotStateList<FormListDisplayItem>,
) {
    // A new FormListSorting is created per call to get the comparator. sortWith on a MutableList
    // is stable, so items that compare equal keep their current relative order.
    val comparator = FormListSorting().getSortComparator(selectedSortOption)
    list.sortWith(comparator)
}

/**
 * Writes the list back with the same elements in the same order. This records a change on the
 * SnapshotStateList so every composable reading it recomposes.
 */
private fun updateFilteredList(filteredFormItemList: SnapshotStateList<FormListDisplayItem>) {
    // The copy is required because clear() would otherwise empty the source before addAll reads
    // it.
    val tempList = ArrayList(filteredFormItemList)
    filteredFormItemList.clear()
    filteredFormItemList.addAll(tempList)
}

/**
 * Always rebuilds from formItems, never from the current filtered list, so both narrowing and
 * widening a search work. Callers pass text that is already lowercased and trimmed.
 */
private fun onSearchTextChanged(
    selectedSortOption: FormListSorting.SortOption,
    searchText: String,
    filteredFormItemList: SnapshotStateList<FormListDisplayItem>,
    formItems: List<FormListDisplayItem>,
) {
    // Because callers trim, whitespace-only input arrives as "" and restores the full list in the
    // selected order.
    if (searchText.isBlank()) {
        filteredFormItemList.clear()
        filteredFormItemList.addAll(formItems)
        formListSortList(selectedSortOption, filteredFormItemList)
    } else { // FILTER the original list and put it on the filtered list
        filteredFormItemList.clear()

        // Item lines are lowercased and trimmed before the substring test. For example, "pump"
        // matches line1 "Pump Station 4" and keeps the item, while "station4" matches nothing.
        val filteredList = formItems.filter {
            val line1 =
                it.line1.lowercase().trim().contains(searchText)
            val line2 = it.line2.lowercase().trim().contains(searchText)
            val line3 = it.line3.lowercase().trim().contains(searchText)
            line1 || line2 || line3
        }

        filteredFormItemList.addAll(filteredList)
        // Sorting after refilling keeps filtered results in the selected order, because filter
        // preserves the input order of formItems.
        formListSortList(selectedSortOption, filteredFormItemList)
    }
}
