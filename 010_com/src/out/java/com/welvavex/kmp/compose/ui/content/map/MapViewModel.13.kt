package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

open class MapViewModel(
    private val mapRepository: MapRepository,
    private val uiState: StateFlow<CommonMapUiState>
) : ViewModel() {

    internal val _progressBarState: MutableState<Boolean> = mutableStateOf(false)

    internal fun splitFeatureItemsByType(featureItemMap: Map<String, List<FeatureItem>>): List<FeatureTypeData> {
        // An entry with mixed types passes both filters, so all of its items count under GIS and
        // also under domain.
        val gisFeatures = featureItemMap.filter { it.value.any { it.featureType == FeatureType.GISFEATURE } }
        val domainFeatures = featureItemMap.filter { it.value.any { it.featureType != FeatureType.GISFEATURE } }

        val featuresTypes = mutableListOf<FeatureTypeData>()

        // Null when no entry matched, so no row is added for it. Example: {"A": [gis, gis], "B":
        // [gis, domain]} gives gisCount 4 and domainCount 2.
        val gisCount = gisFeatures.takeIf { it.isNotEmpty() }?.values?.sumOf { it.size }
        val domainCount = domainFeatures.takeIf { it.isNotEmpty() }?.values?.sumOf { it.size }

        // Add GIS Features first if present
        gisCount?.let { count ->
            featuresTypes.add(
                FeatureTypeData(
                    featureType = FeatureType.GISFEATURE,
                    featuresCount = count
                )
            )
        }

        // Add Domain Items second if present
        domainCount?.let { count ->
            featuresTypes.add(
                FeatureTypeData(
                    featureType = null,
                    featuresCount = count
                )
            )
        }
        return featuresTypes.toPersistentList()
    }

    internal suspend fun identifyFeatures(
        area: MapGeometry,
        currentScale: Double
    ) {
        var localDomainItems = mapOf<String, List<FeatureItem>>()

        _progressBarState.value = true

        when {
            // Domain and associated-asset modes emit only child domain items, with no GIS results.
            uiState.value.mapMode.value == MapMode.DOMAIN_ITEM_MAP_MODE
                    || uiState.value.mapMode.value == MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                localDomainItems = identifyChildDomainItems(area)
                uiState.value.identifyQueryResultsFlow.emit(localDomainItems)
            }

            else -> {
                // Saved-query filter hits are added only in GIS filter mode.
                val gisFilterResults = if (uiState.value.mapMode.value == MapMode.GIS_FILTER_MAP_MODE) {
                    identifyGISFilterFeatures(area)
                } else emptyMap()

                val gisFeatureResults = identifyGISFeatures(area, currentScale)

                info("identifyFeatures: GIS Filter Results: ${gisFilterResults.keys}, GIS Feature Results: ${gisFeatureResults.keys}")
                // Merge both result maps, dropping duplicate features per layer
                val mergedGisResults = gisFilterResults.keys.plus(gisFeatureResults.keys)
                    .associateWith {
                        (gisFilterResults[it].orEmpty() + gisFeatureResults[it].orEmpty()).distinctBy { it.featureId }
                    }

                localDomainItems = identifyLocalFeatures(area)
                // On a key clash, the local domain list replaces the merged GIS list, since the
                // right-hand map wins in `+`.
                val featureResults = mergedGisResults + localDomainItems

                uiState.value.identifyQueryResultsFlow.emit(featureResults)
            }
        }
    }

    private suspend fun identifyGISFilterFeatures(
        area: MapGeometry
    ): Map<String, MutableList<FeatureItem>> {

        var queryResults: MutableMap<String, MutableList<FeatureItem>> = mutableMapOf()
        var identifiedGisFilterItems = mutableListOf<FeatureItem>()

        val savedQueryFeatureListItems: List<FeatureItem> =
            uiState.value.savedQueriesFeaturesFlow.value

        for (savedQueryFeatureListItem in savedQueryFeatureListItems) {
            // Projected into the area's spatial reference so that the intersection test compares
            // geometries in the same coordinates.
            val geometry = mapRepository.getMapHelperInterface()
                .project(savedQueryFeatureListItem.mapGeometry, area.spatialReference)
            if (anyInteraction(area, geometry)) {
                identifiedGisFilterItems.add(savedQueryFeatureListItem)
            }
        }
        if (identifiedGisFilterItems.isNotEmpty()) {
            // Items without a layer name are dropped here, so the `!!` in the grouping below
            // cannot throw.
            identifiedGisFilterItems =
                identifiedGisFilterItems.filter { it.layerName != null }.toMutableList()
            queryResults =
                identifiedGisFilterItems.groupBy { it.layerName!! }
                    .mapValues { it.value.toMutableList() }
                    .toMutableMap()
        }

        // Empty map when no saved-query feature touches the area.
        return queryResults
    }

}
