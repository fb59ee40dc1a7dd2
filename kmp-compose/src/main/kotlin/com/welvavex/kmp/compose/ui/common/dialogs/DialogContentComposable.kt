/*
 * Renders the body of a dialog from a DialogState as plain text, a searchable list with optional
 * back navigation, a searchable flat list, or a single-choice radio list. The searchable variants
 * keep a remembered snapshot list of visible items. The search field callback rebuilds that list
 * from the full listContent on every change, matching item names without regard to case, and
 * ListView shows either those rows or a no-items message. Row clicks go back to the caller through
 * onItemSelected together with the dialog's extraArgs. The back row instead reports a copy of the
 * state marked ON_BACK through onActionClicked.
 */
package com.welvavex.kmp.compose.ui.common.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Stateless holder for the dialog body composables; any state lives in remember calls inside each
 * function, so every call site gets its own.
 */
object DialogContentComposable {
    @Composable
    fun TextContentComposable(dialogState: DialogState) {
        // A null textContent still renders the box and its padding, just with empty text.
        val bodyText = dialogState.textContent ?: ""
        // IntrinsicSize.Max makes the box as tall as its content's maximum intrinsic height, so
        // the centered text sets the box height.
        Box(
            modifier =
                Modifier
                    .height(IntrinsicSize.Max)
                    .padding(vertical = 20.dp),
        ) {
            Text(
                bodyText,
                modifier =
                    Modifier
                        .padding(vertical = 10.dp)
                        .align(Alignment.Center),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                style = ModusTheme.typography.body,
            )
        }
    }

    @Composable
    fun ListContentWithDrillDownComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, Map<ExtraArgKey, Any?>) -> Unit)?,
        onActionClicked: (DialogState) -> Unit,
    ) {
        // A null listContent is treated as an empty list, which makes ListView show the no-items
        // message.
        val originalList = dialogState.listContent ?: emptyList<DialogListContentItem>()
        // Keyed on originalList by equality, so a different listContent, such as the next level
        // after drilling down, starts with a fresh filter list.
        val filterList = remember(originalList) { mutableStateListOf<DialogListContentItem>() }
        // Also keyed on the list, so a typed query is cleared whenever the list content changes.
        var searchText by remember(originalList) { mutableStateOf("") }

        // Initialize with the given data
        if (filterList.isEmpty() && searchText.isBlank()) {
            // This runs during composition, not in an effect. filterList is remembered per list
            // content, so after the first fill it is kept across recompositions until listContent
            // changes. It is refilled from originalList
            // only when it is empty and no query is typed. A query that matches nothing leaves it
            // empty without refilling it.
            filterList.addAll(originalList.toMutableStateList())
        }
        Column {
            Box(
                modifier =
                    Modifier
                        .padding(vertical = 10.dp),
            ) {
                // The field shows searchText, so the callback must write it back or typing would
                // not appear.
                SearchField(
                    modifier = Modifier.fillMaxWidth().kmpTestTag("searchField"),
                    searchHint = text(SharedRes.strings.search),
                    searchText = searchText,
                    backgroundColor = ModusTheme.colors.onTertiary,
                    onSearchTextChange = { newText ->
                        searchText = newText
                        if (searchText
                                .lowercase()
                                .trim()
                                .isBlank()
                        ) {
                            // A query of only whitespace counts as blank and restores the full
                            // list.
                            filterList.clear()
                            filterList.addAll(originalList)
                        } else {
                            // in case data has been already filtered, filter new query from unfiltered data
                            filterList.clear()
                            // Filtering always starts from originalList, so deleting characters
                            // widens the results again. Example: query "  Ab " becomes "ab"; names
                            // "abc" and "XAB" match, and a null name becomes "" and does not.
                            filterList.addAll(
                                originalList.filter { displayItems ->
                                    displayItems.itemName.orEmpty()
                                        .lowercase()
                                        .trim()
                                        .contains(searchText.trim().lowercase())
                                },
                            )
                        }
                    },
                )
            }
            // A null or empty title hides both the back row and its divider.
            val backButtonLabel = dialogState.dialogBackButtonTitle ?: ""
            if (backButtonLabel.isNotEmpty()) {
                BackNavigationView(backButtonLabel) {
                    // This composable does not navigate itself; it hands a copy of the state with
                    // performedAction ON_BACK to the caller, which decides what to show next.
                    onActionClicked(dialogState.copy(performedAction = DialogAction.ON_BACK))
                }
                DividerLine()
            }
            Box {
                // When onItemSelected is null, row clicks do nothing; extraArgs are passed along
                // with the clicked item as given.
                ListView(filterList) { onItemSelected?.invoke(it, dialogState.extraArgs) }
            }
        }
    }

    @Composable
    fun ListContentComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, Map<ExtraArgKey, Any?>) -> Unit)?,
    ) {
        val originalList = dialogState.listContent ?: emptyList<DialogListContentItem>()
        // Unlike the drill-down variant, these remember calls have no key, so the filter list and
        // query survive a change of listContent at this call site.
        val filterList = remember { mutableStateListOf<DialogListContentItem>() }
        var searchText by remember { mutableStateOf("") }

        // Initialize with the given data
        if (filterList.isEmpty() && searchText.isBlank()) {
            // As in the drill-down variant, the list is filled during composition only while it is
            // empty and no query is typed.
            filterList.addAll(originalList.toMutableStateList())
        }
        Column {
            Box(
                modifier =
                    Modifier
                        .padding(vertical = 10.dp),
            ) {
                SearchField(
                    modifier = Modifier.fillMaxWidth().kmpTestTag("searchField"),
                    searchHint = text(SharedRes.strings.search),
                    searchText = searchText,
                    backgroundColor = ModusTheme.colors.onTertiary,
                    onSearchTextChange = {
                        searchText = it
                        if (searchText.lowercase().trim().isBlank()) {
                            // Blank or whitespace-only queries show every item again.
                            filterList.clear()
                            filterList.addAll(originalList)
                        } else {
                            // Clearing first and filtering the full list keeps successive queries
                            // independent of earlier results.
                            filterList.clear()
                            filterList.addAll(
                                originalList.filter { displayItems ->
                                    displayItems.itemName.orEmpty()
                                        .lowercase()
                                        .trim()
                                        .contains(searchText.trim().lowercase())
                                },
                            )
                        }
                    },
                )
            }

            Box {
                ListView(filterList) { onItemSelected?.invoke(it, dialogState.extraArgs) }
            }
        }
    }

    @Composable
    fun ListContentWithSelectableComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, Map<ExtraArgKey, Any?>) -> Unit)?,
    ) {
        val originalList = dialogState.listContent ?: emptyList<DialogListContentItem>()
        // The initial selection is the first item flagged isItemSelected, or null when none is
        // flagged, in which case no radio starts checked.
        val selectedListItem = originalList.firstOrNull { it.isItemSelected }
        // Remembered without a key, so later changes to the flags in listContent do not move the
        // selection; only clicks do.
        val (selectedItem, setSelectedItem) = remember { mutableStateOf(selectedListItem) }
        LazyColumn(modifier = Modifier.padding(vertical = 20.dp).kmpTestTag("DialogListViewWithSelectableItems")) {
            // This variant has no search field and always shows every item.
            items(originalList) { item ->
                ListItemRadioGroupText(item, selectedItem) {
                    // The local selection is updated before notifying the caller, so the radio
                    // moves at once whatever the callback does.
                    setSelectedItem(it)
                    onItemSelected?.invoke(it, dialogState.extraArgs)
                }
            }
        }
    }

    @Composable
    private fun ListView(
        listItems: List<DialogListContentItem>,
        onListItemClicked: (DialogListContentItem) -> Unit,
    ) {
        // The empty branch covers both a dialog with no items and a query that matches nothing.
        if (listItems.isNotEmpty()) {
            // The scroll state lives only while this branch is composed, so going through an empty
            // result and back starts the list at the top again.
            val listState = rememberLazyListState()
            LazyListScrollable(
                modifier = Modifier.fillMaxSize().kmpTestTag("DialogListView"),
                state = listState,
                contentPadding = PaddingValues(end = 8.dp),
            ) {
                items(listItems) { item ->
                    ListItemText(item, onListItemClicked)
                }
            }
        } else {
            NoSearchResults()
        }
    }

    @Composable
    internal fun ListItemText(
        listItem: DialogListContentItem,
        onListItemClicked: (DialogListContentItem) -> Unit,
    ) {
        Row(
            modifier =
                Modifier.fillMaxWidth().clickable {
                    // A click is ignored only for a drill-down row without children. For example,
                    // arrow shown with childCounts 0 is ignored, arrow shown with childCounts 3 is
                    // forwarded, and no arrow is forwarded whatever the count.
                    if (!listItem.showDrillDownArrow || listItem.childCounts > 0) {
                        onListItemClicked(listItem)
                    }
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Same condition as the click guard, used to fade the name to 50% and the arrow to 40%
            // alpha.
            val disableTheView = listItem.showDrillDownArrow && listItem.childCounts <= 0
            Text(
                listItem.itemName.orEmpty(),
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 10.dp),
                color = ModusTheme.colors.onSurface.copy(alpha = if (disableTheView) 0.5f else 1f),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = ModusTheme.typography.body1,
            )
            // Only rows flagged for drill-down get the trailing arrow; the other rows keep the
            // name alone, with SpaceBetween pushing any arrow to the far edge.
            if (listItem.showDrillDownArrow) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "",
                    tint = ModusTheme.colors.secondary.copy(alpha = if (disableTheView) 0.4f else 1f),
                )
            }
        }
    }

    @Composable
    internal fun ListItemRadioGroupText(
        listItem: DialogListContentItem,
        selectedItem: DialogListContentItem?,
        onListItemClicked: (DialogListContentItem) -> Unit = {},
    ) {
        // Selection is decided by equality with selectedItem, not by the item's own isItemSelected
        // flag.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = listItem == selectedItem,
                        onClick = {
                            onListItemClicked(listItem)
                        },
                    ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The radio and the whole row call the same callback, so tapping either one selects
            // the item.
            RadioButton(
                selected = listItem == selectedItem,
                onClick = {
                    onListItemClicked(listItem)
                },
            )

            // Names longer than two lines are cut off with an ellipsis.
            Text(
                listItem.itemName.orEmpty(),
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 10.dp),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = ModusTheme.typography.body1,
            )
        }
    }

    @Composable
    private fun NoSearchResults() {
        // Filling the available space lets the message sit in the center of the area where the
        // list would be.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text(SharedRes.strings.no_items),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body2,
            )
        }
    }

    @Composable
    private fun BackNavigationView(
        backButtonLabel: String,
        onBackClicked: () -> Unit,
    ) {
        // The outer box spans the full width, but only the inner row is clickable, so taps beside
        // the icon and label do nothing.
        Box(modifier = Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 6.dp)) {
            Row(
                modifier = Modifier.padding(bottom = 6.dp).clickable { onBackClicked() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "",
                    tint = ModusTheme.colors.primary,
                )
                // This Text comes from the Material library rather than Material3, and its color
                // is set through the copied button2 style.
                androidx.compose.material.Text(
                    backButtonLabel,
                    modifier = Modifier.padding(start = 5.dp, end = 10.dp),
                    style = ModusTheme.typography.button2.copy(color = ModusTheme.colors.primary),
                )
            }
        }
    }
}
