/*
 * Renders the body of a dialog as plain text or as one of three list layouts, driven by a
 * DialogState. Two of the list variants keep a snapshot-state filtered copy of listContent and
 * rebuild it on each search edit. The drill-down variant can also show a back row that reports a
 * copy of the state with DialogAction.ON_BACK. The selectable variant shows radio buttons with a
 * single locally remembered selection. Every list variant passes the tapped item, together with
 * the state's extraArgs, to onItemSelected.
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

object DialogContentComposable {

    @Composable
    fun TextContentComposable(dialogState: DialogState) {
        // A null textContent renders as an empty Text rather than hiding the box, so the dialog
        // keeps its padding.
        val textContent = dialogState.textContent.orEmpty()
        Box(modifier = Modifier.height(IntrinsicSize.Max).padding(vertical = 20.dp)) {
            Text(
                text = textContent,
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .align(Alignment.Center),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                style = ModusTheme.typography.body
            )
        }
    }

    @Composable
    fun ListContentWithDrillDownComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, Map<ExtraArgKey, Any?>) -> Unit)?,
        onActionClicked: (selectedDialogState: DialogState) -> Unit
    ) {

        // A null listContent becomes an empty list, which ListView shows as the no-items message.
        val originalList = dialogState.listContent.orEmpty()

        // Remembered with originalList as key, so a new listContent starts a fresh list. It is
        // refilled from originalList only by the check below or by a search edit.
        val filterList = remember(originalList) {
            mutableStateListOf<DialogListContentItem>()
        }
        // The query is keyed on originalList too, so new list content also clears the search text
        // shown in the field.
        var searchText by remember(originalList) { mutableStateOf("") }

        // Show all items until the user starts searching
        if (filterList.isEmpty() && searchText.isBlank()) {
            // The blank-query condition matters: a search with no matches leaves filterList empty
            // while searchText is not blank, so the list is not refilled and ListView shows the
            // no-items message.
            filterList.addAll(originalList)
        }
        Column {
            Box(modifier = Modifier.padding(vertical = 10.dp)) {
                SearchField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .kmpTestTag("searchField"),
                    enabled = true,
                    label = text(SharedRes.strings.search),
                    value = searchText,
                    onValueChange = { value ->
                        searchText = value
                        if (searchText.lowercase().trim().isBlank()) {
                            // A query of only spaces counts as blank and restores the full list in
                            // its original order.
                            filterList.clear()
                            filterList.addAll(originalList)
                        } else {
                            filterList.clear()
                            // Matching is a case-insensitive substring test on trimmed text, for
                            // example query "Ab " becomes "ab" and keeps an item named "Cab",
                            // whose name becomes "cab".
                            filterList.addAll(originalList.filter { displayItems ->
                                displayItems.itemName.lowercase().trim()
                                    .contains(searchText.trim().lowercase())
                            })
                        }
                    },
                    textColor = ModusTheme.colors.onTertiary,
                    containerColor = ModusTheme.colors.onTertiary
                )
            }
            // A null or empty title hides both the back row and its divider.
            val backButtonLabel = dialogState.dialogBackButtonTitle.orEmpty()
            if (backButtonLabel.isNotEmpty()) {
                BackNavigationView(backButtonLabel) {
                    // Only dialogAction changes in the copy, so the handler receives the rest of
                    // the current state, including its list and extraArgs.
                    val actionType = dialogState.copy(dialogAction = DialogAction.ON_BACK)
                    onActionClicked(actionType)
                }
                DividerLine()
            }
            Box {
                // filterList is a snapshot state list, so each clear and addAll in the search
                // handler recomposes this list.
                ListView(filterList) { dialogItem ->
                    onItemSelected?.invoke(dialogItem, dialogState.extraArgs)
                }
            }
        }
    }

    @Composable
    fun ListContentComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, Map<ExtraArgKey, Any?>) -> Unit)?
    ) {
        val originalList = dialogState.listContent.orEmpty()

        // This is remembered without a key, so the filtered list and the query stay the same
        // across recompositions even when listContent changes. The list is only refilled from the
        // new content while it is empty and the query is blank.
        val filterList = remember {
            mutableStateListOf<DialogListContentItem>()
        }
        var searchText by remember { mutableStateOf("") }

        // Show all items until the user starts searching
        if (filterList.isEmpty() && searchText.isBlank()) {
            // This is the same refill rule as the drill-down variant: an empty result for a
            // non-blank query stays empty.
            filterList.addAll(originalList)
        }

        Column {
            Box(modifier = Modifier.padding(vertical = 10.dp)) {
                SearchField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .kmpTestTag("searchField"),
                    enabled = true,
                    label = text(SharedRes.strings.search),
                    value = searchText,
                    onValueChange = { value ->
                        searchText = value
                        if (searchText.lowercase().trim().isBlank()) {
                            filterList.clear()
                            filterList.addAll(originalList)
                        } else {
                            filterList.clear()
                            filterList.addAll(originalList.filter { displayItems ->
                                displayItems.itemName.lowercase().trim()
                                    .contains(searchText.trim().lowercase())
                            })
                        }
                    },
                    textColor = ModusTheme.colors.onTertiary,
                    containerColor = ModusTheme.colors.onTertiary
                )
            }
            Box(modifier = Modifier) {
                ListView(filterList) { dialogItem ->
                    onItemSelected?.invoke(
                        dialogItem,
                        dialogState.extraArgs
                    )
                }
            }
        }
    }

    @Composable
    fun ListContentWithSelectableComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, Map<ExtraArgKey, Any?>) -> Unit)?
    ) {
        val originalList = dialogState.listContent.orEmpty()
        // The initial selection is the first item flagged as selected. If no item is flagged it is
        // null and no radio button starts checked.
        val selectedListItem = originalList.firstOrNull { it.isItemSelected }
        // This is remembered without a key, so after the first composition the isItemSelected
        // flags are not read again and only clicks change the checked item.
        val (selectedItem, setSelectedItem) = remember { mutableStateOf(selectedListItem) }
        LazyColumn(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .kmpTestTag("DialogListViewWithSelectableItems")
        ) {
            // This variant has no search field and always lists every item of originalList.
            items(originalList.size) { index ->
                val listItem = originalList[index]
                // A click updates the local selection first, so the radio button moves even when
                // onItemSelected is null.
                ListItemRadioGroupText(
                    listItem = listItem,
                    selectedItem = selectedItem,
                    onListItemClicked = {
                        setSelectedItem(listItem)
                        onItemSelected?.invoke(
                            listItem,
                            dialogState.extraArgs
                        )
                    }
                )
            }
        }
    }

    @Composable
    private fun ListView(
        listItems: List<DialogListContentItem>,
        onListItemClicked: (DialogListContentItem) -> Unit
    ) {
        // An empty list here covers both missing content and a search with no matches, and both
        // show the same no-items message.
        if (listItems.isNotEmpty()) {
            LazyListScrollable(
                modifier = Modifier
                    .fillMaxSize()
                    .kmpTestTag("DialogListView"),
                state = rememberLazyListState(),
                contentPadding = PaddingValues(end = 8.dp)
            ) {
                items(listItems.size) { index ->
                    ListItemText(listItems[index]) { item ->
                        onListItemClicked(item)
                    }
                }
            }
        } else {
            NoSearchResults()
        }
    }

    @Composable
    internal fun ListItemText(
        listItem: DialogListContentItem,
        onListItemClicked: (DialogListContentItem) -> Unit
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // A drill-down item with no children ignores clicks. Items without the arrow
                    // are always clickable whatever their childCounts.
                    if (!listItem.showDrillDownArrow || listItem.childCounts > 0) {
                        onListItemClicked(listItem)
                    }
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // For example, showDrillDownArrow = true with childCounts = 0 sets disableTheView,
            // which dims the text to alpha 0.5 and the arrow to 0.4. With childCounts = 3 both
            // draw at full opacity.
            val disableTheView = listItem.showDrillDownArrow && listItem.childCounts <= 0
            Text(
                text = listItem.itemName,
                modifier = Modifier.padding(
                    horizontal = 5.dp,
                    vertical = 10.dp
                ),
                color = ModusTheme.colors.onSurface.copy(alpha = if (disableTheView) 0.5f else 1f),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = ModusTheme.typography.body1
            )

            // The arrow is shown whenever showDrillDownArrow is set, even for a dimmed item.
            if (listItem.showDrillDownArrow) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "",
                    tint = ModusTheme.colors.secondary.copy(alpha = if (disableTheView) 0.4f else 1f)
                )
            }
        }
    }

    @Composable
    internal fun ListItemRadioGroupText(
        listItem: DialogListContentItem,
        selectedItem: DialogListContentItem?,
        onListItemClicked: (DialogListContentItem) -> Unit = {}
    ) {
        // Selection uses ==, so it follows the equality that DialogListContentItem defines rather
        // than the item's position in the list.
        val isSelected = listItem == selectedItem
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectable(
                    selected = isSelected,
                    onClick = { onListItemClicked(listItem) }
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The row's selectable modifier and the RadioButton both call the same handler, so
            // tapping either one selects the item.
            RadioButton(
                selected = isSelected,
                onClick = { onListItemClicked(listItem) }
            )
            Text(
                text = listItem.itemName,
                modifier = Modifier.padding(
                    horizontal = 5.dp,
                    vertical = 10.dp
                ),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = ModusTheme.typography.body1
            )
        }
    }

    @Composable
    private fun NoSearchResults() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = text(SharedRes.strings.no_items),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body2
            )
        }
    }

    @Composable
    private fun BackNavigationView(backButtonLabel: String, onBackClicked: () -> Unit) {
        Box(modifier = Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 6.dp)) {
            // Only this icon-and-label row is clickable, not the full-width Box around it, so taps
            // beside the label do nothing.
            Row(
                modifier = Modifier.padding(bottom = 6.dp).clickable { onBackClicked() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "",
                    tint = ModusTheme.colors.primary
                )
                // The label copies button2 with the primary color so it matches the tint of the
                // arrow icon.
                androidx.compose.material.Text(
                    text = backButtonLabel,
                    modifier = Modifier.padding(
                        start = 5.dp,
                        end = 10.dp
                    ),
                    style = ModusTheme.typography.button2.copy(color = ModusTheme.colors.primary)
                )
            }
        }
    }
}
