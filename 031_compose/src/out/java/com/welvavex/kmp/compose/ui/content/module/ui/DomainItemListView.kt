/*
 * Draws a module's domain items as an adaptive grid of cards, with a pagination row at the end
 * while more items load, plus a shimmer grid for loading and an empty-list placeholder. Each card
 * shows badges, a title, a description and detail lines, then a footer. The footer's buttons are
 * worked out per item from the quick action config for its classification, its draft, sync and
 * on-demand flags, and the global 3D models flag. Quick actions that don't fit inline go to a
 * bottom sheet. Inline and sheet actions both go through one handler, which turns an option name
 * into a ModuleViewEvents event passed up through onRaiseEvents, while card selection, map and 3D
 * models use their own callbacks.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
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
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.documents.OfflineTag
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.DomainItemSyncStatus
import com.welvavex.util.toImageBitmap
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Grid of domain items with a pagination loading indicator
 */
@Composable
fun DomainItemList(
    filteredScreenListItems: List<DomainItemListDisplayItem>,
    state: DomainItemListViewState,
    onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
    onViewOnMap: (domainItemId: Long) -> Unit,
    onView3dModels: () -> Unit,
    domainItemLazyGridState: LazyGridState,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (classificationId: String) -> QuickActionConfig
) {
    // This scroll state drives only the scrollable modifier on the wrapper; the grid scrolls with
    // domainItemLazyGridState, which the caller owns, so its position survives this composable
    // leaving and re-entering composition.
    val listScrollState = rememberScrollState()
    LazyGridScrollable(modifier = Modifier.scrollable(listScrollState, Orientation.Vertical), lazyGridState = domainItemLazyGridState) {
        // Adaptive cells fit as many columns of at least 300 dp as the width allows, so a phone
        // gets one column and a wide window gets several. The 82 dp bottom padding leaves empty
        // space below the last row.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 300.dp),
            modifier = Modifier
                .kmpTestTag("domainItemListLazyVerticalGridTag")
                .fillMaxSize()
                .background(ModusTheme.colors.background),
            contentPadding = PaddingValues(
                start = 8.dp,
                top = 0.dp,
                end = 8.dp,
                bottom = 82.dp
            ),
            state = domainItemLazyGridState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Items are keyed by position only, so if the filtered list is reordered, each card's
            // remembered state, such as the footer's sheet flag, stays with its slot and not with
            // its item.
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

            // The pagination row shows only while a load runs, the list already has items and the
            // end has not been reached, so a first load with an empty list adds no row here.
            if (state.isLoadingDomainItems && filteredScreenListItems.isNotEmpty() && state.isEndOfScroll.not()) {
                item {
                    PaginationLoadingListItem()
                }
            }
        }
    }
}

/**
 * Individual list item with selection and quick actions
 */
@Composable
fun DomainItemListItem(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onDomainItemSelectEvent: (DomainItemListDisplayItem) -> Unit,
    onViewOnMap: (domainItemId: Long) -> Unit,
    onView3dModels: () -> Unit,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (classificationId: String) -> QuickActionConfig,
) {
    // Keyed on the item id, this raises LoadDomainItemLocation once each time the card enters
    // composition. Because the lazy grid disposes cards that scroll off screen, scrolling a card
    // back into view raises the event again.
    LaunchedEffect(domainItemDisplayItem.domainItemId) {
        onRaiseEvents(ModuleViewEvents.LoadDomainItemLocation(domainItemDisplayItem.domainItemId))
    }
    // A tap anywhere on the card selects the item; the footer buttons inside handle their own
    // clicks.
    ModusCard(
        onClick = { onDomainItemSelectEvent(domainItemDisplayItem) },
        tag = "domainItemListItemContainerTag"
    ) {
        Column {
            // The badge row, with its top padding, is left out when there are no badges, so cards
            // without badges start directly with the title.
            if (domainItemDisplayItem.badges.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, top = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A badge with no border color uses its background color for the border, so
                    // every badge has the same 1 dp outline width and height whether or not it has
                    // a visible border.
                    domainItemDisplayItem.badges.forEach { item ->
                        ModusBadge(
                            modifier = Modifier
                                .background(
                                    color = item.backgroundColor,
                                    shape = ModusTheme.shapes.standardButton
                                )
                                .border(
                                    width = 1.dp,
                                    color = item.borderColor ?: item.backgroundColor,
                                    shape = ModusTheme.shapes.standardButton
                                )
                                .padding(horizontal = 4.dp, vertical = 2.dp)
                                .height(24.dp)
                                .wrapContentHeight(align = Alignment.CenterVertically),
                            text = item.text,
                            textColor = item.textColor,
                            icon = item.badgeIcon?.toImageBitmap()
                        )

                    }
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Center
            ) {
                // The title may wrap to two lines and the description is held to one; both are cut
                // with an ellipsis.
                Text(
                    text = domainItemDisplayItem.title,
                    maxLines = 2,
                    modifier = Modifier.kmpTestTag("domainItemListItemTitleTag"),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    style = ModusTheme.typography.h4
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = domainItemDisplayItem.description,
                    modifier = Modifier.kmpTestTag("domainItemListItemSubTitleTag"),
                    color = ModusTheme.colors.onSurfaceVariant,
                    textAlign = TextAlign.Start,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ModusTheme.typography.h5
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Only empty detail strings are dropped, so a string of spaces still takes a line.
                // Each remaining detail is drawn as a single ellipsized line, and map is used only
                // to emit the Text calls.
                domainItemDisplayItem.details.filter { it.isNotEmpty() }.map {
                    Text(
                        text = it,
                        modifier = Modifier.kmpTestTag("domainItemListItemDetailsTag"),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = ModusTheme.typography.body
                    )
                }
            }

            // The footer gets the same callbacks as the card, but not onDomainItemSelectEvent, so
            // its buttons never select the card.
            DomainItemFooter(
                domainItemDisplayItem = domainItemDisplayItem,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                onRaiseEvents = onRaiseEvents,
                getQuickActionConfig = getQuickActionConfig,
            )
        }
    }
}

/**
 * Builds the footer's action list on every recomposition and then trims it while laying out. The
 * config's list first drops DISCARD_DRAFT or DUPLICATE, drops MANUAL_SYNC for on-demand items, may
 * gain LOCATE, and loses the actions drawn inline. What is left is what the more-actions sheet
 * lists.
 */
@Composable
fun DomainItemFooter(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onViewOnMap: (domainItemId: Long) -> Unit,
    onView3dModels: () -> Unit,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (classificationId: String) -> QuickActionConfig,
) {
    // skipPartiallyExpanded makes the sheet go straight between hidden and fully expanded.
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Held with rememberSaveable, so an open sheet stays open across configuration changes or
    // activity recreation.
    var showMoreActionsSheet by rememberSaveable { mutableStateOf(value = false) }
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    val onClose = {
        scope.launch {
            moreActionsSheetState.hide()
            showMoreActionsSheet = false
        }
    }

    // Option strings are the enum names taken from actionButtonDetailsMap entries. Any other
    // string, including one with no match, is only logged, and the sheet is closed after every
    // branch.
    val onOptionsSelected: (String) -> Unit = { option ->
        when (option) {
            "MANUAL_SYNC" -> onRaiseEvents(ModuleViewEvents.OnSyncEvent(domainItemDisplayItem = domainItemDisplayItem))
            "OPEN_IN_WEB_APP" -> {
                onRaiseEvents(ModuleViewEvents.OnOpenInWeb)
                // OnOpenInWeb is raised first, then the item's public URL is opened through the
                // platform URI handler inside this composable's coroutine scope.
                scope.launch {
                    openOnDomainItemInWeb(
                        domainItemPublicUrl = domainItemDisplayItem.publicUrl,
                        uriHandler = uriHandler
                    )
                }
            }

            "DUPLICATE" -> {
                // Duplicate passes the title along with the id. This action is removed from the
                // list for drafts, so only non-draft items reach this branch through the footer.
                onRaiseEvents(ModuleViewEvents.OnDuplicate(domainItemDisplayItem.domainItemId, domainItemDisplayItem.title))
            }

            "LOCATE" -> {
                // LOCATE raises OnAdvanceLocateEvent and does not call onViewOnMap, even when it
                // was added to the list in place of the map button.
                onRaiseEvents(ModuleViewEvents.OnAdvanceLocateEvent(domainItemDisplayItem.domainItemId))
            }

            "DIRECTIONS" -> {
                onRaiseEvents(ModuleViewEvents.OnDrivingDirectionsEvent(domainItemDisplayItem.domainItemId))
            }

            "CREATE_RELATED_ACTIVITY" -> {
                // The related activity is always requested with the domain activity button shown
                // and no attachment.
                onRaiseEvents(
                    ModuleViewEvents.OnCreateRelatedActivityEvent(
                        domainItemId = domainItemDisplayItem.domainItemId,
                        classificationId = domainItemDisplayItem.classificationId,
                        showDomainActivityButton = true,
                        domainItemAttachmentUri = null
                    )
                )
            }

            "DISCARD_DRAFT" -> {
                // Discard draft is removed from the list for non-drafts, so only draft items reach
                // this branch through the footer.
                onRaiseEvents(ModuleViewEvents.OnDiscardDraftEvent(domainItemDisplayItem.domainItemId))
            }

            else -> {
                info("Action not handled: $option")
            }
        }
        // Any option selections should trigger close sheet
        onClose()
    }

    // The config is looked up on every recomposition, and the list below is rebuilt from it each
    // time, so the removals and additions made later in this function never build up across
    // recompositions.
    val quickActionConfig = getQuickActionConfig(domainItemDisplayItem.classificationId)
    // Drafts lose DUPLICATE and non-drafts lose DISCARD_DRAFT. The result is a snapshot state list
    // because entries are removed and added while the footer composes.
    val moreActions = if (!domainItemDisplayItem.isDraft) {
        quickActionConfig.listActions
            .filter { it.action != QuickActionItems.DISCARD_DRAFT.displayName }.toMutableStateList()
    } else {
        quickActionConfig.listActions
            .filter { it.action != QuickActionItems.DUPLICATE.displayName }.toMutableStateList()
    }
    Row(
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The unsynced icon sits before the inner row and is independent of the sync status
        // indicator.
        if (domainItemDisplayItem.isUnsynced) {
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = "Unsynced Icon",
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }
        // On-demand items get their own sync button in the footer, so MANUAL_SYNC is taken out of
        // the action list for them.
        if (domainItemDisplayItem.supportsOnDemandLoading) {
            moreActions.removeAll { item -> item.action == QuickActionItems.MANUAL_SYNC.displayName }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Only on-demand items whose status is SYNCED get the offline tag; otherwise a
            // weighted spacer pushes the buttons to the right edge.
            val isOfflineTagShown = domainItemDisplayItem.supportsOnDemandLoading && domainItemDisplayItem.syncStatus == DomainItemSyncStatus.SYNCED
            // Space remains blank unless [isOfflineTagShown] is true
            if (isOfflineTagShown) {
                OfflineTag()
            } else {
                Spacer(modifier = Modifier.weight(1f))
            }
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                var isSyncIconShown = false
                // QUEUED and DOWNLOADING show a spinner. Any other status shows the sync button
                // only for on-demand items that are not drafts. isSyncIconShown records whether
                // either was drawn, which later decides where the map action goes and how many
                // actions fit inline.
                when (domainItemDisplayItem.syncStatus) {
                    DomainItemSyncStatus.QUEUED,
                    DomainItemSyncStatus.DOWNLOADING,
                        -> {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .kmpTestTag("domainItemListItemSyncingTag")
                                .size(32.dp),
                            strokeWidth = 2.dp,
                            color = ModusTheme.colors.primary
                        )
                        isSyncIconShown = true
                    }

                    else -> {
                        if (domainItemDisplayItem.supportsOnDemandLoading && !domainItemDisplayItem.isDraft) {
                            RoundedImageButton(
                                modifier = Modifier.kmpTestTag("domainItemListItemDownloadDetailsButton"),
                                buttonImage = painterResource(SharedRes.images.sync),
                                contentDescription = text(SharedRes.strings.make_document_available_offline),
                                size = 32.dp,
                                onClick = { onRaiseEvents(ModuleViewEvents.OnSyncEvent(domainItemDisplayItem = domainItemDisplayItem)) },
                            )
                            isSyncIconShown = true
                        }
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The 3D models button depends only on the global flag, not on the item, and calls
                // onView3dModels without an item id.
                if (GlobalState.isWelvavexConnectEnabled) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("domainItemListItemView3DModelsButton"),
                        buttonImage = painterResource(SharedRes.images.ic_three_d_models_outline),
                        contentDescription = "3d_model",
                        size = 32.dp,
                        onClick = onView3dModels
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                if (domainItemDisplayItem.showViewOnMap) {
                    // When both the 3D models button and a sync indicator are present, the map
                    // button is not drawn. Instead, LOCATE with position 99 is appended to the end
                    // of the action list, and the inline count below is not reduced for it.
                    val shouldAddToMoreInstead = GlobalState.isWelvavexConnectEnabled && isSyncIconShown
                    if (shouldAddToMoreInstead) {
                        moreActions.add(QuickActionItem(action = QuickActionItems.LOCATE.displayName, position = 99))
                    } else {
                        RoundedImageButton(
                            modifier = Modifier.kmpTestTag("domainItemListItemViewOnMap"),
                            buttonImage = painterResource(SharedRes.images.location_on),
                            contentDescription = stringResource(SharedRes.strings.map_marker),
                            size = 32.dp,
                            onClick = {
                                onViewOnMap(domainItemDisplayItem.domainItemId)
                            }
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
                if (moreActions.isNotEmpty()) {
                    // Up to two actions are shown inline, one fewer for each of the sync, 3D models and
                    // view on map buttons already shown; the rest go to the more actions sheet.
                    var buttonsToDisplayCount = 2
                    // Worked examples: with no sync indicator, 3D models off and map shown, one
                    // inline slot is left. With a sync indicator and 3D models on, the map has
                    // moved into the list and the count is 0, so nothing is drawn inline.
                    if (isSyncIconShown) {
                        buttonsToDisplayCount--
                    }
                    if (GlobalState.isWelvavexConnectEnabled) {
                        buttonsToDisplayCount--
                    }
                    if (domainItemDisplayItem.showViewOnMap && (isSyncIconShown.not() || GlobalState.isWelvavexConnectEnabled.not())) {
                        buttonsToDisplayCount--
                    }
                    // Inline buttons are drawn only when at least two actions remain, so a single
                    // action always goes to the branch that draws it alone. The loop never reads
                    // past the list, because the count is at most 2 and the size is at least 2.
                    if (buttonsToDisplayCount > 0 && moreActions.size > 1) {
                        for (index in 0..<buttonsToDisplayCount) {
                            // An action with no entry in actionButtonDetailsMap draws nothing
                            // here, but it is still counted and still removed by removeRange
                            // below, so it appears neither inline nor in the sheet.
                            val value = actionButtonDetailsMap[moreActions[index].action] ?: continue
                            RoundedImageButton(
                                buttonImage = painterResource(value.imageResource),
                                contentDescription = value.text,
                                size = 32.dp,
                                onClick = {
                                    onOptionsSelected(value.item.name)
                                },
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        // Inline actions are removed so the sheet does not list them again. For
                        // example, four actions and a count of 2 leave two, which shows the more
                        // button; three actions leave one, which is drawn as its own button.
                        moreActions.removeRange(0, buttonsToDisplayCount)
                    }
                    // With two or more actions left, they sit behind the more button. With exactly
                    // one, it is drawn directly if it has a details entry, and with none, nothing
                    // is drawn.
                    if (moreActions.size > 1) {
                        RoundedImageButton(
                            buttonImage = painterResource(SharedRes.images.ic_more_vertical),
                            contentDescription = stringResource(SharedRes.strings.more_actions),
                            size = 32.dp,
                            onClick = {
                                scope.launch {
                                    // The coroutine expands the sheet state first and then sets
                                    // the flag that puts MoreActionsSheet into composition.
                                    moreActionsSheetState.expand()
                                    showMoreActionsSheet = true
                                }
                            },
                        )

                    } else {
                        // firstOrNull covers the empty list; an action without a details entry
                        // also yields null, and then no button is drawn.
                        val lastItem = moreActions.firstOrNull()
                        val actionItem = lastItem?.let { actionButtonDetailsMap[it.action] }
                        if (actionItem != null) {
                            RoundedImageButton(
                                buttonImage = painterResource(actionItem.imageResource),
                                contentDescription = actionItem.text,
                                size = 32.dp,
                                onClick = {
                                    onOptionsSelected(actionItem.item.name)
                                },
                            )
                        }
                    }
                }
            }
        }

        // The sheet receives the trimmed list, so it only lists actions that were not drawn
        // inline.
        if (showMoreActionsSheet) {
            MoreActionsSheet(
                sheetState = moreActionsSheetState,
                onOptionsSelected = onOptionsSelected,
                moreActions = moreActions,
                onClose = { onClose() }
            )
        }
    }
}

/**
 * Lists each action under its raw action string, with the icon from actionButtonDetailsMap when
 * there is one. A tap passes the mapped enum name to onOptionsSelected. When the action has no map
 * entry, the name is null, toString turns it into the text "null", and that falls to the handler's
 * logging branch. Dismissing the sheet runs onClose.
 */
@Composable
fun MoreActionsSheet(
    sheetState: SheetState,
    onOptionsSelected: (option: String) -> Unit,
    moreActions: List<QuickActionItem>,
    onClose: () -> Unit,
) {
    ResponsiveBottomSheetDialog(
        isSheetExpanded = true,
        title = text(SharedRes.strings.more_actions),
        onDismiss = onClose,
        sheetState = sheetState,
    ) { _ ->
        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // One lazy item is emitted per action, in list order, so a LOCATE added with position
            // 99 shows up last.
            for (moreAction in moreActions) {
                item {
                    val actionItem = actionButtonDetailsMap[moreAction.action]
                    CommonListItemView(
                        text = moreAction.action,
                        iconUrl = actionItem?.imageResource,
                        onClick = {
                            onOptionsSelected(actionItem?.item?.name.toString())
                        },
                    )
                }
            }
        }
    }
}

/**
 * Uses the same column rule, padding and spacing as DomainItemList, so the loading layout lines up
 * with the real cards. It has no grid state of its own to share.
 */
@Composable
fun ShimmerLoadingList() {
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 300.dp),
        modifier = Modifier
            .kmpTestTag("domainItemListShimmerVerticalGridTag")
            .background(ModusTheme.colors.background),
        contentPadding = PaddingValues(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 82.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Always shows 20 shimmer cells, whatever the number of items being loaded.
        items(20) {
            LoadingListItemShimmer()
        }
    }
}

@Composable
fun EmptyPlaceHolder(placeHolder: String, isBottomSheet: Boolean = false) {
    // The top gap grows with window width: for example, a Medium width such as a tablet gets 100
    // dp, and any class not listed falls back to 50 dp.
    val windowSizeClass = calculateWindowSizeClass().widthSizeClass
    val topPadding = when (windowSizeClass) {
        WindowWidthSizeClass.Compact -> 50.dp // Small screens like phones
        WindowWidthSizeClass.Medium -> 100.dp // Larger screens like tablets
        WindowWidthSizeClass.Expanded -> 150.dp // Larger screens like desktops
        else -> 50.dp
    }
    // Inside a bottom sheet the top padding is a fixed 10 dp, and the window size class is
    // ignored.
    LazyColumn(
        modifier = Modifier.kmpTestTag("domainItemListEmptyPlaceHolder").fillMaxSize(),
        contentPadding = PaddingValues(top = if (isBottomSheet) 10.dp else topPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally // Center items horizontally
    ) {
        // The image and text share one lazy item, so they stay together and are centered as a
        // unit; the 300 dp text width makes long messages wrap in a fixed column.
        item {
            Image(
                painter = painterResource(SharedRes.images.empty_placeholder),
                contentDescription = "Empty Placeholder Icon",
            )
            Text(
                text = placeHolder,
                style = ModusTheme.typography.body2.copy(color = ModusTheme.colors.onSurface),
                textAlign = TextAlign.Center,
                modifier = Modifier.width(300.dp)
                    .padding(vertical = 8.dp)
            )
        }
    }
}
