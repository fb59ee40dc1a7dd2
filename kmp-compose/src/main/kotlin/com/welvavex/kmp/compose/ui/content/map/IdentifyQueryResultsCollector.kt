/*
 * Handles each identify query result sent to this collector by updating MapViewModel. It first
 * resets the bottom sheet and identify state and stores the results. If any feature was found, it
 * either shows that one feature on the map or opens a sheet listing the features by type.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class IdentifyQueryResultsCollector(
    private val viewModel: MapViewModel,
    private val scope: CoroutineScope
) : FlowCollector<Map<String, List<FeatureItem>>?> {

    override suspend fun emit(queryResults: Map<String, List<FeatureItem>>?) {
        // Because this reset happens before the emptiness check, a null or all-empty result still
        // closes any earlier sheet and clears the helper's state.
        viewModel.updateBottomSheetState(BottomSheetContent.None)
        viewModel.identifyQueryResults = queryResults
        viewModel.identifyFeaturesHelper.clearState()

        // A map whose lists are all empty is treated like an empty result.
        if (!queryResults.isNullOrEmpty() && queryResults.values.any { it.isNotEmpty() }) {
            viewModel._identifyButtonState.value = false
            viewModel._uiState.update {
                it.copy(Geometry.Type.Unknown)
            }

            val categoryItems = queryResults.values.flatten()
            info("uiState.value.identifyQueryResultsFlow categoryItems size - ${categoryItems.size}")
            // The count is taken across all keys after flattening, so {"a": [x], "b": []} takes
            // this single-item path.
            if (categoryItems.size == 1) {
                // If the query result contains only one feature item
                val featureItem = categoryItems.first()
                viewModel.uiState.value.selectedFeatureItem.value = featureItem
                if (featureItem.featureType == FeatureType.GISFEATURE) {
                    viewModel.initGisFeatureMap(featureItem)
                    // GIS features go to the map with their id and formatted geometry; an id that
                    // is missing or not numeric is passed as null.
                    viewModel.onMapEvent(
                        MapEvent.ViewGisFeatureItemOnMapEvent(
                            featureItem.featureId?.toLongOrNull(),
                            featureItem.mapGeometry?.formatJsonGeometry()
                        )
                    )
                } else {
                    // A non-GIS item whose id is missing or not a number sends no map event and
                    // leaves selectedDomainItemId unchanged.
                    featureItem.featureId?.toLongOrNull()?.let {
                        viewModel.selectedDomainItemId = it
                        viewModel.onMapEvent(MapEvent.ViewDomainItemOnMapEvent(it))
                    }
                }
            } else {
                // Otherwise group the feature items by their type
                val featureTypeDataList = viewModel.splitFeatureItemsByType(queryResults)

                // More than one type group opens the type chooser; a single group opens its
                // feature list directly.
                if (featureTypeDataList.size > 1) {
                    // If there are multiple feature types, open the IdentifyFeaturesType bottom sheet
                    viewModel.openIdentifyFeaturesTypeBottomSheet(
                        BottomSheetContent.IdentifyFeaturesType(featureTypeDataList, true)
                    )
                } else {
                    // Otherwise open the IdentifyFeaturesBottomSheet for the first feature type, if any
                    viewModel.openIdentifyFeaturesBottomSheet(
                        BottomSheetContent.IdentifyFeaturesContent(
                            featureTypeDataList.firstOrNull(),
                            true
                        )
                    )
                }
            }
        }
        // This runs after every branch, so the progress bar is also cleared for empty results.
        viewModel._progressBarState.value = false
    }
}
