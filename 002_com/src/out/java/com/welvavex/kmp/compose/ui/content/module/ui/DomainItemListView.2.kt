/*
 * Draws a module's domain items as an adaptive grid of cards, plus a placeholder grid for loading
 * and a centred message for an empty result. DomainItemList hands each display item to
 * DomainItemListItem. That function asks once per item ID for the item's location through
 * onRaiseEvents, then renders badges, text lines and a footer. DomainItemFooter chooses its
 * buttons from the item's sync and draft flags and from a QuickActionConfig looked up by
 * classification ID, and opens MoreActionsSheet for the remaining actions. Most user choices leave
 * as ModuleViewEvents or plain callbacks; only UI state, such as sheet visibility and the location
 * flag, is kept here.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.data.GlobalState
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.documents.OfflineTag
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.DomainItemSyncStatus

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

import kotlinx.coroutines.launch

@Composable
fun DomainItemList(
    filteredScreenListItems: List<DomainItemListDisplayItem>,
    state: DomainItemListViewState,
    onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
    onViewOnMap: (Long) -> Unit,
    onView3dModels: () -> Unit,
    domainItemLazyGridState: LazyGridState,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (classificationId: String) -> QuickActionConfig,
) {
    // A ScrollState of its own, separate from domainItemLazyGridState, backs the vertical
    // scrollable modifier handed to LazyGridScrollable; the grid itself scrolls through
    // domainItemLazyGridState.
    val listScrollState = rememberScrollState()
    LazyGridScrollable(
        Modifier.scrollable(
            state = listScrollState,
            orientation = Orientation.Vertical
        ),
        domainItemLazyGridState,
    ) {
        // GridCells.Adaptive(300.dp) fits as many columns as the width allows, counting the 16dp
        // gap, and stretches them to fill the row. For example, 640dp of usable width fits two
        // cells (300 + 16 + 300 = 616) but not three (916), so it shows two columns of about
        // 312dp.
        LazyVerticalGrid(
            modifier = Modifier
                .kmpTestTag("domainItemListLazyVerticalGridTag")
                .fillMaxSize()
                .background(color = ModusTheme.colors.background),
            state = domainItemLazyGridState,
            contentPadding = PaddingValues(
                start = 8.dp,
                top = 0.dp,
                end = 8.dp,
                bottom = 82.dp
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            columns = GridCells.Adaptive(300.dp),
        ) {
            // No key is given, so cells are matched by position. The per-item saved state in
            // DomainItemListItem is keyed by domainItemId, so that flag still follows the item
            // when the filtered list reorders.
            itemsIndexed(filteredScreenListItems) { _, item ->
                DomainItemListItem(
                    domainItemDisplayItem = item,
                    onDomainItemSelectEvent = onDomainItemSelected,
                    onViewOnMap = onViewOnMap,
                    onView3dModels = onView3dModels,
                    onRaiseEvents = onRaiseEvents,
                    getQuickActionConfig = getQuickActionConfig
                )
            }
            // Placeholders are appended below the real cards only while a further page is loading:
            // the list must already have items, and the end has not been reached. An empty list
            // that is loading gets no placeholders from this grid.
            if (state.isLoadingDomainItems && filteredScreenListItems.isNotEmpty() && !state.isEndOfScroll) {
                // Twenty shimmer cells use the same 140dp height as the standalone
                // ShimmerLoadingList.
                items(20) {
                    ModusCard(NO_ROUTE) {
                        ShimmerBox(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(140.dp),
                            cornerRadius = DomainItemList.DOMAIN_SHIMMER_BOX_CORNER_RADIUS.dp
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun DomainItemListItem(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onDomainItemSelectEvent: (domainItemDisplayItem: DomainItemListDisplayItem) -> Unit,
    onViewOnMap: (domainItemId: Long) -> Unit,
    onView3dModels: () -> Unit,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (classificationId: String) -> QuickActionConfig,
) {
    // rememberSaveable is keyed by domainItemId, so the flag resets to false when this slot shows
    // a different item, and it survives recreation for the same item.
    var locationLoaded by rememberSaveable(domainItemDisplayItem.domainItemId) { mutableStateOf(false) }
    // Request the item's location only once, even across recreation
    LaunchedEffect(domainItemDisplayItem.domainItemId) {
        // The flag is set before the event is raised. A restart of the effect with a restored true
        // value therefore sends nothing, and each item ID triggers LoadDomainItemLocation at most
        // once per saved state.
        if (!locationLoaded) {
            locationLoaded = true
            onRaiseEvents(ModuleViewEvents.LoadDomainItemLocation(domainItemDisplayItem.domainItemId))
        }
    }
    // Tapping anywhere on the card selects the item. The footer buttons inside it handle their own
    // clicks.
    ModusCard(
        { onDomainItemSelectEvent(domainItemDisplayItem) },
        "domainItemListItemContainerTag"
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Badges
            if (domainItemDisplayItem.badges.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.padding(
                        start = 16.dp,
                        top = 16.dp,
                        end = 16.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    domainItemBadges(domainItemDisplayItem)
                }
            }

            // Details
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = 16.dp,
                        vertical = 8.dp,
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    modifier = Modifier.kmpTestTag("domainItemListItemTitleTag"),
                    text = domainItemDisplayItem.title,
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.h4,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    modifier = Modifier.kmpTestTag("domainItemListItemSubTitleTag"),
                    text = domainItemDisplayItem.description,
                    color = ModusTheme.colors.onSurfaceVariant,
                    style = ModusTheme.typography.h5,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(Modifier.height(4.dp))
                // Blank detail lines are dropped rather than drawn as empty one-line rows. For
                // example, details ["A", "", "B"] renders two lines.
                domainItemDisplayItem.details.filter { it.isNotEmpty() }.forEach { line ->
                    Text(
                        modifier = Modifier.kmpTestTag("domainItemListItemDetailsTag"),
                        text = line,
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.body,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // The footer is the last child of the card column, below the padded details block.
            DomainItemFooter(
                domainItemDisplayItem = domainItemDisplayItem,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                onRaiseEvents = onRaiseEvents,
                getQuickActionConfig = getQuickActionConfig
            )
        }
    }
}

@Composable
fun DomainItemFooter(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onViewOnMap: (domainItemId: Long) -> Unit,
    onView3dModels: () -> Unit,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (classificationId: String) -> QuickActionConfig
) {
    // skipPartiallyExpanded makes the sheet open straight to its full height rather than stopping
    // halfway.
    val moreActionsSheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Sheet visibility is saved, so an open sheet is composed again after recreation. Each footer
    // keeps its own flag.
    var showMoreActionsSheet by rememberSaveable { mutableStateOf(value = false) }
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .padding(
                start = 16.dp,
                end = 16.dp,
                bottom = 8.dp
            )
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        if (domainItemDisplayItem.isUnsynced) {
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = "Unsynced Icon",
                modifier = Modifier.kmpTestTag("Unsynced Icon"),
            )
        }

        // The config is fetched on every recomposition of the footer by the item's classification
        // ID. Its listActions feed both the more button and the sheet.
        val quickActionConfig = getQuickActionConfig(domainItemDisplayItem.classificationId)

        // Actions are matched by comparing the action string with the enum's displayName. Drafts
        // lose DUPLICATE, and all other items lose DISCARD_DRAFT, so exactly one of the two can
        // appear.
        val list = if (domainItemDisplayItem.isDraft) {
            quickActionConfig.listActions.filter {
                it.action != QuickActionItems.DUPLICATE.displayName
            }
        } else {
            quickActionConfig.listActions.filter {
                it.action != QuickActionItems.DISCARD_DRAFT.displayName
            }
        }
        // Items that support on-demand loading also drop MANUAL_SYNC, because the footer gives
        // them a sync button of their own. For example, config [DUPLICATE, MANUAL_SYNC, LOCATE] on
        // a non-draft on-demand item leaves [DUPLICATE, LOCATE]. The list is rebuilt on each
        // recomposition, not remembered.
        val moreActions = list.toMutableStateList().apply {
            if (domainItemDisplayItem.supportsOnDemandLoading) {
                removeAll { it.action == QuickActionItems.MANUAL_SYNC.displayName }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The offline tag appears only for on-demand items that are already SYNCED. Otherwise
            // a weighted spacer takes the free width, so the button row still sits at the end.
            if (domainItemDisplayItem.supportsOnDemandLoading &&
                domainItemDisplayItem.syncStatus == DomainItemSyncStatus.SYNCED
            ) {
                OfflineTag()
            } else {
                Spacer(Modifier.weight(1f))
            }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // While the item is QUEUED or DOWNLOADING, a 32dp spinner takes the place of the
                // sync button. In every other status, only on-demand items get the button.
                when (domainItemDisplayItem.syncStatus) {
                    DomainItemSyncStatus.QUEUED, DomainItemSyncStatus.DOWNLOADING -> {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .kmpTestTag("domainItemListItemSyncingTag")
                                .size(32.dp),
                            color = ModusTheme.colors.primary,
                            strokeWidth = 2.dp
                        )
                    }

                    else -> {
                        if (domainItemDisplayItem.supportsOnDemandLoading) {
                            // Sends the whole display item rather than its ID, the same event the
                            // MANUAL_SYNC sheet action raises.
                            RoundedImageButton(
                                modifier = Modifier.kmpTestTag("domainItemListItemDownloadDetailsButton"),
                                painter = painterResource(SharedRes.images.sync),
                                size = 32.dp,
                                contentDescription = text(SharedRes.strings.make_document_available_offline),
                                onClick = {
                                    onRaiseEvents(
                                        ModuleViewEvents.OnSyncEvent(
                                            domainItemDisplayItem
                                        )
                                    )
                                },
                            )
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                // The 3D models button depends on a global switch, not on the item, and its
                // callback takes no item ID.
                if (GlobalState.isWelvavexConnectEnabled()) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("domainItemListItemView3DModelsButton"),
                        painter = painterResource(SharedRes.images.ic_three_d_models_outline),
                        size = 32.dp,
                        contentDescription = "3d_model",
                        onClick = {
                            onView3dModels()
                        },
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // Each optional button is followed by its own 8dp spacer, so the gaps stay even
                // whichever buttons are missing.
                if (domainItemDisplayItem.showViewOnMap) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("domainItemListItemViewOnMap"),
                        painter = painterResource(SharedRes.images.location_on),
                        size = 32.dp,
                        contentDescription = stringResource(SharedRes.strings.map_marker),
                        onClick = {
                            onViewOnMap(domainItemDisplayItem.domainItemId)
                        },
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // With no actions left after filtering, the more button is not shown and the sheet
                // can never open.
                if (moreActions.isNotEmpty()) {
                    RoundedImageButton(
                        painter = painterResource(SharedRes.images.ic_more_vertical),
                        size = 32.dp,
                        contentDescription = stringResource(SharedRes.strings.more_actions),
                        onClick = {
                            scope.launch {
                                // The flag must be true first so that the sheet is in composition
                                // before show() animates it.
                                showMoreActionsSheet = true
                                moreActionsSheetState.show()
                            }
                        },
                    )
                }
            }
        }

        // The sheet exists in composition only while the flag is set. Closing it removes it
        // entirely.
        if (showMoreActionsSheet) {
            // CompositionLocals can only be read during composition, so the URI handler is
            // captured here for use in the click callback below.
            val localUriHandler = LocalUriHandler.current
            // hide() suspends until the sheet's closing animation ends, and only then is the flag
            // cleared. Clearing it first would drop the sheet from composition with no animation.
            val onClose = {
                scope.launch {
                    moreActionsSheetState.hide()
                    showMoreActionsSheet = false
                }
            }
            // Names are compared with fixed strings, not with the displayName values used for
            // filtering. Any other name is only logged. Every branch, including the unmatched one,
            // is followed by onClose, so the sheet always closes after a choice.
            val onOptionsSelected: (String) -> Unit = { actionName ->
                when (actionName) {
                    "OPEN_IN_WEB_APP" -> {
                        // This is the one action handled in place, not raised as an event. It runs
                        // in the footer's coroutine scope, alongside the closing coroutine that
                        // onClose launches.
                        scope.launch {
                            openInWebApp(domainItemDisplayItem, localUriHandler)
                        }
                    }
                    "DISCARD_DRAFT" -> {
                        onRaiseEvents(
                            ModuleViewEvents.OnDiscardDraftEvent(
                                domainItemDisplayItem.domainItemId
                            )
                        )
                    }
                    "LOCATE" -> {
                        onRaiseEvents(
                            ModuleViewEvents.OnAdvanceLocateEvent(
                                domainItemDisplayItem.domainItemId
                            )
                        )
                    }
                    "CREATE_RELATED_ACTIVITY" -> {
                        // Passes the item's ID and classification ID, with the two further
                        // arguments fixed at true and null.
                        onRaiseEvents(
                            ModuleViewEvents.OnCreateRelatedActivityEvent(
                                domainItemDisplayItem.domainItemId,
                                domainItemDisplayItem.classificationId,
                                true,
                                null
                            )
                        )
                    }
                    "DIRECTIONS" -> {
                        onRaiseEvents(
                            ModuleViewEvents.OnDrivingDirectionsEvent(
                                domainItemDisplayItem.domainItemId
                            )
                        )
                    }
                    "MANUAL_SYNC" -> {
                        onRaiseEvents(
                            ModuleViewEvents.OnSyncEvent(
                                domainItemDisplayItem
                            )
                        )
                    }
                    "DUPLICATE" -> {
                        onRaiseEvents(
                            ModuleViewEvents.OnDuplicate(domainItemDisplayItem.domainItemId)
                        )
                    }

                    else -> info("Action not handled: $actionName")
                }
                onClose()
            }
            // Both callbacks are wrapped in lambdas because onClose returns the launched Job,
            // while the sheet expects functions that return Unit.
            MoreActionsSheet(
                sheetState = moreActionsSheetState,
                onOptionsSelected = { onOptionsSelected(it) },
                moreActions = moreActions,
                onClose = { onClose() }
            )
        }
    }
}

@Composable
private fun MoreActionsSheet(
    sheetState: SheetState,
    onOptionsSelected: (String) -> Unit,
    moreActions: List<QuickActionItem>,
    onClose: () -> Unit
) {
    // Zero content insets leave the sheet's content unpadded for system bars. A swipe or scrim tap
    // reaches onDismissRequest and goes through the same onClose, so the visibility flag is
    // cleared in that case too.
    ModalBottomSheet(
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.more_actions),
                showCloseButton = true,
                onCloseClicked = onClose
            )
        },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
        onDismissRequest = { onClose() },
        sheetState = sheetState,
    ) {
        LazyColumn(
            contentPadding = PaddingValues(
                bottom = 20.dp
            ),
            modifier = Modifier.background(ModusTheme.colors.surface)
        ) {
            // Each action gets its own lazy item, in config order after filtering, and each one
            // reports its selection through onOptionsSelected.
            moreActions.forEach { action ->
                item {
                    moreActionItem(
                        quickAction = action,
                        onOptionsItemSelected = onOptionsSelected
                    )
                }
            }
        }
    }
}

@Composable
fun ShimmerLoadingList() {
    // Uses the same padding, spacing and 300dp adaptive columns as DomainItemList, so the
    // placeholders line up with the cards that replace them. Unlike DomainItemList, it has no
    // fillMaxSize.
    LazyVerticalGrid(
        modifier = Modifier
            .kmpTestTag("domainItemListShimmerVerticalGridTag")
            .background(color = ModusTheme.colors.background),
        contentPadding = PaddingValues(
            start = 8.dp,
            top = 0.dp,
            end = 8.dp,
            bottom = 82.dp
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        columns = GridCells.Adaptive(300.dp)
    ) {
        items(20) {
            ModusCard(NO_ROUTE) {
                ShimmerBox(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp),
                    cornerRadius = DomainItemList.DOMAIN_SHIMMER_BOX_CORNER_RADIUS.dp
                )
            }
        }
    }
}

@Composable
fun EmptyPlaceHolder(placeHolder: String, isBottomSheet: Boolean = false) {
    // WindowWidthSizeClass is a value class, not an enum, so the when below needs an else.
    // Unmatched classes fall back to the compact padding.
    val windowSizeClass = calculateWindowSizeClass().widthSizeClass
    val topPadding = when (windowSizeClass) {
        WindowWidthSizeClass.Compact -> {
            50.dp
        }
        WindowWidthSizeClass.Medium -> {
            100.dp
        }
        WindowWidthSizeClass.Expanded -> {
            150.dp
        }

        else -> 50.dp
    }
    val modifier =
        Modifier.kmpTestTag("domainItemListEmptyPlaceHolder").fillMaxSize()
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(
            top = if (isBottomSheet) {
                10.dp
            } else {
                topPadding
            }
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A single lazy item holds the message, centred horizontally below the top padding.
        item {
            emptyPlaceHolderItem(placeHolder)
        }
    }
}
