/*
 * Shows one route of an asset list screen. It reads a serialized data model and a drill-down level
 * from the navigation entry, builds a map from layer to features, and gets an
 * ExpandableListViewModel keyed by that map and level. When the query has no model that decodes,
 * the map comes from the live asset item state instead. The view model is written to the shared
 * mutable state so the caller and the result effect see the current instance. The view is then
 * chosen in this order: populated list, cache unavailable, empty, loading.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavExpandableListDataModel
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.query

import org.koin.core.parameter.parametersOf

/**
 * Inputs that change are passed as State, so reading them inside invoke makes this content
 * recompose when they change.
 */
internal class AssetItemListEntryContent(
    private val searchText: String,
    private val identifyFeaturesHelper: IdentifyFeaturesHelper,
    private val expandableListViewModelState: MutableState<ExpandableListViewModel>,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val onNavigate: (String) -> Unit,
    private val isBottomSheet: Boolean,
    private val assetItemList: State<Map<String, List<FeatureItem>>>,
    private val navHost: RouteBuilder,
    private val showAssetsCacheUnavailableState: State<Boolean>,
    private val showEmptyState: State<Boolean>
) {
    @Composable
    operator fun invoke(
        backStackEntry: BackStackEntry
    ) {
        val scene = searchText
        // The total feature count across all layers is only used in the log line.
        val size = assetItemList.value.values.sumOf { it.size }
        info("AssetItemListComposable: scene - $scene - $size")
        val dataString = backStackEntry.query<String>("navExpandableListDataModel")
        val drillDownLevelId: Int? = backStackEntry.path<Int>("drillDownLevelId")
        // Because remember has no keys, the query string is decoded once per composition of this
        // entry. A decode failure is logged and yields null, which is treated the same as an
        // absent string.
        val dataModel by remember {
            mutableStateOf(
                if (dataString.isNullOrEmpty()) {
                    null
                } else {
                    runCatching {
                        json.decodeFromString<NavExpandableListDataModel>(dataString)
                    }.onFailure {
                        errorLog("Failed to decode the dataString $dataString", it)
                    }.getOrNull()
                }
            )
        }

        // The map is recomputed when the decoded model or the asset map changes. With a model
        // present, only its layerNameIdMap is used, and a null map gives an empty result, even if
        // assets exist. For example, {null: [a], "L1": [b]} becomes {"L1": [b]}.
        val layerMap by remember(dataModel, assetItemList.value) {
            info("Recomputing layerMap...")
            mutableStateOf(
                dataModel?.let { dataModel ->
                    dataModel.layerNameIdMap
                        ?.let { map ->
                            map.filterKeys {
                                it != null
                            }.mapKeys {
                                // The filter above guarantees that no null key reaches this point.
                                it.key!!
                            }
                        } ?: emptyMap()
                } ?: assetItemList.value.mapValues { entry -> entry.value.map { NavFeatureItem(it.featureId, it.layerName) } }
            )
        }

        info("AssetItemListComposable: layerMap Count: ${layerMap.size}")

        // The key's string form below is used as the view model key, so each distinct map and
        // level pair gets its own ExpandableListViewModel.
        val expandableLayer: ExpandableViewModelKey = remember(layerMap, drillDownLevelId) {
            ExpandableViewModelKey(
                features = layerMap,
                drillDownLevelId = drillDownLevelId
            )
        }

        val key = expandableLayer.toString()

        // The remembered value is a lambda, so Koin builds the parameters only when it has to
        // create the view model. A missing drill-down level is passed as 0.
        val expandableListViewModelparams = remember(layerMap, identifyFeaturesHelper, drillDownLevelId) {
            return@remember {
                parametersOf(
                    layerMap,
                    dataModel?.parentLayerName,
                    dataModel,
                    identifyFeaturesHelper,
                    drillDownLevelId ?: 0
                )
            }
        }
        val expandableListViewModel = koinViewModel<ExpandableListViewModel>(
            key = key,
            parameters = expandableListViewModelparams
        ).also {
            // The shared state is reassigned on every recomposition with whichever instance Koin
            // returned.
            expandableListViewModelState.value = it
        }

        val navigationResultEffect = remember(
            expandableListViewModel,
            identifyFeaturesHelper,
            onNavigateForResult
        ) {
            NavigationResultEffect(
                expandableListViewModel = expandableListViewModel,
                identifyFeaturesHelper = identifyFeaturesHelper,
                expandableListViewModelState = expandableListViewModelState,
                onNavigateForResult = onNavigateForResult
            )
        }
        // The effect restarts whenever the key or the view model instance changes.
        LaunchedEffect(key1 = key, key2 = expandableListViewModel, block = navigationResultEffect)
        // Branch order matters: a non-empty asset map is shown even if the cache unavailable or
        // empty flags are set, and the shimmer shows when no condition holds.
        when {
            assetItemList.value.isNotEmpty() -> {
                AssetItemListView.AssetItemList(
                    searchText,
                    key,
                    onNavigate,
                    onNavigateForResult,
                    expandableListViewModel
                )
            }

            showAssetsCacheUnavailableState.value -> {
                // Title and description are joined with a newline into one placeholder text.
                EmptyPlaceHolder(
                    text = "${SharedRes.strings.barcode_unavailable_title.text()}\n${
                        SharedRes.strings.barcode_unavailable_description.text()
                    }",
                    isBottomSheet
                )
            }

            showEmptyState.value -> {
                EmptyPlaceHolder(
                    text = SharedRes.strings.asset_item_search_empty_list_placeholder.text(),
                    isBottomSheet
                )
            }

            else -> {
                ShimmerLoadingList()
            }
        }
    }
}
