/*
 * Shows a list of queries as radio rows in a bottom sheet, keeps the user's pick as pending local
 * state, and passes it on only when the apply button is pressed. QueriesListBottomSheetContent
 * owns that pending pick and gives it to every QueryRow, which works out its enabled state, count
 * styling and download indicator from the item's download status. Download requests go out through
 * raiseEvent, and the final choice goes out through onSelectQueryEvent. Two paths can move the
 * pending pick back to the entry whose queryId is -1: each emission of resetFlow, and dismissing
 * the nested manage sheet. When any query is GIS, the manage button and its sheet are not shown.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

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
import com.welvavex.kmp.compose.ui.utils.DragHandleButtonConfig
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueriesListBottomSheetContent(
    queriesListItems: List<QueryState>,
    selectedQueryState: QueryState,
    applyButtonText: String? = text(SharedRes.strings.apply),
    applyButtonStyle: ButtonStyle? = ButtonStyle.PRIMARY,
    resetFlow: SharedFlow<Unit>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    onSelectQueryEvent: (QueryState) -> Unit,
    onHideBottomSheet: () -> Unit,
) {

    // Keyed on nothing, so selectedQueryState is read only on first composition; later values of
    // that parameter do not replace the pending pick.
    var localSavedQueryState by remember { mutableStateOf(selectedQueryState) }
    // If any item is GIS, we hide Manage actions
    val hasGisQuery = queriesListItems.any { it.isGisQuery() }

    // Created once because it only writes the delegated local state, which stays the same object
    // across recompositions.
    val queryToggleEvent = remember() {
        { queryState: QueryState ->
            localSavedQueryState = queryState
        }
    }
    // Rebuilt when raiseEvent changes, so a new callback is never skipped by an old lambda.
    val downloadQueryEvent = remember(raiseEvent) {
        { queryState: QueryState ->
            raiseEvent(ModuleViewEvents.OnDownloadSavedQueryEvent(queryState))
        }
    }
    // The lambda reads localSavedQueryState each time it runs, not when it is created, so apply
    // sends the current pending pick even though the lambda is only rebuilt when
    // onSelectQueryEvent changes.
    val applyQueryEvent = remember(onSelectQueryEvent) {
        { ->
            onSelectQueryEvent(localSavedQueryState)
        }
    }
    // Skipping the partly expanded state means the manage sheet opens straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Saved across state restoration, so an open manage sheet reopens after, for example, a
    // configuration change.
    var isSheetOpen by rememberSaveable { mutableStateOf(false) }
    // Tied to this composition; onDismiss uses it to run the suspending hide of the sheet.
    val coroutineScope = rememberCoroutineScope()

    // Latest list for the long-lived collector below.
    val currentQueriesListItems by rememberUpdatedState(queriesListItems)
    // When the resetFlow emits, we reset the local state to the unsaved query (id == -1)
    LaunchedEffect(Unit) {
        // Started once under LaunchedEffect(Unit) and reads the list through rememberUpdatedState,
        // so it always looks in the newest list. If no entry has queryId -1, the pending pick
        // stays as it is.
        resetFlow.collect {
            // The copy sets showCountText to true, so the reset entry always shows its count,
            // whatever the list item held.
            localSavedQueryState =
                currentQueriesListItems.find { it.queryId == -1L }?.copy(
                    showCountText = true
                ) ?: localSavedQueryState
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("QueriesListBottomSheet")
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
                .kmpTestTag("QueriesListContentContainer"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Queries List Scroll Content
            Column(
                modifier = Modifier.fillMaxSize().weight(1f)
            ) {
                // Remembered so the scroll position holds across recompositions of the sheet.
                val lazyColumnState = rememberLazyListState()
                // Arguments are positional: fill size, the remembered state, 25dp of bottom
                // padding so the last row clears the divider, and 2dp spacing between rows.
                LazyListScrollable(
                    Modifier.fillMaxSize(),
                    lazyColumnState,
                    PaddingValues(bottom = 25.dp),
                    Arrangement.spacedBy(2.dp)
                ) {
                    // Every row gets the same pending pick; each row decides whether it is checked
                    // by comparing queryId.
                    items(queriesListItems) { itemQueryState ->
                        // Display Queries List
                        QueryRow(
                            item = itemQueryState,
                            queryToggleEvent = queryToggleEvent,
                            downloadQueryEvent = downloadQueryEvent,
                            savedQueryState = localSavedQueryState
                        )
                    }
                }

            }
            // Top Divider
            Divider()
            // Apply / Manage Buttons
            Column() {
                // Commits the pending pick before asking the host to hide, so the selection is
                // delivered even though the sheet goes away.
                ModusButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                        .kmpTestTag("QueriesApplyButtonTag"),
                    trailingIcon = null,
                    text = applyButtonText,
                    style = applyButtonStyle,
                    onClick = {
                        applyQueryEvent()
                        onHideBottomSheet()
                    }
                )
                // Show Manage button only if no GIS queries
                if (!hasGisQuery) {
                    // Only sets isSheetOpen; ResponsiveBottomSheetDialog below reads that flag to
                    // show the manage sheet.
                    ModusButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                            .kmpTestTag("ManageQueriesButtonTag"),
                        trailingIcon = null,
                        text = text(SharedRes.strings.manage),
                        style = ButtonStyle.OUTLINE_PRIMARY,
                        onClick = { isSheetOpen = true }
                    )
                }
            }
        }
    }

	// Manage Queries Bottom Sheet

    fun onDismiss() {
        // Runs in a coroutine because hiding the sheet suspends while it animates.
        coroutineScope.launch {
            // Reset the local selection to New Query if the saved query is not downloaded
            val shouldReset = queriesListItems.find {
                // If the pending pick is no longer in the list, find gives null, null is not
                // DOWNLOADED, and the pick is reset. Example: a pick with queryId 7 whose status
                // is now DOWNLOADING is also reset.
                it.queryId == localSavedQueryState.queryId
            }?.downloadStatus != DownloadStatus.DOWNLOADED

            if (shouldReset) {
                // first throws NoSuchElementException when no entry has queryId -1; the resetFlow
                // collector falls back to the current pick instead.
                val newQuery = queriesListItems.first { it.queryId == -1L }
                    .copy(
                    showCountText = true
                )
                // The reset entry carries showCountText = true, the same as in the resetFlow path.
                localSavedQueryState = newQuery
            }
            // The flag is cleared in invokeOnCompletion, which runs when hide finishes or is
            // cancelled, so the dialog stays composed through the closing animation.
            coroutineScope.launch {
                sheetState.hide()
            }.apply {
                invokeOnCompletion {
                    isSheetOpen = false
                }
            }
        }
    }

    // Visible only while the flag is set and no GIS query exists; the back-arrow button and an
    // outside dismissal both go through onDismiss.
    ResponsiveBottomSheetDialog(
        isVisible = !hasGisQuery && isSheetOpen,
        sheetState = sheetState,
        headerTitle = text(SharedRes.strings.manage_queries),
        headerTitleTag = "ManageQueriesListBottomSheetTitleContainer",
        headerCloseBtnConfig = DragHandleButtonConfig(
            null,
            testTag = "ManageQueriesListCloseButton",
            buttonIcon = SharedRes.images.arrow_back,
            buttonIconContentDescription = "Manage Queries List Bottom Sheet Close Button",
            buttonClickEvent = { onDismiss() }
        ),
        onDismissRoutine = { onDismiss() }
    ) {
        // Gets the full list and the same raiseEvent, so manage actions reach the same event
        // handler as downloads.
        ManageQueriesBottomSheetContent(
            queriesListItems = queriesListItems,
            raiseEvent = raiseEvent
        )
    }
}

/**
 * Draws one query: a selectable radio area with an optional count, then, for non-GIS items, a
 * download status cell that can be tapped only while the item is still undownloaded. The row does
 * not change selection itself; it calls queryToggleEvent and downloadQueryEvent and shows checked
 * by comparing queryId with savedQueryState.
 */
@Composable
fun QueryRow(
    item: QueryState,
    queryToggleEvent: (QueryState) -> Unit,
    downloadQueryEvent: (QueryState) -> Unit,
    savedQueryState: QueryState
) {
    // Each flag matches one DownloadStatus value, so at most one of the three is true for an item.
    val isQueryNotDownloaded = item.downloadStatus == DownloadStatus.DOWNLOAD
    val isQueryDownloading = item.downloadStatus == DownloadStatus.DOWNLOADING
    val isQueryDownloaded = item.downloadStatus == DownloadStatus.DOWNLOADED
    val isGisQuery = item.isGisQuery()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.CenterVertically)
                .weight(1f)
                .clickable(enabled = isQueryDownloaded) {
                    // The outer row accepts taps only when the item is downloaded, but the radio
                    // button below is also enabled for GIS items, so a GIS item can be picked
                    // through the radio itself.
                    queryToggleEvent(item)
                }
                .kmpTestTag("SavedQueryRow_${item.title}"),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {

                // Radio Button
                ModusRadioButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .kmpTestTag("SavedQueryRadioButton_${item.title}"),
                    size = RadioButtonSize.LARGE,
                    enabled = isGisQuery || isQueryDownloaded,
                    text = item.title,
                    maxLines = 2,
                    checked = item.queryId == savedQueryState.queryId,
                    onClick = {
                        queryToggleEvent(item)
                    },
                    testTag = "SavedQueryRadioButton_${item.title}_radio"
                )
            }
            // The count is dimmed to 40% opacity until the query is downloaded, so it still shows
            // for items that cannot be picked yet.
            if (item.showCountText){
                // Show saved query's count
                Box(
                    modifier = Modifier
                        .sizeIn(minWidth = 56.dp, minHeight = 56.dp)
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    ModusText(
                        text = "(${item.count})",
                        style = ModusTheme.typography.body1,
                        modifier = Modifier.align(Alignment.Center),
                        color = ModusTheme.colors.onSurface.copy(alpha = if (isQueryDownloaded) 1f else 0.4f),
                    )
                }
            }
        }
        // Show download buttons only for non-GIS queries
        if (!isGisQuery) {
            // Download Status Container
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clickable(enabled = isQueryNotDownloaded) {
                        // Enabled only for DOWNLOAD status, so a tap on a downloading or
                        // downloaded item does nothing.
                        downloadQueryEvent(item)
                    }
                    .kmpTestTag("SavedQueryDownloadButton_${item.title}"),
                contentAlignment = Alignment.TopStart
            ) {
                // A downloading item shows a spinner in place of an icon, and its cell is not
                // clickable.
                if (isQueryDownloading) {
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
                    // These are declared without values and given one in each branch, so the
                    // compiler checks that all three are assigned.
                    val downloadIcon: Painter
                    val downloadIconTestTag: String
                    val downloadIconTint: Color
                    // The else branch covers DOWNLOADED and any other status that is neither
                    // DOWNLOAD nor DOWNLOADING, and shows the success icon for all of them.
                    if (isQueryNotDownloaded) {
                        downloadIcon =
                            painterResource(SharedRes.images.ic_download_no_bg)
                        downloadIconTint = filterChipText
                        downloadIconTestTag = "queryDownloadIcon"
                    } else {
                        downloadIcon =
                            painterResource(SharedRes.images.ic_downloaded)
                        downloadIconTint =
                            ModusTheme.colors.modusSuccessIndicator
                        downloadIconTestTag = "queryDownloadSuccessIcon"
                    }
                    Icon(
                        painter = downloadIcon,
                        contentDescription = "FilterChip Download Status Leading Icon",
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.Center)
                            .kmpTestTag(downloadIconTestTag),
                        tint = downloadIconTint
                    )
                }
            }
        }
    }
}

/**
 * A full-width 1dp line in the outline variant color that separates the list from the buttons.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}
