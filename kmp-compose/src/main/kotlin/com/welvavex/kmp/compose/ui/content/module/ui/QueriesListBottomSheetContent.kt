/*
 * Renders a query picker inside a bottom sheet. The user marks one query with radio buttons, can
 * start downloads for each row, and confirms the choice with an apply button. The pending choice
 * lives in a remembered MutableState seeded from selectedQueryState. Row taps and Reset change
 * only that local value, and only Apply passes it out through onSelectQueryEvent before hiding. A
 * second management sheet sits in the BottomSheetScaffold with zero peek height. The Manage button
 * expands it, and its callback hides it again and refreshes the pending choice from the current
 * list. When any item is a GIS query, both the management sheet and its button are left out.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.Icons
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.DEFAULT_QUERY_ID
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * The caller owns the real selection and visibility, and this composable only reports through the
 * three callbacks. A null applyButtonText shows an empty label, and a null applyButtonStyle falls
 * back to PRIMARY, so passing null never removes the apply button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueriesListBottomSheetContent(
    queriesListItems: List<QueryState>,
    selectedQueryState: QueryState,
    applyButtonText: String? = text(SharedRes.strings.apply),
    applyButtonStyle: ButtonStyle? = ButtonStyle.PRIMARY,
    raiseEvent: (ModuleViewEvents) -> Unit,
    onSelectQueryEvent: (QueryState) -> Unit,
    onHideBottomSheet: () -> Unit,
) {
    // The remember call has no keys, so the value is seeded from selectedQueryState only on first
    // composition. A later selectedQueryState from the caller does not overwrite a choice already
    // made in this sheet while it stays composed.
    val localSavedQueryState = remember {
        mutableStateOf(selectedQueryState)
    }
    // The flag is list-wide: one GIS item hides the manage sheet and button for the whole list. An
    // empty list gives false, so the manage controls still show.
    val isGisQuery = queriesListItems.any { it.isGisQuery }
    // Toggling only rewrites the pending local value. Nothing reaches the caller until Apply is
    // pressed.
    val queryToggleEvent: (QueryState) -> Unit = { queryState ->
        localSavedQueryState.value = queryState
    }

    // Downloads go out at once through raiseEvent and do not wait for Apply, so a download started
    // here runs even if the sheet is closed without applying.
    val downloadQueryEvent: (QueryState) -> Unit = { queryState ->
        raiseEvent(ModuleViewEvents.OnDownloadSavedQueryEvent(queryState))
    }

    // skipHiddenState = false lets the sheet reach the hidden state that hide() needs. With a zero
    // peek height and no drag handle, the sheet can only be opened through expand().
    val manageQueriesSheetState: BottomSheetScaffoldState =
        rememberBottomSheetScaffoldState(
            bottomSheetState = rememberStandardBottomSheetState(skipHiddenState = false),
        )
    // expand() and hide() are suspend calls, so click handlers launch them in this
    // composition-bound scope. Any animation still running is cancelled if this composable leaves
    // the composition.
    val coroutineScope = rememberCoroutineScope()

    BottomSheetScaffold(
        sheetContent = {
            if (!isGisQuery) {
                ManageQueriesBottomSheetContent(
                    queriesListItems = queriesListItems,
                    raiseEvent = raiseEvent,
                ) {
                    // The callback launches a coroutine because onManageQueriesSheetOpened
                    // suspends on hide() before it reads the list.
                    coroutineScope.launch {
                        onManageQueriesSheetOpened(
                            queriesListItems = queriesListItems,
                            manageQueriesSheetState = manageQueriesSheetState,
                            currentSavedQueryState = localSavedQueryState,
                        )
                    }
                }
            }
        },
        scaffoldState = manageQueriesSheetState,
        sheetPeekHeight = 0.dp,
        sheetDragHandle = null,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .kmpTestTag("QueriesListBottomSheet"),
            ) {
                // The title bar is a fixed 60 dp Box. Its three children are placed by alignment
                // alone, start, center and end, so a long title can overlap the buttons.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .kmpTestTag("QueriesListBottomSheetTitleContainer"),
                ) {
                    ModusButton(
                        text = text(SharedRes.strings.reset),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .kmpTestTag("Queries Reset Button"),
                        leadingIcon = null,
                        style = ButtonStyle.TEXT_ONLY,
                        onClick = {
                            val defaultGisQuery = queriesListItems.firstOrNull {
                                // Reset picks the list entry whose id is DEFAULT_QUERY_ID and
                                // copies it with isGisQuery set to true. If no entry has that id,
                                // it uses a QueryState built with default arguments. Like a row
                                // tap, this only changes the pending value, and Apply is still
                                // needed.
                                it.queryId == DEFAULT_QUERY_ID
                            }?.copy(isGisQuery = true) ?: QueryState()
                            localSavedQueryState.value = defaultGisQuery
                        },
                    )
                    ModusText(
                        modifier = Modifier.align(Alignment.Center),
                        text = stringResource(SharedRes.strings.queries),
                        style = ModusTheme.typography.h5,
                        color = ModusTheme.colors.onSurface,
                    )
                    // Close only hides the sheet and never calls onSelectQueryEvent, so a pending
                    // choice is not delivered.
                    IconButton(
                        modifier = Modifier.align(Alignment.CenterEnd),
                        onClick = onHideBottomSheet,
                    ) {
                        queriesListCloseIcon()
                    }
                }
                Divider()
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .kmpTestTag("QueriesListContentContainer"),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // weight(1f) gives the list only the height left over. This keeps the divider
                    // and the buttons below it on screen however many rows there are.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f),
                    ) {
                        // The arguments are positional, so their order must match
                        // LazyListScrollable's parameters. The 25 dp bottom padding keeps the last
                        // row clear of the divider.
                        LazyListScrollable(
                            Modifier.fillMaxSize(),
                            rememberLazyListState(),
                            PaddingValues(bottom = 25.dp),
                            Arrangement.spacedBy(2.dp),
                        ) {
                            // Each row receives localSavedQueryState.value, so every row
                            // recomposes when the pending choice changes and can redraw its radio
                            // state.
                            items(queriesListItems) { queryState ->
                                QueryRow(
                                    item = queryState,
                                    queryToggleEvent = queryToggleEvent,
                                    downloadQueryEvent = downloadQueryEvent,
                                    savedQueryState = localSavedQueryState.value,
                                )
                            }
                        }
                    }

                    Divider()
                    Column {
                        // The handler hands the pending value to onSelectQueryEvent before it
                        // calls onHideBottomSheet. The caller therefore has the new selection by
                        // the time it handles the hide.
                        ModusButton(
                            text = applyButtonText ?: "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = 16.dp,
                                    top = 12.dp,
                                    end = 16.dp,
                                    bottom = 6.dp,
                                )
                                .kmpTestTag("QueriesApplyButtonTag"),
                            trailingIcon = null,
                            style = applyButtonStyle ?: ButtonStyle.PRIMARY,
                            onClick = {
                                onSelectQueryEvent(
                                    localSavedQueryState.value,
                                )
                                onHideBottomSheet()
                            },
                        )
                        // This uses the same list-wide flag as sheetContent, so the button is
                        // never shown when there is no management sheet to expand.
                        if (!isGisQuery) {
                            ModusButton(
                                text = text(SharedRes.strings.manage),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        start = 16.dp,
                                        top = 12.dp,
                                        end = 16.dp,
                                        bottom = 6.dp,
                                    )
                                    .kmpTestTag("ManageQueriesButtonTag"),
                                trailingIcon = null,
                                style = ButtonStyle.OUTLINE_PRIMARY,
                                onClick = {
                                    coroutineScope.launch {
                                        // Expanding reveals the management sheet over this
                                        // content. The sheet was hidden until now because its peek
                                        // height is zero.
                                        onManageQueriesButtonClicked(
                                            manageQueriesSheetState = manageQueriesSheetState,
                                        )
                                    }
                                },
                            )
                        }
                    }
                    // The spacer height is the safe-content top inset plus 5 dp. For example, a 24
                    // dp inset gives a 29 dp spacer under the buttons.
                    val bottomInsetPadding = WindowInsets.safeContent.asPaddingValues()
                        .calculateTopPadding() + 5.dp
                    Spacer(modifier = Modifier.fillMaxWidth().height(bottomInsetPadding))
                }
            }
        },
    )
}

/**
 * Draws one query: a radio button with its title, an optional count, and, for non-GIS items, a 56
 * dp download-status cell. Selection goes through queryToggleEvent and downloads through
 * downloadQueryEvent.
 */
@Composable
private fun QueryRow(
    item: QueryState,
    queryToggleEvent: (QueryState) -> Unit,
    downloadQueryEvent: (QueryState) -> Unit,
    savedQueryState: QueryState,
) {
    // At most one of these three flags is true. Any other status leaves all three false, so the
    // row is not clickable and the indicator falls into the success-icon branch below.
    val isDownloadPending = item.downloadStatus == DownloadStatus.DOWNLOAD
    val isDownloading = item.downloadStatus == DownloadStatus.DOWNLOADING
    val isDownloaded = item.downloadStatus == DownloadStatus.DOWNLOADED
    val isGisQuery = item.isGisQuery
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tapping the row area is allowed only for downloaded items. A GIS item that is not
        // downloaded can still be chosen through its radio button, because that button's enabled
        // test also accepts isGisQuery.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.CenterVertically)
                .weight(1f)
                .clickable(
                    enabled = isDownloaded,
                ) {
                    queryToggleEvent(item)
                }
                .kmpTestTag("SavedQueryRow_${item.title}"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Selection compares only queryId. So the isGisQuery copy that Reset stores still
                // marks the matching list row as selected.
                ModusRadioButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .kmpTestTag("SavedQueryRadioButton_${item.title}"),
                    size = RadioButtonSize.LARGE,
                    enabled = isGisQuery || isDownloaded,
                    text = item.title,
                    maxLines = 2,
                    selected = item.queryId == savedQueryState.queryId,
                    onClick = {
                        queryToggleEvent(item)
                    },
                )
            }
            // The count shows in brackets, for example a count of 12 as "(12)". It is drawn at 40
            // percent alpha until the item is downloaded.
            if (item.showCountText) {
                Box(
                    modifier = Modifier
                        .sizeIn(minWidth = 56.dp, minHeight = 56.dp)
                        .padding(horizontal = 12.dp),
                ) {
                    ModusText(
                        modifier = Modifier
                            .align(Alignment.Center),
                        text = "(${item.count})",
                        style = ModusTheme.typography.body1,
                        color = ModusTheme.colors.onSurface.copy(
                            alpha = if (isDownloaded) 1f else 0.4f,
                        ),
                    )
                }
            }
        }

        // GIS items get no download cell, so their row is just the radio button and the optional
        // count.
        if (!isGisQuery) {
            // Download status indicator
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clickable(
                        enabled = isDownloadPending,
                    ) {
                        // The cell is clickable only while the status is DOWNLOAD, so a running or
                        // finished download cannot be started twice from here.
                        downloadQueryEvent(item)
                    }
                    .kmpTestTag(testTag = "SavedQueryDownloadButton_${item.title}"),
            ) {
                // A downloading item shows a 16 dp spinner in place of an icon, and the cell is
                // not clickable in this state.
                if (isDownloading) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.Center)
                            .semantics {
                                contentDescription = "Query Downloading Progress"
                            },
                        color = ModusTheme.colors.primary,
                    )
                } else {
                    // Destructuring the Triple picks the painter, tint and test tag together, so
                    // the icon's look and its test tag always match the same branch.
                    val (iconPainter, iconColor, iconTestTag) = if (isDownloadPending) {
                        Triple(
                            first = painterResource(SharedRes.images.ic_download_no_bg),
                            second = filterChipText,
                            third = "queryDownloadIcon",
                        )
                    } else {
                        Triple(
                            first = painterResource(SharedRes.images.ic_downloaded),
                            second = ModusTheme.colors.modusSuccessIndicator,
                            third = "queryDownloadSuccessIcon",
                        )
                    }
                    Icon(
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.Center)
                            .kmpTestTag(testTag = iconTestTag),
                        painter = iconPainter,
                        contentDescription = "FilterChip Download Status Leading Icon",
                        tint = iconColor,
                    )
                }
            }
        }
    }
}

/**
 * This 1 dp full-width line in outlineVariant separates the title bar from the list and the list
 * from the buttons.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}

// Runs when the manage sheet closes: hides it, then takes the pending choice again from the list by
// queryId so it carries the list's current fields. An id no longer in the list keeps the old value.
private suspend fun onManageQueriesSheetOpened(
    queriesListItems: List<QueryState>,
    manageQueriesSheetState: BottomSheetScaffoldState,
    currentSavedQueryState: MutableState<QueryState>,
) {
    manageQueriesSheetState.bottomSheetState.hide()
    // Matching is by queryId only, so the list entry replaces the pending value whole. For
    // example, a Reset choice copied with isGisQuery = true comes back with the list item's own
    // isGisQuery.
    queriesListItems.firstOrNull {
        it.queryId == currentSavedQueryState.value.queryId
    }?.let { currentSavedQueryState.value = it }
}

/**
 * expand() suspends until the sheet finishes opening, which is why the Manage button calls this
 * inside coroutineScope.launch.
 */
private suspend fun onManageQueriesButtonClicked(manageQueriesSheetState: BottomSheetScaffoldState) {
    manageQueriesSheetState.bottomSheetState.expand()
}

@Composable
private fun queriesListCloseIcon() {
    // The close icon carries a fixed content description so accessibility services and tests can
    // find the close button.
    Icon(
        painter = painterResource(SharedRes.images.close),
        contentDescription = "Queries List Bottom Sheet Close Button",
    )
}
