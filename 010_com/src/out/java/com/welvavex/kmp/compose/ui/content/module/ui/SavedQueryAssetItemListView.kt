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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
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

object SavedQueryAssetItemListView {

    /**
     * Navigation route string for this screen. Callers navigate to it by this exact value.
     */
    const val route = "/saved-query-asset-item-list-view"
    const val title = "AssetItem List"

    @Composable
    fun SavedQueryAssetItemListComposable(
        moduleViewModel: ModuleViewModel,
        listUiState: SavedQueryAssetItemListViewState,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
    ) {
        // rememberUpdatedState keeps the list read current when a new state object arrives with a
        // different list.
        val assetItemList by rememberUpdatedState(listUiState.featureItems)
        val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
        // True when at least one saved GIS query with a valid id exists
        val isSavedFiltersAvailable by
            derivedStateOf {
                // Entries whose queryId is -1L are not counted, so they alone never make saved
                // filters available.
                queriesUiState.queryStateList.any { it.isGisQuery && it.queryId != -1L }
            }
        val isLoading by rememberUpdatedState(listUiState.emptyListPlaceholder.isLoading)
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Branch order sets priority: any items win over the empty-state flag, and the
            // empty-state flag wins over loading. The shimmer shows only while the list is empty
            // and no empty state is requested.
            if (assetItemList.isNotEmpty()) {
                LazyListScrollable(
                    modifier = Modifier.fillMaxSize().kmpTestTag("SavedQueryAssetItemList"),
                    state = rememberLazyListState(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    items(assetItemList) { featureItem ->
                        SavedQueryAssetListItem(
                            featureItem = featureItem,
                            onRaiseEvents = { moduleViewModel.onEvent(it) },
                            onNavigate = onNavigate,
                        )
                    }
                }
            } else if (listUiState.emptyListPlaceholder.shouldShowEmptyState) {
                EmptyPlaceHolder(text(SharedRes.strings.asset_item_search_empty_list_placeholder))
            } else if (isLoading) { // Show the shimmer while data is loading
                ShimmerLoadingList()
            } else {
                // With no saved GIS query the state's placeholder text is replaced, so the user
                // sees that saved queries are unavailable rather than a generic no-results text.
                val placeholderText =
                    if (isSavedFiltersAvailable) {
                        listUiState.emptyListPlaceholder.placeHolderText
                    } else {
                        text(SharedRes.strings.saved_queries_not_available)
                    }
                NoSearchResults(placeHolderText = placeholderText)
            }
        }
    }

    @Composable
    fun SavedQueryAssetListItem(
        featureItem: FeatureItem,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        onNavigate: (String) -> Unit,
    ) {
        val title: String = featureItem.displayValue
        val subtitle: String? = featureItem.description

        ModusCard(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            onClick = {
                onRaiseEvents(ModuleViewEvents.OnViewAssetDetailEvent(featureItem, onNavigate))
            },
            kmpTestTag = "SavedQueryAssetListItemContainerTag",
        ) {
            Column(horizontalAlignment = Alignment.Start) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.kmpTestTag("SavedQueryAssetListItemTitleTag"),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = ModusTheme.typography.h4,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // A null description drops both the subtitle and its spacer, leaving only the
                    // 4.dp gap under the title.
                    if (subtitle != null) {
                        Text(
                            text = subtitle,
                            modifier = Modifier.kmpTestTag("SavedQueryAssetListItemSubTitleTag"),
                            color = ModusTheme.colors.onSurfaceVariant,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ModusTheme.typography.h5,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }

                // The footer sits outside the padded column and applies its own padding.
                SavedQueryAssetListFooter(featureItem, onRaiseEvents, onNavigate)
            }
        }
    }

    @Composable
    fun SavedQueryAssetListFooter(
        featureItem: FeatureItem,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        onNavigate: (String) -> Unit,
    ) {
        // Saveable, so an open sheet is restored after the state is saved and recreated. Each
        // footer keeps its own flag.
        var showMoreActionsSheet by rememberSaveable { mutableStateOf(false) }
        // With partial expansion skipped, show() and hide() move only between fully expanded and
        // hidden.
        val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val scope = rememberCoroutineScope()
        Row(
            modifier =
            Modifier.padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The map button appears only for items that have geometry. Its trailing spacer goes
            // with it, so the more-actions button stays flush right otherwise.
            if (featureItem.mapGeometry != null) {
                RoundedImageButton(
                    imagePainter = painterResource(SharedRes.images.location_on),
                    imageSize = 32.dp,
                    contentDescription = stringResource(SharedRes.strings.map_marker),
                    onClick = {
                        onRaiseEvents(
                            ModuleViewEvents.ViewOnMapEvent(
                                null,
                                featureItem,
                                MapMode.GIS_FILTER_MAP_MODE,
                            )
                        )
                    },
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            RoundedImageButton(
                imagePainter = painterResource(SharedRes.images.ic_more_vertical),
                imageSize = 32.dp,
                contentDescription = stringResource(SharedRes.strings.more_actions),
                onClick = {
                    scope.launch {
                        // The flag is set before show() so the sheet is in composition when its
                        // state starts animating. show() suspends, hence the coroutine scope.
                        showMoreActionsSheet = true
                        moreActionsSheetState.show()
                    }
                },
            )
            if (showMoreActionsSheet) {
                GisQueryAssetMoreActionsSheet(
                    assetItem = featureItem,
                    sheetState = moreActionsSheetState,
                    onRaiseEvents = onRaiseEvents,
                    onNavigate = onNavigate,
                    onDismiss = {
                        scope.launch {
                            // hide() is awaited before the flag is cleared, so the sheet stays
                            // composed while its closing animation runs. Clearing the flag first
                            // would drop it mid-animation.
                            moreActionsSheetState.hide()
                            showMoreActionsSheet = false
                        }
                    },
                )
            }
        }
    }
}
