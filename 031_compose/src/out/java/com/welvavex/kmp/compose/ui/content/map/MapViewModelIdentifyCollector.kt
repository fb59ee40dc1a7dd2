package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collector for identify query results flow.
 * Handles displaying features in bottom sheet when identify query completes.
 */
internal class MapViewModelIdentifyCollector<T>(
    private val viewModel: MapViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<Map<String, List<FeatureItem>>?> {
    /**
     * Every emission first closes the bottom sheet, stores the results and clears the identify
     * helper state, so stale selections never carry into a new query.
     */
    override suspend fun emit(queryResults: Map<String, List<FeatureItem>>?) {
        viewModel.updateBottomSheetState(BottomSheetContent.None)
        // Stores the full identify query results for later access.
        viewModel.setIdentifyQueryResults(queryResults)
        viewModel.identifyFeaturesHelper.clearState()

        if (queryResults != null && queryResults.values.any { it.isNotEmpty() }) {
            // If we have results we turn off the identify tool.
            viewModel.updateIdentifyButtonState(IdentifyButtonState.OFF)
            // The geometry type is reset together with the identify tool being switched off.
            viewModel._uiState.update { it.copy(geometryType = Geometry.Type.Unknown) }

            // Counts items across all categories, so {"A": [x], "B": []} gives size 1 and takes
            // the single-result path.
            val categoryItems = queryResults.values.flatten()
            info("uiState.value.identifyQueryResultsFlow categoryItems size - ${categoryItems.size}")

            // Single result: no list in the bottom sheet
            // View the item on the map and open details for the item
            if (categoryItems.size == 1) {
                val featureItem = categoryItems.first()
                // Set before the type dispatch so every single-result branch sees the selected
                // item.
                viewModel.uiState.value.selectedFeatureItem.value = featureItem

                // Handle special feature types
                when (featureItem.featureType) {
                    FeatureType.GISFEATURE -> {
                        viewModel.initGisFeatureMap(featureItem)
                        val gisAssetModel =
                            viewModel.createDomainItemHelper
                                .convertFeatureItemsToGisModels(listOf(featureItem))
                                .first() as GisAssetModel
                        viewModel.onMapEvent(MapEvent.ViewGisFeatureItemOnMapEvent(gisAssetModel))
                        viewModel._progressBarState.value = false
                        // Early returns skip the shared reset at the end, so each branch stops the
                        // progress bar itself.
                        return
                    }
                    FeatureType.APPLICATION -> {
                        // TODO present the details about the application respective screen
                        viewModel._progressBarState.value = false
                        return
                    }
                    else -> Unit
                }

                // Handle regular domain items
                featureItem.featureId?.toLongOrNull()?.let { domainItemId ->
                    viewModel.setSelectedDomainItemId(domainItemId)
                    viewModel.onMapEvent(MapEvent.ViewDomainItemOnMapEvent(domainItemId))
                }
                // A null or non-numeric featureId skips selection and the map event; only the
                // progress bar is reset.
                viewModel._progressBarState.value = false
                return
            }

            // Multiple results - open in bottom sheet for a list representation.
            val allFeatureTypeData = viewModel.splitFeatureItemsByType(queryResults)

            // If we have features of multiple types, open a list to choose a field/type of asset.
            if (allFeatureTypeData.size > 1) {
                // Let the user choose the feature type (field/type)
                viewModel.openIdentifyFeaturesTypeBottomSheet(
                    BottomSheetContent.IdentifyFeaturesType(
                        allFeatureTypeData,
                        true,
                    ),
                )
            } else {
                // No multiple feature types found, so open list of features selected by default.
                viewModel.openIdentifyFeaturesBottomSheet(
                    BottomSheetContent.IdentifyFeaturesContent(
                        allFeatureTypeData.firstOrNull(),
                        true,
                    ),
                )
            }
        }

        // Reached for null or empty results and for the multi-result path, which never return
        // early.
        viewModel._progressBarState.value = false
    }
}
