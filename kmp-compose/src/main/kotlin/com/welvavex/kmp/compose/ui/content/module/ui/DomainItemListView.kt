/*
 * Renders a paged grid of domain item cards with badges, text, sync controls and a sheet of
 * further actions, or a loading or empty state in place of the grid. DomainItemListComposable
 * picks what to show from DomainItemListViewState, and DomainItemList lays out one
 * DomainItemListItem per item, each ending in DomainItemFooter. The footer filters the item's
 * quick action configuration and opens MoreActionsSheet, which turns a tapped row into an enum
 * name that the footer maps to a ModuleViewEvents value. User actions leave these composables only
 * through the callbacks passed in, mostly onRaiseEvents.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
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
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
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
import androidx.compose.ui.platform.UriHandler
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.documents.OfflineTag
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.DomainItemSyncStatus
import com.welvavex.util.toImageBitmap
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Holds the entry composable; the grid, card, footer, sheet and placeholder composables it relies
 * on are top-level functions below.
 */
@Suppress("LongParameterList")
object DomainItemListView {

    /**
     * Chooses among three outcomes: a non-empty item list shows the grid, an empty list that is
     * still loading shows a grid of shimmer cards, and an empty list that is not loading shows the
     * placeholder only when the state asks for it, otherwise nothing is composed.
     */
    @Composable
    fun DomainItemListComposable(
        state: DomainItemListViewState,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (id: Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (domainEntityId: String) -> QuickActionConfig,
        isBottomSheet: Boolean
    ) {
        val domainItemDisplayItems: List<DomainItemListDisplayItem> = state.domainItemList

        val isLoading = state.isLoadingDomainItems

        // Loading is not checked on this branch, so a load that keeps existing items shows them
        // with a trailing shimmer cell rather than the full shimmer list.
        if (domainItemDisplayItems.isNotEmpty()) {
            DomainItemList(
                filteredScreenListItems = domainItemDisplayItems,
                state = state,
                onDomainItemSelected = onDomainItemSelected,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                domainItemLazyGridState = domainItemLazyGridState,
                onRaiseEvents = onRaiseEvents,
                getQuickActionConfig = getQuickActionConfig
            )
        } else {
            if (isLoading) {
                ShimmerLoadingList()
            } else {
                val shouldShowState =
                    state.emptyListPlaceholder.shouldShowPlaceHolder

                if (shouldShowState) {
                    val placeHolderText = state.emptyListPlaceholder.placeHolderText
                    EmptyPlaceHolder(
                        placeHolder = placeHolderText,
                        isBottomSheet = isBottomSheet,
                    )
                }
            }
        }
    }
}

/**
 * Lays out the cards in a grid driven by the caller's LazyGridState, so the caller owns the scroll
 * position; the same state is also handed to LazyGridScrollable.
 */
@Composable
fun DomainItemList(
    filteredScreenListItems: List<DomainItemListDisplayItem>,
    state: DomainItemListViewState,
    onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
    onViewOnMap: (Long) -> Unit,
    onView3dModels: () -> Unit,
    domainItemLazyGridState: LazyGridState,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (String) -> QuickActionConfig
) {
    val listScrollState = rememberScrollState()
    LazyGridScrollable(
        modifier = Modifier.scrollable(listScrollState, orientation = Orientation.Vertical),
        state = domainItemLazyGridState
    ) {
        // Adaptive columns fit as many cells of at least 300dp as the width allows with 16dp gaps:
        // a 700dp-wide grid has 684dp after the 8dp side padding, and (684 + 16) / (300 + 16)
        // gives 2 columns; the 82dp bottom padding keeps the last row clear of the bottom edge.
        LazyVerticalGrid(
            modifier = Modifier
                .kmpTestTag("domainItemListLazyVerticalGridTag")
                .fillMaxSize()
                .background(ModusTheme.colors.background),
            state = domainItemLazyGridState,
            columns = GridCells.Adaptive(minSize = 300.dp),
            contentPadding = PaddingValues(
                start = 8.dp,
                top = 0.dp,
                end = 8.dp,
                bottom = 82.dp
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The index is unused and no key is given, so cells are tracked by position; the
            // location request inside each card is keyed on the item id, so a different item
            // landing in the same cell still raises its own request.
            itemsIndexed(items = filteredScreenListItems) { _, domainItem ->
                DomainItemListItem(
                    domainItem,
                    onDomainItemSelected,
                    onViewOnMap,
                    onView3dModels,
                    onRaiseEvents,
                    getQuickActionConfig
                )
            }
            //To load next page pagination triggered
            if (state.isLoadingDomainItems && filteredScreenListItems.isNotEmpty() && !state.isEndOfScroll) {
                // One shimmer cell is appended after the last card, taking the next grid slot
                // instead of replacing the list; it goes away once loading ends or isEndOfScroll
                // becomes true.
                item {
                    DomainItemShimmer()
                }
            }
        }
    }
}

/**
 * Draws one clickable card: an optional badge row, a two-line title, a one-line description, any
 * non-empty detail lines and then the footer, passing every callback through unchanged.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DomainItemListItem(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onDomainItemSelectEvent: (DomainItemListDisplayItem) -> Unit,
    onViewOnMap: (Long) -> Unit,
    onView3dModels: () -> Unit,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (String) -> QuickActionConfig
) {
    // Raises LoadDomainItemLocation each time this card enters composition or its item id changes;
    // lazy grid cells leave composition when scrolled away, so scrolling back to a card raises the
    // event again.
    LaunchedEffect(domainItemDisplayItem.domainItemId) {
        onRaiseEvents(ModuleViewEvents.LoadDomainItemLocation(domainItemDisplayItem.domainItemId))
    }
    // The whole card is the tap target for selecting the item.
    ModusCard(
        onClick = { onDomainItemSelectEvent(domainItemDisplayItem) },
        testTag = "domainItemListItemContainerTag"
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // The badge row is left out entirely for items without badges, so its top padding does
            // not push the title down.
            if (domainItemDisplayItem.badges.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.padding(
                        start = 16.dp,
                        top = 16.dp,
                        end = 16.dp,
                    ),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    domainItemDisplayItem.badges.forEach {
                        // Modifier order matters: background and the 1dp border are drawn at the
                        // badge's outer edge with the padding inside them; a badge without
                        // borderColor gets its outline in the background colour, so every badge
                        // keeps the same size. Icon bytes are decoded each time the badge
                        // composes, and null bytes give no image.
                        ModusBadge(
                            modifier = Modifier.background(
                                it.backgroundColor,
                                shape = ModusTheme.shapes.standardButton
                            )
                                .border(
                                    1.dp,
                                    it.borderColor ?: it.backgroundColor,
                                    shape = ModusTheme.shapes.standardButton
                                )
                                .padding(horizontal = 4.dp, vertical = 2.dp)
                                .height(24.dp)
                                .wrapContentHeight(Alignment.CenterVertically),
                            text = it.text,
                            textColor = it.textColor,
                            imageBitmap = it.badgeIcon?.toImageBitmap()
                        )
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start

            ) {
                // The title wraps to two lines before the ellipsis, while the description and each
                // detail line are cut to one line.
                Text(
                    text = domainItemDisplayItem.title,
                    modifier = Modifier.kmpTestTag("domainItemListItemTitleTag"),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = ModusTheme.typography.h4
                )

                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = domainItemDisplayItem.description,
                    modifier = Modifier.kmpTestTag("domainItemListItemSubTitleTag"),
                    color = ModusTheme.colors.onSurfaceVariant,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ModusTheme.typography.h5
                )

                Spacer(modifier = Modifier.height(4.dp))

                // Only empty strings are skipped, so a detail made of spaces still takes a line;
                // lines keep the order of the details list.
                domainItemDisplayItem.details.filter { text -> text.isNotEmpty() }.forEach { info ->
                    Text(
                        text = info,
                        modifier = Modifier.kmpTestTag("domainItemListItemDetailsTag"),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = ModusTheme.typography.body
                    )
                }
            }

            DomainItemFooter(
                domainItemDisplayItem,
                onViewOnMap,
                onView3dModels,
                onRaiseEvents,
                getQuickActionConfig
            )
        }
    }
}

/**
 * Builds the card's footer and owns its more-actions sheet: the open flag, the SheetState and the
 * coroutine scope all live here, so each card has its own sheet.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DomainItemFooter(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onViewOnMap: (Long) -> Unit,
    onView3dModels: () -> Unit,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    getQuickActionConfig: (String) -> QuickActionConfig
) {
    // Passing true skips the half-expanded stop, so the sheet opens straight to full height.
    val moreActionsSheetState = rememberModalBottomSheetState(true)
    // rememberSaveable keeps the open flag across configuration changes; the flag decides whether
    // the sheet is composed at all.
    var showMoreActionsSheet by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The configuration is looked up by the item's classificationId on every recomposition.
    val quickActionConfig =
        getQuickActionConfig(domainItemDisplayItem.classificationId)
    // Drafts lose the entry whose action equals DUPLICATE's display name and non-drafts lose
    // DISCARD_DRAFT's. The list is rebuilt on every recomposition, so the removal below applies
    // only to that pass. Example: an on-demand, non-draft item configured with DUPLICATE,
    // DISCARD_DRAFT and MANUAL_SYNC keeps only DUPLICATE, and the more button still shows.
    val moreActions = (if (domainItemDisplayItem.isDraft.not()) {
        quickActionConfig.listActions.filter { action -> action.action != QuickActionItems.DISCARD_DRAFT.displayName }
    } else quickActionConfig.listActions.filter { action -> action.action != QuickActionItems.DUPLICATE.displayName })
        .toMutableStateList()


    if (domainItemDisplayItem.supportsOnDemandLoading) {
        // If the item supports on-demand loading, we do not show the manual sync button
        moreActions.removeAll { action -> action.action == QuickActionItems.MANUAL_SYNC.displayName }
    }

    // An optional unsynced icon comes first, then a row filling the remaining width with the
    // offline tag or a flexible spacer at the start and the button group at the end.
    Row(
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon sits outside the space-between row, so it shifts that row to the right rather
        // than taking part in its spacing.
        if (domainItemDisplayItem.isUnsynced) {
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = "Unsynced Icon",
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // On-demand items that are SYNCED show the offline tag at the start; any other item
            // gets a weight(1f) spacer so the buttons are still pushed to the end.
            when {
                domainItemDisplayItem.supportsOnDemandLoading && domainItemDisplayItem.syncStatus == DomainItemSyncStatus.SYNCED -> {
                    OfflineTag()
                }
                else -> Spacer(Modifier.weight(1f))
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // While the item is QUEUED or DOWNLOADING, a 32dp spinner takes the place of the
                // download button.
                when (domainItemDisplayItem.syncStatus) {
                    DomainItemSyncStatus.QUEUED,
                    DomainItemSyncStatus.DOWNLOADING -> {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .kmpTestTag("domainItemListItemSyncingTag")
                                .size(32.dp),
                            color = ModusTheme.colors.primary,
                            strokeWidth = 2.dp
                        )
                    }

                    else -> {
                        // For other statuses only on-demand items that are not drafts get the
                        // download button, which sends the whole display item in OnSyncEvent; this
                        // includes SYNCED items, which then show both the offline tag and this
                        // button.
                        if (domainItemDisplayItem.supportsOnDemandLoading && !domainItemDisplayItem.isDraft) {
                            RoundedImageButton(
                                modifier = Modifier.kmpTestTag("domainItemListItemDownloadDetailsButton"),
                                buttonImage = painterResource(SharedRes.images.sync),
                                contentDescription = text(SharedRes.strings.make_document_available_offline),
                                buttonSize = 32.dp,
                                onClick = { onRaiseEvents(ModuleViewEvents.OnSyncEvent(domainItemDisplayItem)) }
                            )
                        }
                    }
                }

                // This 8dp gap is always placed, even when neither the spinner nor the download
                // button is drawn.
                Spacer(modifier = Modifier.width(8.dp))

                // The 3D models button depends on a global flag read during composition, not on
                // the item, and its callback receives no item id.
                if (GlobalState.isWelvavexConnectEnabled()) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("domainItemListItemView3DModelsButton"),
                        buttonImage = painterResource(SharedRes.images.ic_three_d_models_outline),
                        contentDescription = "3d_model",
                        buttonSize = 32.dp,
                        onClick = { onView3dModels() }
                    )

                    Spacer(modifier = Modifier.width(8.dp))
                }
                if (domainItemDisplayItem.showViewOnMap) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("domainItemListItemViewOnMap"),
                        buttonImage = painterResource(SharedRes.images.location_on),
                        contentDescription = stringResource(SharedRes.strings.map_marker),
                        buttonSize = 32.dp,
                        onClick = { onViewOnMap(domainItemDisplayItem.domainItemId) }
                    )

                    Spacer(modifier = Modifier.width(8.dp))
                }

                // The more button appears only when filtering left at least one action.
                if (moreActions.isNotEmpty()) {
                    RoundedImageButton(
                        buttonImage = painterResource(SharedRes.images.ic_more_vertical),
                        contentDescription = stringResource(SharedRes.strings.more_actions),
                        buttonSize = 32.dp,
                        onClick = {
                            scope.launch {
                                // The flag is set before show() so the ModalBottomSheet is
                                // composed before show() animates it open.
                                showMoreActionsSheet = true
                                moreActionsSheetState.show()
                            }
                        }
                    )
                }
            }
        }


        if (showMoreActionsSheet) {
            // The URI handler is read here because the option callback runs outside composition,
            // where composition locals cannot be read.
            val uriHandler = LocalUriHandler.current
            // Hides the sheet before clearing the flag so the hide animation can finish before the
            // sheet leaves composition; the trailing Unit makes the lambda return Unit instead of
            // the launched Job, matching the () -> Unit parameter.
            val onClose = {
                scope.launch {
                    moreActionsSheetState.hide()
                    showMoreActionsSheet = false
                }
                Unit
            }
            // The callback receives an enum constant's name, not the display text, and maps it to
            // one ModuleViewEvents value; unknown names, including the string "null" from a failed
            // lookup in the sheet, are only logged. The sheet is closed after every choice.
            MoreActionsSheet(
                moreActionsSheetState,
                onOptionsSelected = { actionName ->
                    when (actionName) {
                        QuickActionItems.DUPLICATE.name -> onRaiseEvents(
                            ModuleViewEvents.OnDuplicate(
                                domainItemDisplayItem.domainItemId,
                                domainItemDisplayItem.title
                            )
                        )

                        QuickActionItems.LOCATE.name -> onRaiseEvents(
                            ModuleViewEvents.OnAdvanceLocateEvent(
                                domainItemDisplayItem.domainItemId
                            )
                        )

                        QuickActionItems.CREATE_RELATED_ACTIVITY.name -> onRaiseEvents(
                            ModuleViewEvents.OnCreateRelatedActivityEvent(
                                domainItemDisplayItem.domainItemId,
                                domainItemDisplayItem.classificationId, true,
                                null
                            )
                        )

                        // OnOpenInWeb is raised even when openInWebApp then finds no address to
                        // open.
                        QuickActionItems.OPEN_IN_WEB_APP.name -> {
                            onRaiseEvents(
                                ModuleViewEvents.OnOpenInWeb
                            )
                            scope.launch {
                                openInWebApp(domainItemDisplayItem, uriHandler)
                            }
                        }

                        QuickActionItems.DIRECTIONS.name -> {
                            onRaiseEvents(ModuleViewEvents.OnDrivingDirectionsEvent(domainItemDisplayItem.domainItemId))
                        }

                        QuickActionItems.DISCARD_DRAFT.name -> onRaiseEvents(
                            ModuleViewEvents.OnDiscardDraftEvent(
                                domainItemDisplayItem.domainItemId
                            )
                        )

                        QuickActionItems.MANUAL_SYNC.name -> {
                            onRaiseEvents(
                                ModuleViewEvents.OnSyncEvent(
                                    domainItemDisplayItem
                                )
                            )
                        }

                        else -> info("Action not handled: $actionName")
                    }
                    onClose()
                },
                moreActions,
                onClose
            )

        }
    }
}

/**
 * Lists each action as a row in a modal bottom sheet; the drag handle's close button and a dismiss
 * gesture both call onClose, so every way out goes through the caller's hide-then-clear sequence.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun MoreActionsSheet(
    sheetState: SheetState,
    onOptionsSelected: (String) -> Unit,
    moreActions: List<QuickActionItem>,
    onClose: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.more_actions),
                showClose = true,
                onClose = onClose
            )
        },
        contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current }
    ) {
        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)

        ) {
            moreActions.forEach { action ->
                item {
                    // The displayed action text is the key into actionButtonDetailsMap, which
                    // supplies the row icon and the enum item whose name is sent back. A missing
                    // entry leaves the row without an icon, and because toString() on a null name
                    // gives "null", that string is what gets sent.
                    val actionItem = actionButtonDetailsMap[action.action]
                    CommonListItemView(
                        text = action.action,
                        leftImageResource = actionItem?.imageResource,
                        onClick = { onOptionsSelected(actionItem?.item?.name.toString()) })
                }
            }
        }
    }
}

/**
 * Full-screen loading state: 20 shimmer cards in a grid with the same column rule, padding and
 * spacing as the real list, so cells line up with the cards that replace them.
 */
@Composable
fun ShimmerLoadingList() {
    LazyVerticalGrid(
        modifier = Modifier
            .kmpTestTag("domainItemListShimmerVerticalGridTag")
            .background(ModusTheme.colors.background),
        columns = GridCells.Adaptive(minSize = 300.dp),
        contentPadding = PaddingValues(
            start = 8.dp,
            top = 0.dp,
            end = 8.dp,
            bottom = 82.dp
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(count = 20) {
            DomainItemShimmer()
        }
    }
}

/**
 * Shows the placeholder image and text centred near the top; inside a bottom sheet the top padding
 * is a fixed 10dp, otherwise it grows with window width: 50dp for compact, 100dp for medium, 150dp
 * for expanded and 50dp for any other class.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun EmptyPlaceHolder(placeHolder: String, isBottomSheet: Boolean = false) {
    val topPadding: Dp = when (calculateWindowSizeClass().widthSizeClass) {
        WindowWidthSizeClass.Compact -> 50.dp
        WindowWidthSizeClass.Medium -> 100.dp
        WindowWidthSizeClass.Expanded -> 150.dp
        else -> 50.dp
    }

    // A single-item LazyColumn lets the placeholder scroll when the space is shorter than the
    // image and text.
    LazyColumn(
        modifier = Modifier
            .kmpTestTag("domainItemListEmptyPlaceHolder")
            .fillMaxSize(),
        contentPadding = PaddingValues(top = if (isBottomSheet) 10.dp else topPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        item {
            Image(
                painter = painterResource(SharedRes.images.empty_placeholder),
                contentDescription = "Empty Placeholder Icon"
            )

            // The text is fixed at 300dp wide and centred, so long messages wrap within that
            // width.
            Text(
                text = placeHolder,
                modifier = Modifier
                    .width(300.dp)
                    .padding(vertical = 8.dp),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.body2.copy(color = ModusTheme.colors.onSurface)
            )
        }
    }
}

/**
 * A loading placeholder card of a domain item: the card outline with a title strip and a body
 * block in the outline colour, the size of a real card.
 */
@Composable
fun DomainItemShimmer() {
    // The remembered empty lambda is the same instance across recompositions and makes the shimmer
    // card do nothing on tap.
    ModusCard(
        onClick = remember { {} },
        testTag = "DomainItemShimmerListItemContainerTag",
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            // Padding comes before background, so only the inner area is filled: this 45dp box
            // gives a 39dp strip after 5dp top and 1dp bottom padding, and the block below fills
            // 91dp of its 100dp.
            Box(
                Modifier
                    .height(45.dp)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 5.dp, end = 16.dp, bottom = 1.dp)
                    .background(ModusTheme.colors.outline),
            )
            Box(
                Modifier
                    .height(100.dp)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 1.dp, end = 16.dp, bottom = 8.dp)
                    .background(ModusTheme.colors.outline),
            )
        }
    }
}

/**
 * Opens the item's web app address in the browser; an item without one opens nothing.
 */
private fun openInWebApp(item: DomainItemListDisplayItem, uriHandler: UriHandler) {
    // Blank or whitespace-only addresses are skipped as well as null ones.
    item.openInWebAppUrl?.takeIf { it.isNotBlank() }?.let { uriHandler.openUri(it) }
}
