/*
 * Renders a screen where the user picks an app from the list in AppChooserUIState, and reports
 * each choice back as an AppChooserEvent instead of acting on it. AppChooserScreenComposable reads
 * the state and keeps its own search text and a filtered copy of the apps. It lays out a
 * logout-or-close button, a header, an optional search field, and either the app grid or an empty
 * placeholder. AppList tracks which card is highlighted and forwards clicks, while
 * AppListItemContainer draws one card, dimmed and not clickable when the app is disabled. The
 * composables share nothing except the parameters and callbacks passed down from the top-level
 * function.
 */
package com.welvavex.kmp.compose.ui.content.appchooser

import androidx.compose.foundation.Image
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.appChooserIconBackgroundColor
import com.welvavex.kmp.compose.theme.borderStrokeSelectedColor
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.module.ui.LazyGridScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.util.toImageBitmap

@Composable
fun AppChooserScreenComposable(
    uiState: State<AppChooserUIState>,
    onAppChooserEvent: (AppChooserEvent) -> Unit = {}
) {
    val appsList = uiState.value.appsList
    val isFromLoginScreen = uiState.value.isFromLoginScreen
    // Search text is remembered without a key, so it survives recompositions and changes to
    // appsList alike.
    val searchTextFieldValue = remember { mutableStateOf("") }
    // A copy of appsList, remembered until appsList changes, so the grid starts with every app
    // and keeps the search's filtering across recompositions.
    val filteredScreenListItems = remember(appsList) {
        appsList.toMutableStateList()
    }

    MaterialTheme {
        Column(
            modifier = Modifier.fillMaxSize().background(ModusTheme.colors.background).padding(top = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LogoutOrCloseButton(isFromLoginScreen) { onAppChooserEvent(it) }
            HeaderText()
            // The search field is only offered for lists of more than six apps
            if (appsList.size > 6) {
                // The field shows searchTextFieldValue, so each keystroke must be written back to
                // it here or the field would not update.
                SearchContainer(searchTextFieldValue.value) {
                    searchTextFieldValue.value = it
                    // Matching is case-insensitive and ignores surrounding spaces, so typing " Map
                    // " searches for "map".
                    val searchText = searchTextFieldValue.value.lowercase().trim().toString()
                    // A blank query restores the full list, so clearing the field shows every app
                    // again.
                    if (searchText.isBlank()) {
                        filteredScreenListItems.clear()
                        filteredScreenListItems.addAll(appsList)
                    } else {
                        filteredScreenListItems.clear()
                        val filteredList =
                            appsList.filter {
                                it.title.lowercase().trim().toString()
                                    .contains(searchText) || (it.description ?: "").lowercase().trim().toString()
                                    .contains(searchText)
                            }
                        // With no matches the list stays empty from the earlier clear, so the
                        // empty-placeholder branch below is taken.
                        if (filteredList.isNotEmpty()) {
                            filteredScreenListItems.clear()
                            filteredList.forEach { filteredScreenListItems.add(it) }
                        }
                    }
                }
            }
            // filteredScreenListItems is a snapshot state list, so clearing or adding to it in the
            // search callback recomposes this check and the grid.
            if (!filteredScreenListItems.isEmpty()) {
                AppList(filteredScreenListItems) {
                    // Apps with children ask for a child selection by appId, while the rest are
                    // reported as a direct selection of the whole item.
                    if (it.hasChildren) {
                        onAppChooserEvent(AppChooserEvent.OpenChildSelectionEvent(it.appId))                    } else {
                        onAppChooserEvent(
                            AppChooserEvent.AppSelectEvent(
                                it
                            )
                        )
                    }
                }
            } else {
                // A non-empty search text means the list is empty because nothing matched, so the
                // search-specific message is shown; otherwise there are no apps at all.
                val placeHolder = if (searchTextFieldValue.value.isNotEmpty()) {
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
 * Shows a logout button when the chooser was opened from the login screen and a close icon
 * otherwise, each sending its own event to onButtonClickEvent.
 */
@Composable
fun LogoutOrCloseButton(
    fromLoginScreen: Boolean,
    onButtonClickEvent: (AppChooserEvent) -> Unit
) {
    Box(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Only one of the two buttons is ever composed, so LogoutEvent and CloseEvent cannot both
        // be offered at once.
        if (fromLoginScreen) {
            ModusFloatingActionButton(
                text = stringResource(SharedRes.strings.logout),
                modifier = Modifier.kmpTestTag("logoutButton"),
                leftImageResource = SharedRes.images.logout,
                size = ButtonSize.DEFAULT,
                style = FloatingActionButtonStyle.TERTIARY,
                enabled = true,
                onClick = {
                    onButtonClickEvent(AppChooserEvent.LogoutEvent)
                }
            )
        } else {
            ModusFloatingActionIconButton(
                icon = Icons.Default.Close,
                modifier = Modifier.kmpTestTag("closeButton"),
                size = ButtonSize.LARGE,
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = {
                    onButtonClickEvent(AppChooserEvent.CloseEvent)
                }
            )
        }
    }
}

/**
 * Single-line title for the screen, cut off with an ellipsis if it does not fit.
 */
@Composable
fun HeaderText() {
    Text(
        modifier = Modifier.kmpTestTag("selectAppTag").padding(horizontal = 16.dp, vertical = 5.dp),
        text = stringResource(SharedRes.strings.select_app),
        style = ModusTheme.typography.h3.copy(fontWeight = FontWeight.Normal),
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * Thin wrapper that places the shared SearchField across the full width and passes text changes
 * straight to the caller.
 */
@Composable
fun SearchContainer(searchTextFieldValue: String, onSearchTextChange: (String) -> Unit) {
    SearchField(
        modifier = Modifier.kmpTestTag("appSearchFieldTag").fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
        onSearchTextChange = onSearchTextChange,
        searchText = searchTextFieldValue,
        backgroundColor = ModusTheme.colors.surface
    )
}

/**
 * Draws the apps in a scrolling grid and keeps track of which card is highlighted.
 */
@Composable
fun AppList(
    filteredScreenListItems: List<AppListDisplayItem>,
    onAppSelectEvent: (AppListDisplayItem) -> Unit
) {
    // The first item flagged isSelected becomes the starting highlight, or none if no item is
    // flagged.
    val selectedApp = filteredScreenListItems.find { it.isSelected }
    // Remembered without a key, so only the first composition's selectedApp is used; later
    // highlights come from clicks through setSelectedItem.
    val (selectedItem, setSelectedItem) = remember { mutableStateOf(selectedApp) }
    val lazyGridState = rememberLazyGridState()
    // The wrapper gets the same lazyGridState as the grid, so both work on one scroll position.
    LazyGridScrollable(state = lazyGridState){
        LazyVerticalGrid(
            columns = GridCells.Adaptive(300.dp),
            modifier = Modifier.kmpTestTag("appListVerticalGridTag").background(ModusTheme.colors.background),
            state = lazyGridState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Highlighting compares each item with selectedItem by equality, so an equal item gets
            // the border even if it is a different instance.
            items(filteredScreenListItems) { item ->
                AppListItemContainer(
                    appDisplayItem = item,
                    isSelected = item == selectedItem,
                    onAppSelectEvent = {
                        setSelectedItem(it)
                        onAppSelectEvent(it)
                    }
                )
            }
        }
    }
}

/**
 * Draws one app as a card with an icon, the title and the description; a selected card gets a
 * thick border.
 */
@Composable
fun AppListItemContainer(
    appDisplayItem: AppListDisplayItem,
    isSelected: Boolean,
    onAppSelectEvent: (AppListDisplayItem) -> Unit
) {
    Card(
        modifier = Modifier.kmpTestTag("appListItemContainerTag").fillMaxWidth(),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 1.dp,
        ),
        enabled = appDisplayItem.isEnabled, border = if (isSelected) BorderStroke(4.dp, borderStrokeSelectedColor) else null,
        onClick = { onAppSelectEvent(appDisplayItem) }
    ) {
        // Disabled apps are drawn at 40% opacity for the background, icon and text, and enabled
        // ones are drawn fully opaque.
        val alpha = if (appDisplayItem.isEnabled) 1.0f else 0.4f
        Row(
            modifier = Modifier.background(ModusTheme.colors.surface.copy(alpha = alpha)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // An app that supplies icon bytes has them decoded into a bitmap; otherwise the
            // bundled default app icon is shown at the same size.
            if (appDisplayItem.appIconByteArray != null) {
                // The bytes are converted again on every recomposition of this card, because the
                // result is not remembered.
                Image(
                    bitmap = appDisplayItem.appIconByteArray!!.toImageBitmap(),
                    contentDescription = "App Icon",
                    modifier = Modifier
                        .size(80.dp)
                        .background(appChooserIconBackgroundColor)
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    alpha = alpha
                )
            } else {
                Image(
                    painter = painterResource(SharedRes.images.ic_app_icon),
                    contentDescription = "App Icon",
                    modifier = Modifier
                        .size(80.dp)
                        .background(appChooserIconBackgroundColor)
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    alpha = alpha
                )
            }
            // Keeps a small gap between the icon and the text column.
            Spacer(Modifier.width(5.dp))
            Column(
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 5.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // Titles wrap to at most two lines and are cut with an ellipsis beyond that.
                Text(
                    modifier = Modifier.padding(bottom = 5.dp),
                    text = appDisplayItem.title,
                    style = ModusTheme.typography.h4,
                    color = ModusTheme.colors.onSurface.copy(alpha),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // A missing description shows as empty text, keeping the layout of the card the
                // same.
                Text(
                    modifier = Modifier.padding(bottom = 5.dp),
                    text = appDisplayItem.description ?: "",
                    style = ModusTheme.typography.smallText,
                    color = ModusTheme.colors.onSurface.copy(alpha),
                    textAlign = TextAlign.Start
                )
            }
        }
    }
}

/**
 * Full-screen centred image with a message, used when there is nothing to list.
 */
@Composable
fun EmptyPlaceHolder(placeHolder: String) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(SharedRes.images.empty_placeholder),
            contentDescription = "No app assigned - Empty Placeholder icon"
        )
        Text(
            text = placeHolder,
            modifier = Modifier.width(300.dp).padding(vertical = 8.dp),
            textAlign = TextAlign.Center,
            style = ModusTheme.typography.body2.copy(color = ModusTheme.colors.onSurface)
        )
    }
}
