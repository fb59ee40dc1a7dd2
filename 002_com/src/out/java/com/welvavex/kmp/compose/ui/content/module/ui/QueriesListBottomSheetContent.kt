/*
 * Renders a query picker as a full-screen layout inside a BottomSheetScaffold whose hidden sheet
 * holds the manage-queries content. Selection is held as a local draft, seeded from
 * selectedQueryState. Radio rows, Reset and dismissing the manage sheet update the draft, and only
 * the apply button passes it to onSelectQueryEvent before asking the caller to hide. Each row
 * shows a radio, a count and a download-status control, and download taps go out through
 * raiseEvent. The manage sheet starts with zero peek height; Manage expands it and its done
 * callback hides it, both through a remembered coroutine scope.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetScaffold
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
 * The opt-in is needed because BottomSheetScaffold and its sheet-state functions are experimental
 * Material3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun QueriesListBottomSheetContent(
    queriesListItems: List<QueryState>,
    selectedQueryState: QueryState,
    applyButtonText: String = text(SharedRes.strings.apply),
    applyButtonStyle: ButtonStyle = ButtonStyle.PRIMARY,
    raiseEvent: (ModuleViewEvents) -> Unit,
    onSelectQueryEvent: (QueryState) -> Unit,
    onHideBottomSheet: () -> Unit,
) {
    // Because remember has no keys, the draft is seeded only on first composition, so a later
    // change to selectedQueryState while this is shown does not reset it.
    val localSavedQueryState = remember { mutableStateOf(selectedQueryState) }
    // Toggling only rewrites the draft, and nothing reaches the caller until apply.
    val queryToggleEvent: (QueryState) -> Unit = { queryState ->
        localSavedQueryState.value = queryState
    }
    // Download requests skip the draft and go straight to the caller as OnDownloadSavedQueryEvent.
    val downloadQueryEvent: (QueryState) -> Unit = {
        raiseEvent(ModuleViewEvents.OnDownloadSavedQueryEvent(it))
    }
    // The draft is read at click time, so the latest toggle or reset is what gets applied.
    val applyQueryEvent: () -> Unit = {
        onSelectQueryEvent(localSavedQueryState.value)
    }
    // With skipHiddenState = false and a peek height of 0, the manage sheet can sit fully hidden
    // until Manage expands it.
    val sheetScaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = rememberStandardBottomSheetState(skipHiddenState = false),
    )
    val scope = rememberCoroutineScope()

    BottomSheetScaffold(
        sheetContent = {
            ManageQueriesBottomSheetContent(
                queriesListItems = queriesListItems,
                raiseEvent = raiseEvent,
            ) {
                // hide() suspends until the sheet is hidden. Only then is the draft swapped for
                // the list entry with the same queryId, so its other fields match that entry; if
                // that id is no longer listed, the draft is kept as it was.
                scope.launch {
                    sheetScaffoldState.bottomSheetState.hide()
                    queriesListItems.firstOrNull {
                        it.queryId == localSavedQueryState.value.queryId
                    }?.let { localSavedQueryState.value = it }
                }
            }
        },
        sheetPeekHeight = 0.dp,
        scaffoldState = sheetScaffoldState,
        sheetDragHandle = null,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .kmpTestTag("QueriesListBottomSheet"),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .kmpTestTag("QueriesListBottomSheetTitleContainer"),
            ) {
                // Reset only changes the draft, so the list shows it at once but the caller sees
                // it only after apply.
                ModusButton(
                    text(SharedRes.strings.reset),
                    Modifier
                        .align(Alignment.CenterStart)
                        .kmpTestTag("Queries Reset Button"),
                    null,
                    buttonStyle = ButtonStyle.TEXT_ONLY,
                ) {
                    // Reset picks the list entry with query id -1, or an empty query when there is none
                    localSavedQueryState.value = queriesListItems.firstOrNull {
                        // Rows compare queryId, not isQuerySelected. So when no entry has id -1,
                        // the row shown as selected is whichever one matches the default queryId
                        // of QueryState(), if any.
                        it.queryId == -1L
                    }?.copy(isQuerySelected = true) ?: QueryState()
                }
                ModusText(
                    stringResource(SharedRes.strings.queries),
                    ModusTheme.typography.h5,
                    Modifier.align(Alignment.Center),
                    ModusTheme.colors.onSurface,
                )
                // Close hides without calling onSelectQueryEvent, so draft changes are not handed
                // to the caller.
                IconButton(
                    onClick = onHideBottomSheet,
                    modifier = Modifier.align(Alignment.CenterEnd),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Close",
                    )
                }
            }
            Divider()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .kmpTestTag("QueriesListContentContainer"),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // weight(1f) gives the list the remaining height, which keeps the divider and
                // buttons pinned below it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                ) {
                    LazyListScrollable(
                        Modifier.fillMaxSize(),
                        rememberLazyListState(),
                        PaddingValues(bottom = 25.dp),
                        Arrangement.spacedBy(2.dp),
                    ) {
                        // Every row gets the current draft, so changing the draft recomposes the
                        // rows and moves the selected radio.
                        items(queriesListItems) { item ->
                            QueryRow(
                                item,
                                queryToggleEvent,
                                downloadQueryEvent,
                                localSavedQueryState.value,
                            )
                        }
                    }
                }
                Divider()
                Column {
                    ModusButton(
                        applyButtonText,
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                            .kmpTestTag("QueriesApplyButtonTag"),
                        trailingIcon = null,
                        buttonStyle = applyButtonStyle,
                    ) {
                        // The selection is handed over first and the hide request comes second, so
                        // the caller has the new query by the time it hides the sheet.
                        applyQueryEvent()
                        onHideBottomSheet()
                    }
                    ModusButton(
                        text(SharedRes.strings.manage),
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                            .kmpTestTag("ManageQueriesButtonTag"),
                        trailingIcon = null,
                        buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                    ) {
                        // expand() is a suspend call, so it runs in the remembered scope to slide
                        // the manage sheet over the picker.
                        scope.launch {
                            sheetScaffoldState.bottomSheetState.expand()
                        }
                    }
                }
                // The height is the top safe-content inset plus 5dp; for example, a 24dp inset
                // gives a 29dp gap below the buttons.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(WindowInsets.safeContent.asPaddingValues().calculateTopPadding() + 5.dp),
                )
            }
        }
    }
}

/**
 * Draws one query row. The radio is selected when the item's queryId equals the draft's, and the
 * download status decides what can be tapped and which icon shows.
 */
@Composable
private fun QueryRow(
    item: QueryState,
    queryToggleEvent: (QueryState) -> Unit,
    downloadQueryEvent: (QueryState) -> Unit,
    savedQueryState: QueryState,
) {
    // At most one of these three flags is true. A status other than these three leaves all false,
    // which disables the row and the download target and falls through to the success icon.
    val isDownloadNeeded = item.downloadStatus == DownloadStatus.DOWNLOAD
    val isDownloading = item.downloadStatus == DownloadStatus.DOWNLOADING
    val isDownloaded = item.downloadStatus == DownloadStatus.DOWNLOADED
    val selected = item.queryId == savedQueryState.queryId

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole left area toggles the draft only when the query is downloaded, so a query that
        // is not downloaded can never become the draft.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.CenterVertically)
                .weight(1f)
                .clickable(enabled = isDownloaded) { queryToggleEvent(item) }
                .kmpTestTag("SavedQueryRow_" + item.title),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ModusRadioButton(
                    Modifier
                        .fillMaxWidth()
                        .kmpTestTag("SavedQueryRadioButton_" + item.title),
                    RadioButtonSize.LARGE,
                    isDownloaded,
                    text = item.title,
                    maxLines = 2,
                    selected = selected,
                ) {
                    // The radio's own callback sends the same toggle as tapping the row.
                    queryToggleEvent(item)
                }
            }
            Box(
                modifier = Modifier
                    .sizeIn(minWidth = 56.dp, minHeight = 56.dp)
                    .padding(horizontal = 12.dp),
            ) {
                // The count is drawn at full opacity only for downloaded queries; otherwise it is
                // dimmed to 40% alpha, matching the disabled row.
                ModusText(
                    "(" + item.count + ")",
                    ModusTheme.typography.body1,
                    Modifier.align(Alignment.Center),
                    ModusTheme.colors.onSurface.copy(alpha = if (isDownloaded) 1f else 0.4f),
                )
            }
        }
        // This is a 56dp touch target around a 16dp icon, and it is clickable only in DOWNLOAD
        // status, so the same query cannot be requested again while it is downloading or after it
        // is downloaded.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clickable(enabled = isDownloadNeeded) { downloadQueryEvent(item) }
                .kmpTestTag("SavedQueryDownloadButton_" + item.title),
        ) {
            // While downloading, a spinner with a semantics description replaces the icon.
            if (isDownloading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center)
                        .semantics { contentDescription = "Query Downloading Progress" },
                    color = ModusTheme.colors.primary,
                )
            } else {
                // The icon, tint and test tag are chosen together. DOWNLOAD gives the download
                // icon, and every other non-downloading status gives the success icon.
                val (painterResource, tint, testTag) = if (isDownloadNeeded) {
                    Triple(
                        painterResource(SharedRes.images.ic_download_no_bg),
                        filterChipText,
                        "queryDownloadIcon",
                    )
                } else {
                    Triple(
                        painterResource(SharedRes.images.ic_downloaded),
                        ModusTheme.colors.modusSuccessIndicator,
                        "queryDownloadSuccessIcon",
                    )
                }
                Icon(
                    painter = painterResource,
                    contentDescription = "FilterChip Download Status Leading Icon",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center)
                        .kmpTestTag(testTag),
                    tint = tint,
                )
            }
        }
    }
}

/**
 * Shared 1dp full-width separator in outlineVariant, used under the title bar and between the list
 * and the buttons.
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
