/*
 * Handles each identify-query result by first clearing the bottom sheet, the stored results and
 * the identify helper state, then sending the found features on. A single item is selected and
 * shown on the map, through the GIS-feature path or the domain-item path depending on its type.
 * Several items open a type-chooser sheet when they span more than one type, and otherwise a
 * features sheet. The progress bar is turned off at the end on every path.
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

class MapViewModel7Collector(
    private val viewModel: MapViewModel,
    private val launchScope: CoroutineScope,
) : FlowCollector<Map<String, List<FeatureItem>>?> {
    @Suppress("LongMethod")
    override suspend fun emit(queryResults: Map<String, List<FeatureItem>>?) {
        // Resetting before the emptiness check means an empty or null result still closes any open
        // sheet and drops the previous selection.
        viewModel.updateBottomSheetState(BottomSheetContent.None)
        viewModel.identifyQueryResults = queryResults
        viewModel.identifyFeaturesHelper.clearState()
        // A map whose lists are all empty is treated like an empty result.
        if (queryResults.isNullOrEmpty() || queryResults.values.all { it.isEmpty() }) {
            // Do Nothing
        } else {
            // Only a non-empty result turns off the identify button state and resets the drawing
            // geometry type; the cast fails if the state is not a CommonMapUiState.
            viewModel._identifyButtonState.value = false
            viewModel._uiState.update { oldState ->
                (oldState as CommonMapUiState).copy(
                    drawGeometryType = Geometry.Type.Unknown,
                )
            }
            // Items are counted across all groups, so {"a": [x], "b": []} gives one item and takes
            // the single-item path.
            val items = queryResults.values.flatten()
            val logMessage =
                "uiState.value.identifyQueryResultsFlow categoryItems size - " +
                    items.size.toString()
            info(logMessage)
            if (items.size == 1) {
                val item = items.first()
                (viewModel.uiState.value as CommonMapUiState).selectedFeatureItem.value =
                    item
                when (item.featureType) {
                    FeatureType.GISFEATURE -> {
                        viewModel.identifyFeaturesHelper.updateSelectedFeatures(
                            listOf(
                                item,
                            ),
                        )
                        viewModel.initGisFeatureMap(item)
                        // An id that does not parse as a Long, or a missing geometry, is passed as
                        // null rather than stopping the event.
                        viewModel.onMapEvent(
                            MapEvent.ViewGisFeatureItemOnMapEvent(
                                item.featureId?.toLongOrNull(),
                                item.mapGeometry?.formatJsonGeometry(),
                            ),
                        )
                    }

                    else -> {
                        if (item.featureId != null) {
                            // A non-numeric id turns into null here, so neither the selected id
                            // nor any event changes.
                            item.featureId?.toLongOrNull()?.let {
                                viewModel.selectedDomainItemId = it
                                viewModel.onMapEvent(
                                    MapEvent.ViewDomainItemOnMapEvent(it),
                                )
                            }
                        }
                    }
                }
            } else {
                // Grouping uses the original keyed map, not the flattened list.
                val featureTypes = viewModel.splitFeatureItemsByType(queryResults)

                if (featureTypes.size > 1) {
                    viewModel.openIdentifyFeaturesTypeBottomSheet(
                        BottomSheetContent.IdentifyFeaturesType(
                            featureTypes,
                            isIdentify = true,
                        ),
                    )
                } else {
                    // With zero or one group, firstOrNull passes null or that single group.
                    viewModel.openIdentifyFeaturesBottomSheet(
                        BottomSheetContent.IdentifyFeaturesContent(
                            featureTypes.firstOrNull(),
                            isIdentify = true,
                        ),
                    )
                }
            }
        }
        // Also reached for an empty result, so the progress bar never stays on after an emission.
        viewModel._progressBarState.value = false
    }
}
