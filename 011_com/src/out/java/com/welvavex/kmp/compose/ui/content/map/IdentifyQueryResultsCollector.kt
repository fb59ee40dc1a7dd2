/*
 * Collects identify query results keyed by string and turns each emission into map or bottom sheet
 * changes on the view model. Every emission first closes the bottom sheet, stores the results and
 * clears the identify helper state. Non-empty results then either show a single feature directly
 * or open a bottom sheet listing features grouped by type. The progress bar is hidden at the end
 * of every emission, including null or empty ones.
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

internal class IdentifyQueryResultsCollector(
    private val model: MapViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<Map<String, List<FeatureItem>>?> {

    override suspend fun emit(queryResults: Map<String, List<FeatureItem>>?) {
        model.updateBottomSheetState(BottomSheetContent.None)
        model.setIdentifyQueryResults(queryResults)
        model.identifyFeaturesHelper.clearState()

        queryResults?.let { results ->
            if (results.values.isNotEmpty()) {
                model._identifyButtonState.value = false
                model._uiState.update { oldState ->
                    oldState.copy(Geometry.Type.Unknown)
                }

                val categoryItems = results.values.flatten()
                info("uiState.value.identifyQueryResultsFlow categoryItems size - ${categoryItems.size}")
                // Exactly one item across all categories skips the bottom sheet and is shown
                // straight on the map.
                if (categoryItems.size == 1) {
                    val selectedItem = categoryItems.first()
                    (model.uiState.value as CommonMapUiState).selectedFeatureItem.value = selectedItem

                    // GIS features are located with their geometry, while other types are located
                    // by a numeric domain item id.
                    when (selectedItem.featureType) {
                        FeatureType.GISFEATURE -> {
                            model.initGisFeatureMap(selectedItem)
                            model.onMapEvent(
                                MapEvent.ViewGisFeatureItemOnMapEvent(
                                    selectedItem.featureId?.toLongOrNull(),
                                    selectedItem.mapGeometry?.formatJsonGeometry(),
                                )
                            )
                        }
                        else -> {
                            // A missing or non-numeric featureId sends no event and leaves the
                            // selected id unchanged.
                            selectedItem.featureId?.toLongOrNull()?.let { id ->
                                model.selectedDomainItemId = id
                                model.onMapEvent(MapEvent.ViewDomainItemOnMapEvent(id))
                            }
                        }
                    }
                } else {
                    val selectedFeatureItemList = model.splitFeatureItemsByType(results)
                    // More than one type group opens the type chooser; one group opens its feature
                    // list, and zero groups open that list with null content.
                    val contentToOpen: BottomSheetContent = if (selectedFeatureItemList.size > 1) {
                        BottomSheetContent.IdentifyFeaturesType(
                            selectedFeatureItemList,
                            true
                        )
                    } else {
                        BottomSheetContent.IdentifyFeaturesContent(
                            selectedFeatureItemList.firstOrNull(),
                            true
                        )
                    }

                    if (contentToOpen is BottomSheetContent.IdentifyFeaturesType) {
                        model.openIdentifyFeaturesTypeBottomSheet(contentToOpen)
                    } else {
                        model.openIdentifyFeaturesBottomSheet(contentToOpen as BottomSheetContent.IdentifyFeaturesContent)
                    }
                }
            }
        }

        model._progressBarState.value = false
    }
}
