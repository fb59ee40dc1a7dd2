/*
 * Renders the feature items returned by a saved query as a list of cards, or one of three fallback
 * views when no items are present. The list composable reads the items and placeholder flags from
 * SavedQueryAssetItemListViewState, and reads query state from ModuleViewModel. Each card sends
 * its clicks through the view model's raiseEvents as ModuleViewEvents, passing onNavigate along so
 * the event handler can navigate. A card shows up to three title lines and a footer. The footer's
 * buttons raise a map event or open a more-actions bottom sheet that belongs to that one card.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.NoSearchResults
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

object SavedQueryAssetItemListView {
    const val route = "/saved-query-asset-item-list-view"
    const val title: String = "AssetItem List"

    /**
     * The order of the branches sets precedence. A non-empty list always wins.
     * shouldShowEmptyState is checked before isLoading, so a state that is both empty and loading
     * shows the empty-list placeholder rather than the shimmer list. The no-results view appears
     * only when no other branch applies.
     */
    @Composable
    fun SavedQueryAssetItemListComposable(
        moduleViewModel: ModuleViewModel,
        listUiState: SavedQueryAssetItemListViewState,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // rememberUpdatedState is refreshed with the latest listUiState values on every
        // recomposition, so the branches below always read the current items and loading flag.
        val assetItemList by rememberUpdatedState(listUiState.featureItems)
        val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
        // This is recomputed only when queriesUiState changes. For example, if the state holds one
        // GIS query with id 5 and one with id -1, the count is 1 and the flag is true. If every
        // GIS query has id -1, or there are no GIS queries, the flag is false.
        val isSavedFiltersAvailable by derivedStateOf {
            // Saved filters are GIS queries whose id is not -1
            queriesUiState.queryStateList.count { it.isGisQuery && it.queryId != -1L } > 0
        }
        val isLoading by rememberUpdatedState(listUiState.emptyListPlaceholder.isLoading)

        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            if (assetItemList.isNotEmpty()) {
                LazyListScrollable(
                    modifier = Modifier.fillMaxSize()
                        .kmpTestTag("SavedQueryAssetItemList"),
                    state = rememberLazyListState(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // Rows are added without a key, so Compose matches each row to an item by its
                    // position in assetItemList.
                    items(assetItemList) { assetItem ->
                        SavedQueryAssetListItem(assetItem, moduleViewModel::raiseEvents, onNavigate)
                    }
                }
            } else if (listUiState.emptyListPlaceholder.shouldShowEmptyState) {
                EmptyPlaceHolder(text(SharedRes.strings.asset_item_search_empty_list_placeholder))
            } else if (isLoading) {
                ShimmerLoadingList()
            } else {
                // If at least one saved filter exists, the placeholder text comes from the state.
                // Otherwise the message says that saved queries are not available.
                NoSearchResults(
                    placeHolderText = if (isSavedFiltersAvailable)
                        listUiState.emptyListPlaceholder.placeHolderText
                    else text(SharedRes.strings.saved_queries_not_available)
                )
            }
        }
    }

    /**
     * Lays out one card per feature item: up to three text lines, then the action footer. Tapping
     * anywhere on the card opens the asset's details through an event.
     */
    @Composable
    fun SavedQueryAssetListItem(
        featureItem: FeatureItem,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        onNavigate: (String) -> Unit
    ) {
        // Only indexes 0, 1 and 2 are read. A null entry skips both its text and the spacer under
        // it, so missing lines leave no gap.
        val titleMap = featureItem.titleForFeatureItem
        ModusCard(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            onClick = {
                onRaiseEvents(ModuleViewEvents.OnViewAssetDetailEvent(featureItem, onNavigate))
            },
            testTag = "SavedQueryAssetListItemContainerTag"
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Column(
                    modifier = Modifier.fillMaxSize()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The first entry is the title, shown in h4 with the onSurface color and cut
                    // off with an ellipsis after two lines.
                    titleMap[0]?.let {
                        Text(
                            modifier = Modifier.kmpTestTag("SavedQueryAssetListItemTitleTag"),
                            text = titleMap[0] ?: "",
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = ModusTheme.typography.h4
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                    // The second and third entries are subtitles, each limited to one line in h5
                    // with the onSurfaceVariant color.
                    titleMap[1]?.let {
                        Text(
                            modifier = Modifier.kmpTestTag("SavedQueryAssetListItemSubTitleTag"),
                            text = titleMap[1] ?: "",
                            color = ModusTheme.colors.onSurfaceVariant,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ModusTheme.typography.h5
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                    titleMap[2]?.let {
                        Text(
                            modifier = Modifier.kmpTestTag("SavedQueryAssetListItemSubTitle2Tag"),
                            text = titleMap[2] ?: "",
                            color = ModusTheme.colors.onSurfaceVariant,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ModusTheme.typography.h5
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }
                SavedQueryAssetListFooter(featureItem, onRaiseEvents, onNavigate)
            }
        }
    }

    /**
     * Builds the bottom row of buttons, aligned to the end of the row. The map button appears
     * first when the item has geometry, then the more-actions button that opens this item's sheet.
     */
    @Composable
    fun SavedQueryAssetListFooter(featureItem: FeatureItem, onRaiseEvents: (ModuleViewEvents) -> Unit, onNavigate: (String) -> Unit) {
        // rememberSaveable keeps the open-sheet flag across configuration changes. Each footer,
        // and so each list item, has its own flag, keyed on its feature, and its own sheet state.
        var showMoreActionsSheet by rememberSaveable(featureItem) { mutableStateOf(false) }
        // skipPartiallyExpanded makes show() go straight to the fully expanded sheet, with no
        // half-height stop.
        val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val scope = rememberCoroutineScope()
        Row(
            modifier = Modifier.padding(start = 10.dp, end = 10.dp, bottom = 10.dp, top = 0.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without mapGeometry there is nothing to place on a map, so only the more-actions
            // button is shown. The event passes null as its first argument, then the item and
            // GIS_FILTER_MAP_MODE.
            if (featureItem.mapGeometry != null) {
                RoundedImageButton(
                    imageResId = painterResource(SharedRes.images.location_on),
                    size = 32.dp,
                    text = stringResource(SharedRes.strings.map_marker),
                    buttonClick = { onRaiseEvents(ModuleViewEvents.ViewOnMapEvent(
                        null,
                        featureItem,
                        MapMode.GIS_FILTER_MAP_MODE
                    )) }
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            RoundedImageButton(
                imageResId = painterResource(SharedRes.images.ic_more_vertical),
                size = 32.dp,
                text = stringResource(SharedRes.strings.more_actions),
                buttonClick = { scope.launch {
                    // The flag is set first so the sheet enters the composition before show()
                    // animates it. show() suspends, which is why these calls run in the remembered
                    // coroutine scope.
                    showMoreActionsSheet = true
                    moreActionsSheetState.show()
                } }
            )

            // The sheet is composed only while the flag is true. Because the flag is saveable, a
            // sheet that was open reappears after the screen is recreated.
            if (showMoreActionsSheet) {
                GisQueryAssetMoreActionsSheet(
                    featureItem = featureItem,
                    sheetState = moreActionsSheetState,
                    onRaiseEvents = onRaiseEvents,
                    onNavigate = onNavigate,
                    onDismiss = {
                        scope.launch {
                            // hide() suspends until the closing animation ends. Only then is the
                            // flag cleared, so the sheet leaves the composition after it has slid
                            // away rather than vanishing mid-animation.
                            moreActionsSheetState.hide()
                            showMoreActionsSheet = false
                        }
                    }
                )
            }
        }
    }
}
