/*
 * Builds the top app bars for the module screens as Compose functions that hold almost no state of
 * their own and report every tap or edit through a ModuleViewEvents callback or, for the legend, a
 * plain onClose lambda. GeneralModuleViewTopBar swaps between a search panel and a title bar with
 * two complementary AnimatedVisibility blocks driven by showSearchView, keeping only a local
 * TextFieldValue and focus requester. DocumentsTopBar derives its colors and content from
 * DocumentsState, showing a search field at the root folder and an up-folder control with the
 * folder name elsewhere. MapLegendTopBar is a fixed title with a close button.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.common.horizontaltabs.HorizontalTabs
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.util.toCamelCase
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * Renders either the search panel or the title bar for a module, chosen by
 * topAppBarUiState.showSearchView; the caller supplies identifyQueryResult and
 * getDrillDownNavTitleCount as functions so their values are read at the moment an event is raised
 * rather than at composition.
 */
@Composable
internal fun GeneralModuleViewTopBar(
    topAppBarUiState: TopAppBarState,
    isBottomBarMapTabSelected: Boolean,
    optionMenuItemList: List<SettingsItem>,
    identifyQueryResult: () -> Map<String, List<FeatureItem>>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    getDrillDownNavTitleCount: () -> Int,
) {
    // Shared by the effect below and the SearchField modifier, so the effect can move focus into
    // the field each time it runs.
    val focusRequester = remember { FocusRequester() }
    // A null query is treated as empty text, so the cursor below lands at position 0.
    val searchQuery = topAppBarUiState.searchQuery ?: ""

    // Local copy of the field contents including cursor and selection, which the state object does
    // not hold; it survives recomposition but is reset by the effect whenever the query in state
    // changes.
    val textState = remember {
        mutableStateOf(TextFieldValue())
    }

    // Shown only while showSearchView is true; the title bar block further down uses the negated
    // flag, so one animates in while the other animates out.
    AnimatedVisibility(
        topAppBarUiState.showSearchView, enter = expandVertically()
            .plus(fadeIn()),
        exit = shrinkVertically()
            .plus(fadeOut()),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surfaceContainerLow),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                // Used as the effect key, so the sync below reruns on every change of the state's
                // query and also whenever this panel enters composition.
                val currentQuery = topAppBarUiState.searchQuery
                // Sync the field with the current query and focus it
                LaunchedEffect(currentQuery) {
                    // Puts the cursor at the end of the query, for example a query "pump" gives
                    // TextRange(4), so typing continues after the existing text.
                    textState.value = TextFieldValue(searchQuery, TextRange(searchQuery.length))
                    focusRequester.requestFocus()
                }

                // Edits flow up as events while the displayed value comes from textState, so the
                // field shows keystrokes immediately without waiting for the state to round-trip.
                SearchField(
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 12.dp)
                        .kmpTestTag("DomainItemList_SearchField"),
                    isEnabled = true,
                    searchText = textState.value,
                    onSearchTextChange = {
                        if (textState.value.text != it.text) {
                            // Raised only when the text itself differs; a change that only moves
                            // the cursor or selection leaves text equal and sends nothing, but
                            // textState is still updated so the selection is kept.
                            raiseEvent(
                                ModuleViewEvents.OnSearchTextChangedEvent(
                                    it.text,
                                    false,
                                    getDrillDownNavTitleCount()
                                )
                            )
                        }
                        textState.value = it
                    },
                    onImeActionDone = {
                        if (isBottomBarMapTabSelected) {
                            // With the map tab selected, pressing Done re-sends the current text
                            // as a text-changed event instead of the IME action event used on
                            // other tabs.
                            raiseEvent(
                                ModuleViewEvents.OnSearchTextChangedEvent(
                                    textState.value.text,
                                    false,
                                    getDrillDownNavTitleCount()
                                )
                            )
                        } else {
                            raiseEvent(ModuleViewEvents.OnSearchIMEActionEvent(textState.value.text))
                        }
                    },
                    onClickBarcodeScan = {
                        raiseEvent(ModuleViewEvents.OnBarcodeScanClickedEvent(BarcodeAction.BARCODE))
                    },
                )

                // Clears the local field before raising the close event; the query held in
                // topAppBarUiState is left for the event handler to change.
                IconButton(
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .align(Alignment.CenterVertically)
                        .kmpTestTag("DomainItemList_SearchField_Close"),
                    onClick = {
                        textState.value = TextFieldValue()
                        raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                    }
                ) {
                    Icon(
                        painter = painterResource(SharedRes.images.ic_close),
                        contentDescription = text(SharedRes.strings.cancel)
                    )
                }
            }

            // The tab strip is left out entirely when GlobalState.isAssetClassification is true.
            if (!GlobalState.isAssetClassification) {
                // The selected index is the position of the tab whose id matches selectedTab, for
                // example ids [a, b, c] with selectedTab b gives 1; if nothing matches,
                // indexOfFirst yields -1.
                HorizontalTabs(
                    topAppBarUiState.tabs,
                    topAppBarUiState.tabs.indexOfFirst { it.id == topAppBarUiState.selectedTab },
                    Modifier.fillMaxWidth()
                ) { displayGroupsDisplayItem ->
                    raiseEvent(
                        ModuleViewEvents.TabSelectedEvent(
                            displayGroupsDisplayItem,
                            identifyQueryResult()
                        ) {
                            // This lambda travels inside TabSelectedEvent so its handler can call
                            // it after switching tabs, re-sending the field's current text with
                            // the second argument true; identifyQueryResult() is evaluated when
                            // the tab is tapped.
                            raiseEvent(
                                ModuleViewEvents.OnSearchTextChangedEvent(
                                    textState.value.text,
                                    true,
                                    getDrillDownNavTitleCount()
                                )
                            )
                        }
                    )
                }
            }
        }
    }
    // Title bar visible whenever the search panel is hidden.
    AnimatedVisibility(
        !topAppBarUiState.showSearchView, enter = expandVertically()
            .plus(fadeIn()),
        exit = shrinkVertically()
            .plus(fadeOut())
    ) {
        // The whole title row opens the activity type picker, but that click is disabled while the
        // back button is shown, so in drill-down only the back arrow reacts.
        TopAppBar(
            title = {
                Row(
                    modifier = Modifier
                        .kmpTestTag("topBarTitleDropDownIconTag")
                        .fillMaxHeight()
                        .clickable(
                            onClick = {
                                raiseEvent(
                                    ModuleViewEvents.ActivityTypePickerEvent
                                )
                            }, enabled = !topAppBarUiState.showBackButton
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The back arrow and the caret after the title are mutually exclusive:
                    // showBackButton shows the arrow, otherwise the caret marks the title as a
                    // picker.
                    if (topAppBarUiState.showBackButton) {
                        IconButton(
                            modifier = Modifier
                                .kmpTestTag("topBarBackButton")
                                .padding(8.dp)
                                .size(24.dp),
                            onClick = { raiseEvent(ModuleViewEvents.OnBack) }
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = null,
                                tint = ModusTheme.colors.onPrimary
                            )
                        }
                    }
                    // Falls back to the "all activity types" string when no title is set; weight
                    // with fill = false lets the title shrink and ellipsize without pushing the
                    // caret off the bar.
                    Text(
                        text = topAppBarUiState.topBarTitle
                            ?: text(SharedRes.strings.all_activity_types),
                        modifier = Modifier
                            .kmpTestTag("topBarTitle")
                            .weight(1f, fill = false)
                            .padding(start = 8.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = ModusTheme.typography.h3.copy(color = ModusTheme.colors.onPrimary)
                    )
                    // Caret shown only when the title row is clickable.
                    if (!topAppBarUiState.showBackButton) {
                        Icon(
                            painter = painterResource(SharedRes.images.ic_caret_down_filled),
                            contentDescription = "TopBar Title Drop Down Icon",
                            modifier = Modifier
                                .kmpTestTag("topBarDropDownIcon")
                                .padding(8.dp)
                                .size(12.dp),
                            tint = ModusTheme.colors.onPrimary
                        )
                    }
                }
            },
            actions = {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Search is offered in both title-bar modes and opens the search panel through
                    // OpenSearchViewEvent.
                    IconButton(
                        modifier = Modifier
                            .padding(8.dp)
                            .kmpTestTag("topBarSearchIconButtonTag"),
                        onClick = { raiseEvent(ModuleViewEvents.OpenSearchViewEvent) }
                    ) {
                        Icon(
                            tint = ModusTheme.colors.onPrimary,
                            painter = painterResource(imageResource = SharedRes.images.ic_search),
                            contentDescription = text(SharedRes.strings.search_mf)
                        )
                    }

                    // Option actions are hidden in drill-down mode, when the back button is
                    // visible.
                    if (!topAppBarUiState.showBackButton) {
                        // More than one option gives an overflow button; exactly one option with
                        // an icon gives a direct button for it; an empty list, or a single option
                        // without an icon, shows nothing.
                        if (optionMenuItemList.size > 1) {
                            IconButton(
                                modifier = Modifier
                                    .padding(8.dp)
                                    .kmpTestTag("topBarMoreIconButtonTag"),
                                onClick = { raiseEvent(ModuleViewEvents.OverflowClickEvent) }
                            ) {
                                Icon(
                                    tint = ModusTheme.colors.onPrimary,
                                    painter = painterResource(imageResource = SharedRes.images.ic_dots),
                                    contentDescription = text(SharedRes.strings.more)
                                )
                            }

                        } else if (optionMenuItemList.firstOrNull()?.icon != null) {
                            // The test tag is built from the option's title, giving topBarIcon
                            // followed by the converted title and ButtonTag.
                            val actionButtonName =
                                optionMenuItemList[0].title.toCamelCase()
                            // Tapping raises the single option's id directly, skipping the
                            // overflow menu.
                            IconButton(
                                modifier = Modifier
                                    .padding(8.dp)
                                    .kmpTestTag("topBarIcon${actionButtonName}ButtonTag"),
                                onClick = {
                                    raiseEvent(
                                        ModuleViewEvents.OverflowItemClickEvent(
                                            optionMenuItemList[0].id
                                        )
                                    )
                                }
                            ) {
                                // The non-null assertion is covered by the else-if condition
                                // above, which only reaches here when the first item's icon is
                                // non-null.
                                Icon(
                                    painter = painterResource(optionMenuItemList[0].icon!!),
                                    contentDescription = "TopBar Icon Button",
                                    modifier = Modifier.size(24.dp),
                                    tint = ModusTheme.colors.onPrimary
                                )
                            }
                        }
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                titleContentColor = ModusTheme.colors.onPrimary,
                containerColor = ModusTheme.colors.surfaceContainerLow
            )
        )
    }


}

/**
 * Top bar for the documents screen; every tap is reported as a ModuleViewEvents, and the search
 * text is read from documentsUiState each composition rather than held locally.
 */
@Composable
fun DocumentsTopBar(
    documentsUiState: DocumentsState,
    raiseEvent: (ModuleViewEvents) -> Unit
) {
    // Root folder with no unsupported file open uses the low container color; any other case, such
    // as root with an unsupported file set or any subfolder, uses the lowest one.
    val containerColor = if (documentsUiState.isRootFolder && (documentsUiState.unsupportedFile == null)) {
        ModusTheme.colors.surfaceContainerLow
    } else {
        ModusTheme.colors.surfaceContainerLowest
    }

    // Uses the same condition as the container color so title color and background always switch
    // together.
    val titleColor = if (documentsUiState.isRootFolder && (documentsUiState.unsupportedFile == null)) {
        ModusTheme.colors.onPrimary
    } else {
        ModusTheme.colors.onSurfaceContainerLowest
    }

    val topAppBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = containerColor,
        titleContentColor = titleColor
    )

    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxHeight().padding(start=0.dp,),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Same condition again decides between the search field and the up-folder control.
                if (documentsUiState.isRootFolder  && (documentsUiState.unsupportedFile == null)) {
                    // remember keyed on raiseEvent keeps one lambda instance across recompositions
                    // and only rebuilds it if a different raiseEvent is passed.
                    ModusOutlineTextField(
                        value = documentsUiState.documentsSearch,
                        onValueChange = remember(raiseEvent) { { text -> raiseEvent(ModuleViewEvents.DocumentsSearchChanged(text)) } },
                        modifier = Modifier.fillMaxWidth()  .height(52.dp),
                        placeholder = {
                            // No placeholder for search field
                        },
                        leadingIcon = {
                            // No leading icon, text field fills the area
                        },
                        trailingIcon = {
                            // Clear document search button
                            if (documentsUiState.documentsSearch.isNotEmpty()) {
                                // The clear icon appears only when there is search text, and
                                // tapping it sends an empty string as the new search.
                                Icon(
                                    imageVector = Icons.Filled.Close,
                                    contentDescription = text(SharedRes.strings.documents_search_clear_button_content_description),
                                    modifier = Modifier
                                     .clickable(
                                        onClick = remember (raiseEvent) { {raiseEvent(ModuleViewEvents.DocumentsSearchChanged(""))} }
                                    ),
                                    tint = ModusTheme.colors.onSurface
                                )
                            }
                        },
                        style = TextStyle.Default.copy(
                            fontSize = 14.sp,  // Adjust font size to fit the search field
                        )
                    )
                } else {
                    // Shown in subfolders and when an unsupported file is open; it asks to go up
                    // one folder.
                    IconButton(
                        onClick = { raiseEvent(ModuleViewEvents.GoUpOneFolder) }
                    ) {
                        Icon(
                            painter = painterResource(SharedRes.images.chevron_left),
                            contentDescription = text(SharedRes.strings.go_up),
                            tint = ModusTheme.colors.onTertiary
                        )
                    }

                    // A null folder name shows as empty text; up to two lines are allowed before
                    // ellipsizing.
                    ModusText(
                        text = documentsUiState.currentFolderName ?: "",
                        style = ModusTheme.typography.h3,
                        color = ModusTheme.colors.onTertiary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        },
        actions = {
            if (documentsUiState.isRootFolder) {
                // The overflow button depends only on isRootFolder, so it still shows at the root
                // while an unsupported file is open.
                IconButton(
                    modifier = Modifier
                        .padding(8.dp)
                        .kmpTestTag("topBarMoreIconButtonTag"),
                    onClick = { raiseEvent(ModuleViewEvents.OverflowClickEvent) }
                ) {
                    Icon(
                        tint = ModusTheme.colors.onPrimary,
                        painter = painterResource(imageResource = SharedRes.images.ic_dots),
                        contentDescription = text(SharedRes.strings.more)
                    )
                }
            }

            if (!documentsUiState.canUpload) {
                // A lock indicator appears whenever uploads are not allowed, and tapping it raises
                // LockedFolderTapped.
                IconButton(
                    modifier = Modifier
                        .padding(8.dp)
                        .kmpTestTag("folderLockedIndicatorTag"),
                    onClick = { raiseEvent(ModuleViewEvents.LockedFolderTapped) }
                ) {
                    // Tint follows isRootFolder alone, matching the light-on-dark root styling or
                    // the tertiary subfolder styling.
                    Icon(
                        painter = painterResource(SharedRes.images.lock_outline),
                        contentDescription = text(SharedRes.strings.locked_folder),
                        modifier = Modifier
                            .size(72.dp),
                        tint = if (documentsUiState.isRootFolder) ModusTheme.colors.onPrimary else ModusTheme.colors.onTertiary,
                    )
                }
            }
        },

        colors = topAppBarColors
    )
}

/**
 * Fixed map legend title bar whose close icon calls onClose directly rather than raising a
 * ModuleViewEvents.
 */
@Composable
internal fun MapLegendTopBar(onClose: () -> Unit) {
    TopAppBar(
        title = {
            Text(
                text = text(SharedRes.strings.title_map_legend),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)
            )
        },
        navigationIcon = {
            IconButton(
                onClick = onClose
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = text(SharedRes.strings.close_map_legend),
                    tint = ModusTheme.colors.onPrimary
                )
            }
        }
    )
}
