/*
 * Shows the features returned by saved GIS queries as a scrollable list of cards inside a module
 * screen. SavedQueryAssetItemListComposable picks one of four views: the list, an empty-state
 * placeholder, a shimmer loading list, or a no-results message. It decides using the list UI state
 * and the view model's collected query state. Each row is a SavedQueryAssetListItem, which shows
 * up to three title lines above a footer of action buttons. Card and map clicks become
 * ModuleViewEvents routed to moduleViewModel.raiseEvents. The footer keeps per-item state for a
 * more-actions bottom sheet, which is shown and hidden from coroutines on a composition-bound
 * scope.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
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
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * SavedQueryAssetItemListView is used to show assets based on Saved queries.
 */
object SavedQueryAssetItemListView {
    const val route = "/saved-query-asset-item-list-view"
    const val title = "AssetItem List"

    @Composable
    fun SavedQueryAssetItemListComposable(
        moduleViewModel: ModuleViewModel,
        listUiState: SavedQueryAssetItemListViewState,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any
    ) {
        // Delegated read that yields the featureItems of the listUiState passed on the current
        // recomposition.
        val assetItemList by rememberUpdatedState(listUiState.featureItems)

        // Subscribes to the view model's queriesUiState flow, so any change to the query list
        // recomposes this composable and re-evaluates isSavedFiltersAvailable.
        val queriesUiState by moduleViewModel.queriesUiState.collectAsState()

        // Saved filters exist when at least one GIS query has a valid id
        val isSavedFiltersAvailable by derivedStateOf {
            // Example: queries [GIS id 5, non-GIS id 7] count 1 > 0, giving true; queries [GIS id
            // -1] count 0, giving false; an empty list also gives false.
            queriesUiState.queryStateList.count { queryState ->
                queryState.isGisQuery && queryState.queryId != -1L
            } > 0
        }

        // Loading flag comes from the placeholder state, not from the list itself, so items
        // already present are shown even while loading.
        val isLoading by rememberUpdatedState(listUiState.emptyListPlaceholder.isLoading)

        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Branch order sets priority. A non-empty list always wins. shouldShowEmptyState beats
            // isLoading, so the placeholder shows instead of shimmer when both are true. The else
            // branch runs only when the list is empty, no empty state is requested and nothing is
            // loading.
            when {
                assetItemList.isNotEmpty() -> {
                    // The lazy list state is remembered inside this branch, so scroll position
                    // survives recomposition but resets when another branch replaces the list and
                    // it later returns.
                    LazyListScrollable(
                        Modifier
                            .fillMaxSize()
                            .kmpTestTag("SavedQueryAssetItemList"),
                        rememberLazyListState(),
                        PaddingValues(
                            vertical = 8.dp
                        )
                    ) {
                        // Rows are positioned by index with no explicit key. Each row forwards its
                        // events to the view model and its routes to onNavigate unchanged.
                        items(assetItemList) { featureItem ->
                            SavedQueryAssetListItem(
                                onRaiseEvents = { moduleViewEvents ->
                                    moduleViewModel.raiseEvents(moduleViewEvents)
                                },
                                onNavigate = { route ->
                                    onNavigate(route)
                                },
                                featureItem = featureItem,
                            )
                        }
                    }
                }
                listUiState.emptyListPlaceholder.shouldShowEmptyState -> {
                    EmptyPlaceHolder(
                        placeHolderText = text(SharedRes.strings.asset_item_search_empty_list_placeholder)
                    )
                }
                isLoading -> {
                    ShimmerLoadingList()
                }
                else -> {
                    // With at least one saved GIS query, the state's own placeholder text is
                    // shown; otherwise a fixed message says saved queries are unavailable.
                    NoSearchResults(
                        defaultPlaceHolderText = if (isSavedFiltersAvailable)
                            listUiState.emptyListPlaceholder.placeHolderText
                        else
                            text(SharedRes.strings.saved_queries_not_available)
                    )
                }
            }
        }
    }

    @Composable
    fun SavedQueryAssetListItem(
        featureItem: FeatureItem,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        onNavigate: (String) -> Unit
    ) {
        // title is read at indices 0, 1 and 2 below; each non-null entry renders one line plus a 4
        // dp spacer, and a null entry leaves no gap.
        val title = featureItem.titleForFeatureItem

        // The card click passes onNavigate inside the detail event, so whoever handles the event
        // decides whether and where to navigate.
        ModusCard(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            testTag = "SavedQueryAssetListItemContainerTag",
            onClick = {
                onRaiseEvents(
                    ModuleViewEvents.OnViewAssetDetailEvent(
                        featureItem = featureItem,
                        onNavigate = onNavigate
                    )
                )
            }
        ) {
            Column(horizontalAlignment = Alignment.Start) {
                Column(
                    modifier = Modifier.fillMaxSize()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // First entry is the primary line: onSurface color, h4 style, wrapping to at
                    // most two lines before an ellipsis.
                    title[0]?.let { assetId ->
                        Text(
                            text = assetId,
                            modifier = Modifier.kmpTestTag("SavedQueryAssetListItemTitleTag"),
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = ModusTheme.typography.h4
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }

                    // Second and third entries are secondary lines: onSurfaceVariant color, h5
                    // style, clipped to one line.
                    title[1]?.let { operator ->
                        Text(
                            text = operator,
                            modifier = Modifier.kmpTestTag("SavedQueryAssetListItemSubTitleTag"),
                            color = ModusTheme.colors.onSurfaceVariant,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ModusTheme.typography.h5
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                    // Styled like the second entry but carries its own test tag so tests can tell
                    // the two apart.
                    title[2]?.let { operator ->
                        Text(
                            text = operator,
                            modifier = Modifier.kmpTestTag("SavedQueryAssetListItemSubTitle2Tag"),
                            color = ModusTheme.colors.onSurfaceVariant,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ModusTheme.typography.h5
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }
                // Footer sits below the padded text column and receives the same callbacks as the
                // card.
                SavedQueryAssetListFooter(featureItem, onRaiseEvents, onNavigate)
            }
        }
    }

    @Composable
    fun SavedQueryAssetListFooter(
        featureItem: FeatureItem,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        onNavigate: (String) -> Unit
    ) {
        // Keyed by featureItem, so the flag is saved across recreation but resets to false when
        // this slot is bound to a different feature.
        val showMoreActionsSheet = rememberSaveable(featureItem) {
            mutableStateOf(false)
        }

        // The argument sets skipPartiallyExpanded, so the sheet moves only between hidden and
        // fully expanded, with no half-open stop.
        val moreActionsSheetState = rememberModalBottomSheetState(
            true
        )
        // Coroutines launched from this scope are cancelled when the footer leaves composition,
        // which stops any show or hide animation in progress.
        val coroutineScope = rememberCoroutineScope()

        Row(
            modifier = Modifier
                .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The map button appears only for features with geometry. Its spacer is added with it,
            // so the more button stays flush right either way.
            if (featureItem.mapGeometry != null) {
                // Raises ViewOnMapEvent with null as its first argument, this feature, and
                // GIS_FILTER_MAP_MODE.
                RoundedImageButton(
                    icon = painterResource(SharedRes.images.location_on),
                    size = 32.dp,
                    contentDescription = stringResource(SharedRes.strings.map_marker),
                    onClick = {
                        onRaiseEvents(
                            ModuleViewEvents.ViewOnMapEvent(
                                null,
                                featureItem,
                                MapMode.GIS_FILTER_MAP_MODE
                            )
                        )
                    }
                )
                Spacer(Modifier.width(8.dp))
            }

            RoundedImageButton(
                icon = painterResource(SharedRes.images.ic_more_vertical),
                size = 32.dp,
                contentDescription = stringResource(SharedRes.strings.more_actions),
                onClick = {
                    coroutineScope.launch {
                        // Both steps run in one coroutine, so the flag is set only after show()
                        // returns. The sheet is composed only while the flag is true.
                        moreActionsSheetState.show()
                        showMoreActionsSheet.value = true
                    }
                }
            )

            if (showMoreActionsSheet.value) {
                // Receives the shared sheet state plus both callbacks; onDismiss is the only path
                // shown here that clears the flag.
                GisQueryAssetMoreActionsSheet(
                    featureItem,
                    moreActionsSheetState,
                    onRaiseEvents,
                    onNavigate,
                    onDismiss = {
                        coroutineScope.launch {
                            // hide() suspends until the closing animation ends, so the flag is
                            // cleared only afterward and the sheet leaves composition once hidden;
                            // if hide() is interrupted by cancellation, the flag is not reset.
                            moreActionsSheetState.hide()
                            showMoreActionsSheet.value = false
                        }
                    }
                )
            }
        }
    }
}
