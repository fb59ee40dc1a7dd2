package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.util.info
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

class MapViewModel : ViewModel() {

    private val uiState: StateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())
    private val _progressBarState: MutableState<Boolean> = mutableStateOf(false)

    internal fun splitFeatureItemsByType(featureItemMap: Map<String, List<FeatureItem>>):
            List<FeatureTypeData> {
        // Entries holding at least one GISFEATURE or CHILDDOMAINITEM
        val gisFeatures = featureItemMap.filter { (_, features) ->
            features.any {
                it.featureType == FeatureType.GISFEATURE || it.featureType == FeatureType.CHILDDOMAINITEM
            }
        }
        // Entries holding at least one item of any other type (an entry may appear in both maps)
        val domainFeatures = featureItemMap.filter { (_, features) ->
            features.any {
                it.featureType != FeatureType.GISFEATURE && it.featureType != FeatureType.CHILDDOMAINITEM
            }
        }
        val featuresTypes = mutableListOf<FeatureTypeData>()

        // Add an entry counting the GIS features
        if (gisFeatures.isNotEmpty()) {
            // This sums every item in each matching entry, including items of other types. An
            // entry that appears in both maps is counted in both totals. For example, an entry
            // with 2 GIS items and 1 other item adds 3 here and 3 to the other total.
            val totalFeatureCount = gisFeatures.values.sumOf { it.size }
            featuresTypes += FeatureTypeData(
                FeatureType.GISFEATURE, totalFeatureCount
            )
        }

        // Add an entry without a type counting all other features
        if (domainFeatures.isNotEmpty()) {
            val totalDomainFeatureCount = domainFeatures.values.sumOf { it.size }
            featuresTypes += FeatureTypeData(
                null, totalDomainFeatureCount
            )
        }

        // The result holds at most two entries, with the GIS entry always before the untyped one.
        return featuresTypes.toPersistentList()
    }

    internal suspend fun identifyFeatures(area: MapGeometry, currentScale: Double) {

        _progressBarState.value = true

        // get the current map mode
        val mapMode = uiState.value.mapMode.value

        // In child domain or associated-assets mode only child domain items are identified
        if (mapMode == MapMode.DOMAIN_ITEM_MAP_MODE || mapMode == MapMode.VIEW_ASSOCIATED_ASSETS_MODE) {
            val identifyResult = identifyChildDomainItems(area)
            uiState.value.identifyQueryResultsFlow.emit(identifyResult)
            // Returning here skips the GIS and local queries entirely.
            return
        }

        // Only GIS filter mode runs the filter query. Other modes use an empty map, so the merge
        // below holds only the feature results.
        val gisFilterResults =
            if (mapMode == MapMode.GIS_FILTER_MAP_MODE) identifyGISFilterFeatures(area) else mutableMapOf()
        val gisFeatureResults = identifyGISFeatures(area, currentScale)
        info("identifyFeatures: GIS Filter Results: ${gisFilterResults.keys}, GIS Feature Results: ${gisFeatureResults.keys}")
        // Merge the two results
        val gisResults = (gisFilterResults.keys + gisFeatureResults.keys).associateWith { key ->
            val filterGisValues = gisFilterResults[key] ?: listOf()
            // Filter results come first, so when the same featureId is found by both queries,
            // distinctBy keeps the filter item.
            val featureGisValues = gisFeatureResults[key] ?: listOf()
            (filterGisValues + featureGisValues).distinctBy { it.featureId }
        }

        // Identify Domain Items
        val domainResults = identifyLocalFeatures(area)

        // Merge the two results
        val identifyResult = gisResults + domainResults

        // Publish the results
        uiState.value.identifyQueryResultsFlow.emit(identifyResult)

    }
}
