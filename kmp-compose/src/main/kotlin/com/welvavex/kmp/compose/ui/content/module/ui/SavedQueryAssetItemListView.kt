/*
 * Shows the feature items of a saved query as a scrollable list of cards, or a placeholder when
 * there are none. Each card has a footer with an optional map button and a bottom sheet of quick
 * actions. Data flows one way. Items come in through `listUiState`, each row renders one
 * `FeatureItem`, and every user action goes back as a `ModuleViewEvents` value to
 * `moduleViewModel.onEvent`. Each footer owns a visibility flag and a `SheetState` for its sheet.
 * Opening sets the flag before showing the sheet, and closing hides the sheet before clearing the
 * flag.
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
import com.welvavex.data.repository.domainitem.DEFAULT_QUERY_ID
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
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
import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info

object SavedQueryAssetItemListView {

    /**
     * Constant route string and title for this screen, compile-time constants so they can be used
     * wherever a constant is required.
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
        // Reads the current item list from `listUiState` on each recomposition; the state wrapper
        // only gives it a delegate to read through.
        val assetItemList by rememberUpdatedState(listUiState.featureItems)
        val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
        // True when at least one saved GIS query with a valid id exists
        val isSavedFiltersAvailable by
            derivedStateOf {
                // `any` is false on an empty list, so with no queries, or only the default query
                // or non-GIS queries, the empty view shows the "saved queries not available" text.
                queriesUiState.queryStateList.any { it.isGisQuery && it.queryId != DEFAULT_QUERY_ID }
            }
        val isLoading by rememberUpdatedState(listUiState.emptyListPlaceholder.isLoading)
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Branch order decides what shows. Items win over everything. Then an explicit empty
            // state wins over loading, so an empty list with both `shouldShowEmptyState` and
            // `isLoading` true shows the empty placeholder, not the shimmer.
            if (assetItemList.isNotEmpty()) {
                LazyListScrollable(
                    modifier = Modifier.fillMaxSize().kmpTestTag("SavedQueryAssetItemList"),
                    state = rememberLazyListState(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // One card per feature item. Every card forwards its events straight to the
                    // view model.
                    items(assetItemList) { featureItem ->
                        SavedQueryAssetListItem(
                            featureItem = featureItem,
                            onRaiseEvents = { moduleViewModel.onEvent(it) },
                            onNavigate = onNavigate,
                        )
                    }
                }
            } else if (listUiState.emptyListPlaceholder.shouldShowEmptyState) {
                // Shown when the state marks the result as empty, regardless of whether saved
                // queries exist.
                EmptyPlaceHolder(text(SharedRes.strings.asset_item_search_empty_list_placeholder))
            } else if (isLoading) { // Show the shimmer while data is loading
                // Placeholder rows shown while the first results are still loading and no empty
                // state has been decided.
                ShimmerLoadingList()
            } else {
                // Neither loaded, empty nor loading. For example, with two GIS queries where one
                // has a non-default id, the state's own placeholder text is shown. With only the
                // default query, the fixed "not available" text is used instead.
                val placeholderText =
                    if (isSavedFiltersAvailable) {
                        listUiState.emptyListPlaceholder.placeHolderText
                    } else {
                        text(SharedRes.strings.saved_queries_not_available)
                    }
                EmptyPlaceHolder(placeHolder = placeholderText)
            }
        }
    }

    @Composable
    fun SavedQueryAssetListItem(
        featureItem: FeatureItem,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        onNavigate: (String) -> Unit,
    ) {
        // `displayValue` is always shown as the title. `description` may be null and then produces
        // no subtitle row.
        val title: String = featureItem.displayValue
        val subtitle: String? = featureItem.description

        // Tapping anywhere on the card opens the asset detail. `onNavigate` travels inside the
        // event so the view model can perform the navigation.
        ModusCard(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            onClick = {
                onRaiseEvents(ModuleViewEvents.OnViewAssetDetailEvent(featureItem, onNavigate))
            },
            testTag = "SavedQueryAssetListItemContainerTag",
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
                    // Gap after the title; it stays even when there is no subtitle.
                    Spacer(modifier = Modifier.height(4.dp))
                    // With a null subtitle, both the subtitle text and its trailing spacer are
                    // skipped, so the card is shorter.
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

                // The footer sits under the text column inside the same card. Its buttons have
                // their own click handlers, separate from the card's.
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
        // footer keeps its own flag, keyed on its feature so it does not pass to another row's.
        var showMoreActionsSheet by rememberSaveable(featureItem) { mutableStateOf(false) }
        // With partial expansion skipped, `show()` takes the sheet straight to fully expanded.
        val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val scope = rememberCoroutineScope()
        Row(
            modifier =
            Modifier.padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The map button appears only when the feature has a geometry to place on the map. Its
            // event carries null as the first argument, the feature, and the GIS filter map mode.
            if (featureItem.mapGeometry != null) {
                RoundedImageButton(
                    buttonImage = painterResource(SharedRes.images.location_on),
                    buttonSize = 32.dp,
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
                // Spacing exists only together with the map button, so the more button stays flush
                // right when there is no geometry.
                Spacer(modifier = Modifier.width(8.dp))
            }
            RoundedImageButton(
                buttonImage = painterResource(SharedRes.images.ic_more_vertical),
                buttonSize = 32.dp,
                contentDescription = stringResource(SharedRes.strings.more_actions),
                onClick = {
                    scope.launch {
                        // The flag is set first so the sheet enters composition before `show()`
                        // animates it. Showing a sheet that is not composed would have nothing to
                        // animate.
                        showMoreActionsSheet = true
                        moreActionsSheetState.show()
                    }
                },
            )
            if (showMoreActionsSheet) {
                GisQueryAssetMoreActionsSheet(
                    featureItem = featureItem,
                    sheetState = moreActionsSheetState,
                    onRaiseEvents = onRaiseEvents,
                    onNavigate = onNavigate,
                    onClose = {
                        scope.launch {
                            // `hide()` suspends until the sheet has animated out, and only then is
                            // the flag cleared. Clearing it first would remove the sheet
                            // mid-animation.
                            moreActionsSheetState.hide()
                            showMoreActionsSheet = false
                        }
                    },
                )
            }
        }
    }
}

/**
 * Bottom sheet of quick actions for one feature. The action list comes from the GIS query asset
 * quick-action config and is trimmed by geometry. Every selection raises the matching view-model
 * event and then closes the sheet through `onClose`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GisQueryAssetMoreActionsSheet(
    featureItem: FeatureItem,
    sheetState: androidx.compose.material3.SheetState,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    onNavigate: (route: String) -> Unit,
    onClose: () -> Unit
) {
    // Swipe-down or outside-tap dismissal runs the same `onClose` as the close button, so both
    // paths hide the sheet and then clear the owner's flag.
    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = SharedRes.strings.more_actions.text(),
                showClose = true,
                showDivider = true,
                onClose = onClose
            )
        },
        contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current },
        content = {

            val uriHandler = LocalUriHandler.current
            val actionConfig = QuickActionConfigUtil.getGisQueryAssetQuickActionConfig()

            val moreActions = actionConfig.listActions

            // Without a geometry, actions that need a location are hidden
            val filteredMoreActions = if (featureItem.mapGeometry == null) {
                // Entries are destructured, and their first component is compared with the display
                // names. For example, with create activity, locate and directions in the config
                // and no geometry, only create activity remains.
                moreActions.filter { (action) ->
                    action != QuickActionItems.DIRECTIONS.displayName && action != QuickActionItems.LOCATE.displayName
                }
            } else {
                // With a geometry present, the config list is used unchanged.
                moreActions
            }

            // Receives the QuickActionItems enum name of the selected action
            val onOptionsSelected = remember(onRaiseEvents, featureItem, onNavigate, uriHandler, onClose) {
                { actionItem: String ->
                    when (actionItem) {
                        "CREATE_ACTIVITY" -> onRaiseEvents(ModuleViewEvents.OnAssetCreateActivityEvent(featureItem))
                        "VIEW_ASSET_DETAILS" -> onRaiseEvents(ModuleViewEvents.OnViewAssetDetailEvent(featureItem, onNavigate))
                        "LOCATE" -> {
                            // Locate sends the feature id as text plus the geometry as JSON. The
                            // JSON is null when the feature has no geometry.
                            onRaiseEvents(
                                ModuleViewEvents.OnGisAssetAdvanceLocateEvent(
                                    featureItem.featureId.toString(),
                                    featureItem.mapGeometry?.formatJsonGeometry()
                                )
                            )
                        }
                        "DIRECTIONS" -> {
                            // Directions get only the geometry JSON, which is null without a
                            // geometry, though such entries were filtered out above.
                            val assetJson = featureItem.mapGeometry?.formatJsonGeometry()
                            onRaiseEvents(ModuleViewEvents.OnAssetDrivingDirectionsEvent(assetJson))
                        }
                        "OPEN_IN_WEB_APP" -> {
                            val assetGisId = featureItem.featureId.toString()
                            val description = featureItem.description.orEmpty()
                            // The view model answers through this callback with the web app URL. A
                            // non-empty URL is opened through the platform URI handler, and an
                            // empty one is only logged.
                            onRaiseEvents(ModuleViewEvents.OpenGisAssetInWebAppEvent(assetGisId, description) { assetDetailsWebAppUrl ->
                                if (assetDetailsWebAppUrl.isNotEmpty()) {
                                    uriHandler.openUri(assetDetailsWebAppUrl)
                                } else {
                                    info("Open in Web App URL is empty")
                                }
                            })
                        }
                        else -> info("Action not handled: $actionItem")
                    }
                    // Runs after every branch, including unhandled actions, so any selection
                    // closes the sheet.
                    onClose()
                }
            }

            val contentCallback: LazyListScope.() -> Unit = remember(filteredMoreActions, onOptionsSelected) {
                {
                    filteredMoreActions.forEach {
                        item {
                            // Looked up by the action's display text. With no matching entry,
                            // there is no icon, and the selection passes the text "null". That
                            // text matches no branch, so it is logged as unhandled and the sheet
                            // closes.
                            val actionInfo = actionButtonDetailsMap[it.action]
                            CommonListItemView(
                                text = it.action,
                                leftImageResource = actionInfo?.imageResource,
                                onClick = remember(onOptionsSelected, actionInfo) {
                                    { onOptionsSelected(actionInfo?.item?.name.toString()) }
                                }
                            )
                        }
                    }
                }
            }

            LazyColumn(
                modifier = Modifier
                    .background(ModusTheme.colors.surface),
                contentPadding = PaddingValues(bottom = 20.dp),
                content = contentCallback
            )
        }
    )
}
