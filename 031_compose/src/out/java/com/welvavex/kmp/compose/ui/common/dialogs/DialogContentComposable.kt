/*
 * Renders the body of a dialog from a DialogState: plain text, a searchable list with optional
 * back navigation and drill-down arrows, a searchable list without back navigation, or a
 * radio-button list with one selected item. Both searchable variants keep a remembered query and a
 * state list of filtered items, recomputed by the search field callback and passed to the shared
 * ListView, which falls back to a no-results message when that list is empty. List clicks report
 * the tapped item together with the dialog's extraArgs. The back row instead sends a copy of the
 * whole state tagged with DialogAction.ON_BACK.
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

object DialogContentComposable {

    /**
     * Shows the dialog's textContent, or an empty string when it is null, centred vertically in a
     * box whose height follows its content's maximum intrinsic height.
     */
    @Composable
    fun TextContentComposable(
        dialogState: DialogState
    ) {

        Box(modifier = Modifier.height(IntrinsicSize.Max).padding(vertical = 20.dp)) {

            Text(
                text = dialogState.textContent ?: "",
                modifier = Modifier.padding(vertical = 10.dp).align(alignment = Alignment.Center),
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start
            )

        }
    }

    /**
     * Searchable list that also offers a back row when the state carries a back button title, so
     * the caller can walk up and down a hierarchy of lists.
     */
    @Composable
    fun ListContentWithDrillDownComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, extraArgs: Map<ExtraArgKey, Any>?) -> Unit)?,
        onActionClicked: (dialogState: DialogState?) -> Unit
    ) {
        val originalList = dialogState.listContent ?: emptyList()
        // Both remembers are keyed on the incoming list, so when a new list arrives (for example
        // after drilling into a child) the query and filtered items start fresh instead of
        // carrying over from the previous level.
        val filterList = remember(originalList) { mutableStateListOf<DialogListContentItem>() }
        var searchText by remember(originalList) { mutableStateOf("") }

        // Seeds the filtered list with every item on first composition or after a reset. The
        // blank-query check matters: a non-blank query that matches nothing leaves the list empty
        // on purpose, and this must not refill it, so ListView can show the no-results view.
        if (filterList.isEmpty() && searchText.isBlank()) {
            filterList.addAll(originalList.toMutableStateList())
        }

        Column {

            //region search view
            Box(
                modifier = Modifier.padding(vertical = 10.dp)
            ) {
                SearchField(
                    modifier = Modifier.fillMaxWidth().kmpTestTag("searchField"),
                    showSearchBar = true,
                    searchBarLabel = SharedRes.strings.search.text(),
                    onSearchTextChanged = { text ->
                        searchText = text

                        if (searchText.lowercase().trim().isBlank()) {
                            // A blank query, including one made only of spaces such as "   ",
                            // restores the full unfiltered list.
                            filterList.clear()
                            filterList.addAll(originalList)
                        } else {
                            // Matching is a case-insensitive substring test on the trimmed name
                            // and trimmed query. For example, the query "Ab " becomes "ab", and
                            // the name " Cabin" becomes "cabin", which contains it, so that item
                            // is kept. The raw text is still stored in searchText so the field
                            // shows exactly what was typed.
                            filterList.clear()
                            filterList.addAll(
                                originalList.filter { item ->
                                    item.itemName.lowercase().trim()
                                        .contains(searchText.trim().lowercase())
                                }
                            )
                        }
                    },
                    value = searchText,
                    containerColor = ModusTheme.colors.onTertiary,
                    focusedIndicatorColor = ModusTheme.colors.onTertiary
                )
            }
            //endregion

            if (
                !dialogState.dialogBackButtonTitle.isNullOrEmpty()
            ) {
                // The back row does not change any local state. It hands the caller a copy of the
                // dialog state with dialogAction set to ON_BACK and leaves the navigation to the
                // caller.
                BackNavigationView(
                    backButtonLabel = dialogState.dialogBackButtonTitle ?: "",
                    onBackClicked = {
                        onActionClicked.invoke(
                            dialogState.copy(dialogAction = DialogAction.ON_BACK)
                        )
                    }
                )
                DividerLine()
            }

            //region list view
            Box {
                // Item clicks pass through ListItemText, which drops clicks on drill-down rows
                // that have no children before this callback runs.
                ListView(
                    listItems = filterList,
                    onListItemClicked = { listItem ->
                        onItemSelected?.invoke(listItem, dialogState.extraArgs)
                    }
                )
            }
            //endregion

        }
    }

    /**
     * Displays a simple list content with a search field for dialog
     *
     * @param dialogState The state of the dialog box
     * @param onItemSelected A lambda function to handle item selection
     */
    @Composable
    fun ListContentComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, extraArgs: Map<ExtraArgKey, Any>?) -> Unit)?,
    ) {
        // The filtering steps below match ListContentWithDrillDownComposable, except that there is
        // no back row.
        val originalList = dialogState.listContent ?: emptyList()
        // These remembers have no key, so the query and the filtered items survive recompositions
        // of this call site even if dialogState later supplies a different listContent.
        val filterList = remember { mutableStateListOf<DialogListContentItem>() }
        var searchText by remember { mutableStateOf("") }

        // The list is refilled only when it is empty and the query is blank, so a search with no
        // matches keeps the list empty and the no-results view appears.
        if (filterList.isEmpty() && searchText.isBlank()) {
            filterList.addAll(originalList.toMutableStateList())
        }

        Column {

            //region search view
            Box(
                modifier = Modifier.padding(vertical = 10.dp)
            ) {
                SearchField(
                    modifier = Modifier.fillMaxWidth().kmpTestTag("searchField"),
                    showSearchBar = true,
                    searchBarLabel = SharedRes.strings.search.text(),
                    onSearchTextChanged = { text ->
                        searchText = text

                        if (searchText.lowercase().trim().isBlank()) {
                            // Clearing before adding replaces the contents in place. The same
                            // state list that ListView is reading is updated, so the visible items
                            // change without creating a new list.
                            filterList.clear()
                            filterList.addAll(originalList)
                        } else {
                            filterList.clear()
                            filterList.addAll(
                                originalList.filter { item ->
                                    item.itemName.lowercase().trim()
                                        .contains(searchText.trim().lowercase())
                                }
                            )
                        }
                    },
                    value = searchText,
                    containerColor = ModusTheme.colors.onTertiary,
                    focusedIndicatorColor = ModusTheme.colors.onTertiary
                )
            }
            //endregion

            //region list view
            Box {
                ListView(
                    listItems = filterList,
                    onListItemClicked = { item ->
                        onItemSelected?.invoke(item, dialogState.extraArgs)
                    }
                )
            }
            //endregion

        }
    }

    /**
     * Single-choice list in which each row shows a radio button. Each pick updates the local
     * selection immediately and then tells the caller.
     */
    @Composable
    fun ListContentWithSelectableComposable(
        dialogState: DialogState,
        onItemSelected: ((DialogListContentItem, extraArgs: Map<ExtraArgKey, Any>?) -> Unit)?,
    ) {
        val originalList = dialogState.listContent ?: emptyList()
        // The first item flagged isItemSelected becomes the initial choice. When no item is
        // flagged, the value is null and no radio button starts checked.
        val selectedListItem = originalList.firstOrNull{it.isItemSelected}
        // Because the remember has no key, the initial selection is read once. Later changes to
        // the isItemSelected flags in dialogState do not move the local selection.
        val (selectedItem, setSelectedItem) = remember { mutableStateOf(selectedListItem) }

        LazyColumn(
            modifier = Modifier.padding(vertical = 20.dp).kmpTestTag("DialogListViewWithSelectableItems")
        ) {
            items(originalList) { item ->
                ListItemRadioGroupText(
                    listItem = item,
                    selectedItem = selectedItem,
                    onListItemClicked = { newItem ->
                        setSelectedItem(newItem)
                        onItemSelected?.invoke(newItem, dialogState.extraArgs)
                    }
                )
            }
        }
    }

    /**
     * Displays the given items in a scrollable list, or a no-results view when there are none.
     */
    @Composable
    private fun ListView(
        listItems: List<DialogListContentItem>,
        onListItemClicked: (DialogListContentItem) -> Unit,
    ) {
        // An empty list always means no results here, whether the query matched nothing or the
        // dialog supplied no items at all.
        if (listItems.isNotEmpty()) {
            // List view
            LazyListScrollable(
                modifier = Modifier.fillMaxSize().kmpTestTag("DialogListView"),
                contentPadding = PaddingValues(end = 8.dp),
                state = rememberLazyListState(),
                listContent = {
                    items(listItems) { item ->
                        ListItemText(
                            listItem = item,
                            onListItemClicked = onListItemClicked
                        )
                    }
                }
            )
        } else {
            // display no search results view since `listItems` is empty
            NoSearchResults()
        }
    }

    /**
     * Composable function to display a list item with text and an optional drill-down arrow.
     *
     * @param listItem The item to be displayed.
     * @param onListItemClicked Callback function invoked when the list item is clicked.
     */
    @Composable
    private fun ListItemText(
        listItem: DialogListContentItem,
        onListItemClicked: (DialogListContentItem) -> Unit,
    ) {
        // A row counts as disabled only when it shows a drill-down arrow and childCounts is zero
        // or negative. Rows without an arrow are always clickable, whatever their childCounts.
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                // Example: showDrillDownArrow = true with childCounts = 0 ignores the click, and
                // the same row with childCounts = 3 forwards it. This condition is the exact
                // negation of disableTheView, so the clickable behaviour matches the dimmed look.
                if(!listItem.showDrillDownArrow || listItem.childCounts > 0) {
                    onListItemClicked.invoke(listItem)
                }
            },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val disableTheView = listItem.showDrillDownArrow && listItem.childCounts <= 0
            Text(
                text = listItem.itemName,
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 10.dp),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface.copy(
                    alpha = if (disableTheView) {
                        // Disabled rows dim the text to half opacity so they read as unavailable.
                        0.5f
                    } else {
                        1.0f // Full Opacity
                    }
                ),
                textAlign = TextAlign.Start,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // The arrow appears only on drill-down rows. It dims to 0.4 alpha, slightly fainter
            // than the 0.5 used for the text, when the row is disabled.
            if (listItem.showDrillDownArrow) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "",
                    tint = ModusTheme.colors.secondary.copy(
                        alpha = if (disableTheView) {
                            0.4f
                        } else {
                            1.0f // Full Opacity
                        }
                    )
                )
            }
        }
    }

    /**
     * Composable function to display a list item with a radio button and text.
     *
     * @param listItem The item to be displayed.
     * @param selectedItem The currently selected item.
     * @param onListItemClicked Callback function invoked when the list item is clicked.
     */
    @Composable
    private fun ListItemRadioGroupText(
        listItem: DialogListContentItem,
        selectedItem: DialogListContentItem?,
        onListItemClicked: (DialogListContentItem) -> Unit = {},
    ) {
        // Selection is decided with ==, so the equals implementation of DialogListContentItem
        // decides whether this row counts as the selected one.
        val isSelected = (listItem == selectedItem)
        // Both the whole row (through selectable) and the radio button itself call the same
        // callback, so tapping either one selects the item.
        Row(
            modifier = Modifier.fillMaxWidth().selectable(
                selected = isSelected,
                onClick = {
                    onListItemClicked.invoke(listItem)
                }
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(selected = isSelected,
                onClick = {
                    onListItemClicked.invoke(listItem)
                })
            Text(
                text = listItem.itemName,
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 10.dp),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }

    @Composable
    private fun NoSearchResults() {
        // Fills the space available to it and centres the no-items message both horizontally and
        // vertically.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = SharedRes.strings.no_items.text(),
                style = ModusTheme.typography.body2,
                color = ModusTheme.colors.onSurface
            )
        }
    }


    /**
     * Composable function to display a clickable back navigation arrow.
     *
     * @param backButtonLabel The label to be displayed on the back button.
     * @param onBackClicked Callback function invoked when the back button is clicked.
     */
    @Composable
    private fun BackNavigationView(
        backButtonLabel: String,
        onBackClicked: () -> Unit
    ) {
        // The outer box spans the full width and adds vertical spacing, while the inner row is
        // clickable only over its own content, which is the icon and the label.
        Box(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 6.dp)
        ) {
            Row(
                modifier = Modifier.padding(bottom = 6.dp).clickable {
                    onBackClicked.invoke()
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "",
                    tint = ModusTheme.colors.primary
                )

                // This label uses the Text composable from the material package, unlike the other
                // text in this object, which uses material3. Its colour is set through the style
                // copy because no colour parameter is passed.
                androidx.compose.material.Text(
                    text = backButtonLabel,
                    modifier = Modifier.padding(start = 5.dp, end = 10.dp),
                    style = ModusTheme.typography.button2.copy(color = ModusTheme.colors.primary),
                )
            }
        }
    }
}
