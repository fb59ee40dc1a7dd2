/*
 * Renders a screen where the user picks an app from a grid of cards, with a search box to filter
 * them. AppChooserScreenComposable reads the app list and the login-origin flag from the UI state.
 * It keeps the search text and a filtered copy of the list in remembered state, and passes that
 * copy to AppList, which tracks the highlighted card and draws each card through
 * AppListItemContainer. Clicks go back up as AppChooserEvent values through one callback: logout
 * or close from the top button, child selection or app selection from a card. When the filtered
 * list is empty, EmptyPlaceHolder takes the grid's place.
 */
package com.welvavex.kmp.compose.ui.content.appchooser

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.appChooserIconBackgroundColor
import com.welvavex.kmp.compose.theme.borderStrokeSelectedColor
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.module.ui.LazyGridScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.util.toImageBitmap

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun AppChooserScreenComposable(
    uiState: State<AppChooserUIState>,
    onAppChooserEvent: (AppChooserEvent) -> Unit = {},
) {
    // Reading uiState.value here makes this composable recompose whenever the screen state
    // changes.
    val appsList = uiState.value.appsList
    val isFromLoginScreen = uiState.value.isFromLoginScreen
    // Not keyed on appsList, so typed text survives a new appsList, while the filtered copy below
    // is rebuilt from the full new list until the text changes again.
    var searchTextFieldValue: String by remember { mutableStateOf("") }
    // A copy of appsList, remembered until appsList changes, so the search's filtering is kept
    // across recompositions.
    val filteredScreenListItems = remember(appsList) { appsList.toMutableStateList() }

    MaterialTheme {
        Column(
            modifier = Modifier.fillMaxSize()
                .background(ModusTheme.colors.background)
                .padding(top = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LogoutOrCloseButton(isFromLoginScreen, onAppChooserEvent)
            HeaderText()
            // The search field appears only for seven or more apps; with six or fewer, the
            // filtered copy always holds the whole list.
            if (appsList.size > 6) {
                SearchContainer(
                    searchTextFieldValue,
                ) { newSearchText ->
                    searchTextFieldValue = newSearchText

                    // The query is lowercased and trimmed, so "  Map " becomes "map" and matches a
                    // title such as "Mapping Tool".
                    val searchText = searchTextFieldValue.lowercase().trim()
                    // Whitespace-only text counts as no search and restores every app in its
                    // original order.
                    if (searchText.isBlank()) {
                        filteredScreenListItems.clear()
                        filteredScreenListItems.addAll(appsList)
                    } else {
                        filteredScreenListItems.clear()
                        val filteredList =
                            appsList.filter {
                                // Matching is a case-insensitive substring test on the title or
                                // the description, each trimmed first; one hit in either is
                                // enough.
                                it.title.lowercase()
                                    .trim()
                                    .contains(searchText) || it.description.lowercase().trim()
                                    .contains(
                                        searchText,
                                    )
                            }
                        // With no matches the copy is left empty, which makes the placeholder
                        // branch below take over.
                        if (filteredList.isNotEmpty()) {
                            filteredScreenListItems.clear()
                            filteredList.forEach {
                                filteredScreenListItems.add(it)
                            }
                        } else {
                            filteredScreenListItems.clear()
                        }
                    }
                }
            }
            // The list is empty either because appsList itself is empty or because the current
            // search matched nothing.
            if (filteredScreenListItems.isNotEmpty()) {
                AppList(filteredScreenListItems) { selectedItem ->
                    if (selectedItem.hasChildren) {
                        onAppChooserEvent(AppChooserEvent.OpenChildSelectionEvent(selectedItem.appId))
                    } else {
                        onAppChooserEvent(AppChooserEvent.AppSelectEvent(selectedItem))
                    }
                }
            } else {
                // Tests the raw text, so any typed characters, even spaces, pick the empty-search
                // message rather than the no-apps message.
                val placeHolder = if (searchTextFieldValue.isNotEmpty()) {
                    stringResource(SharedRes.strings.search_empty_app_list_placeholder_text)
                } else {
                    stringResource(SharedRes.strings.empty_app_screen_placeholder_text)
                }
                EmptyPlaceHolder(placeHolder)
            }
        }
    }
}

/**
 * On the login path it offers logout; otherwise it offers a close icon. Each sends a single event
 * and no other state is touched.
 */
@Composable
fun LogoutOrCloseButton(fromLoginScreen: Boolean, onButtonClickEvent: (AppChooserEvent) -> Unit) {
    Box(Modifier.padding(horizontal = 16.dp, vertical = 5.dp)) {
        if (fromLoginScreen) {
            ModusFloatingActionButton(
                stringResource(SharedRes.strings.logout),
                Modifier.kmpTestTag("logoutButton"),
                SharedRes.images.logout,
                null,
                ButtonSize.DEFAULT,
                FloatingActionButtonStyle.TERTIARY,
                true,
                false,
                null,
                null,
            ) {
                onButtonClickEvent(AppChooserEvent.LogoutEvent)
            }
        } else {
            ModusFloatingActionIconButton(
                Icons.Default.Close,
                Modifier.kmpTestTag("closeButton"),
                null,
                ButtonSize.LARGE,
                FloatingActionButtonStyle.TERTIARY,
                false,
                false,
                null,
            ) {
                onButtonClickEvent(AppChooserEvent.CloseEvent)
            }
        }
    }
}

@Composable
fun HeaderText() {
    // The title is held to one line and cut with an ellipsis on narrow screens.
    Text(
        stringResource(SharedRes.strings.select_app),
        modifier = Modifier.kmpTestTag("selectAppTag").padding(horizontal = 16.dp, vertical = 5.dp),
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = ModusTheme.typography.h3.copy(fontWeight = FontWeight.Normal),
    )
}

@Composable
fun SearchContainer(
    searchTextFieldValue: String,
    onSearchTextChange: (newValue: String) -> Unit,
) {
    // Holds no text of its own: it shows the value passed in and reports each edit, which the
    // shown caller writes back into searchTextFieldValue.
    SearchField(
        Modifier.kmpTestTag("appSearchFieldTag").fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
        true,
        LocalizedString.search,
        onSearchTextChange,
        searchTextFieldValue,
        ModusTheme.colors.surface,
    )
}

@Composable
fun AppList(
    filteredScreenListItems: List<AppListDisplayItem>,
    onAppSelectEvent: (AppListDisplayItem) -> Unit,
) {
    // The first item flagged isSelected seeds the highlight; if none is flagged, nothing starts
    // highlighted.
    val selectedApp = filteredScreenListItems.firstOrNull { it.isSelected }
    // Remembered without a key, so the seed is taken once. Later searches or changed isSelected
    // flags do not reset it, and a click replaces it locally.
    val (selectedItem, setSelectedItem) = remember {
        mutableStateOf(selectedApp)
    }
    // The same state object goes to the scroll wrapper and to the grid, so both act on one scroll
    // position.
    val gridState = rememberLazyGridState()
    LazyGridScrollable(
        state = gridState,
        gridContent = {
            LazyVerticalGrid(
                columns = GridCells.Adaptive(300.dp),
                modifier = Modifier.kmpTestTag("appListVerticalGridTag")
                    .background(ModusTheme.colors.background),
                state = gridState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // A card is highlighted when it equals selectedItem, which compares by
                // AppListDisplayItem's equality.
                items(filteredScreenListItems) { item ->
                    AppListItemContainer(
                        item,
                        item == selectedItem,
                    ) { clickedItem ->
                        setSelectedItem(clickedItem)
                        // The highlight moves before the event is sent, so the chosen card shows
                        // its border even if the caller does nothing.
                        onAppSelectEvent(clickedItem)
                    }
                }
            }
        },
    )
}

@Composable
fun AppListItemContainer(
    appDisplayItem: AppListDisplayItem,
    isSelected: Boolean,
    onAppSelectEvent: (AppListDisplayItem) -> Unit,
) {
    // Disabled items render a card that does not take clicks, and they are also dimmed below.
    val enabled = appDisplayItem.isEnabled
    // Only the selected card gets a 4dp border; the others have none.
    val stroke: BorderStroke? = if (isSelected) {
        BorderStroke(4.dp, borderStrokeSelectedColor)
    } else {
        null
    }
    Card(
        onClick = {
            onAppSelectEvent(appDisplayItem)
        },
        modifier = Modifier.kmpTestTag("appListItemContainerTag").fillMaxWidth(),
        enabled = enabled,
        border = stroke,
        elevation = 1.dp,
    ) {
        // One alpha value dims the card background, the icon and both texts together, 0.4 when
        // disabled.
        val alpha = if (appDisplayItem.isEnabled) 1f else 0.4f
        Row(
            modifier = Modifier.background(ModusTheme.colors.surface.copy(alpha = alpha)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val appIconByteArray: ByteArray? = appDisplayItem.appIconByteArray

            // Uses the item's own icon bytes when present, otherwise the shared default icon. Both
            // sit in the same 80dp tile with the same background and dimming.
            appIconByteArray?.let {
                Image(
                    modifier = Modifier
                        .size(80.dp)
                        .background(appChooserIconBackgroundColor)
                        .padding(8.dp),
                    bitmap = it.toImageBitmap(),
                    contentDescription = "App Icon",
                    alpha = alpha,
                )
            } ?: run {
                Image(
                    modifier = Modifier
                        .size(80.dp)
                        .background(appChooserIconBackgroundColor)
                        .padding(8.dp),
                    painter = painterResource(SharedRes.images.ic_app_icon),
                    contentDescription = "App Icon",
                    alpha = alpha,
                )
            }
            Spacer(
                modifier = Modifier.width(5.dp),
            )
            Column(
                modifier = Modifier.padding(5.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title stops at two lines with an ellipsis; the description below has no line
                // limit, so a long one makes the card taller.
                Text(
                    text = appDisplayItem.title,
                    modifier = Modifier.padding(bottom = 5.dp),
                    color = ModusTheme.colors.onSurface.copy(alpha = alpha),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = ModusTheme.typography.h4,
                )

                Text(
                    text = appDisplayItem.description,
                    modifier = Modifier.padding(bottom = 5.dp),
                    color = ModusTheme.colors.onSurface.copy(alpha = alpha),
                    textAlign = TextAlign.Start,
                    style = ModusTheme.typography.smallText,
                )
            }
        }
    }
}

@Composable
fun EmptyPlaceHolder(placeHolder: String) {
    // Fills the space left under the header and centres an image above a message that wraps within
    // 300dp.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painterResource(SharedRes.images.empty_placeholder),
            contentDescription = "No app assigned - Empty Placeholder icon",
        )
        Text(
            text = placeHolder,
            modifier = Modifier.width(300.dp)
                .padding(vertical = 8.dp),
            style = ModusTheme.typography.body2.copy(color = ModusTheme.colors.onSurface),
            textAlign = TextAlign.Center,
        )
    }
}
