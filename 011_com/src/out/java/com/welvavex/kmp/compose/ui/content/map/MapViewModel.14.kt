/*
 * Finds which map features lie in a given area geometry, using the current values of the ui state
 * flows. Saved-query features and child domain items are both projected into the area's spatial
 * reference and tested with anyInteraction, and the matches come back grouped by layer name. Child
 * domain item matches are also turned into FeatureItem objects, with fields chosen by their
 * related item type. A companion shared flow carries map events for every instance.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * uiState is only read through value, so each search works on the snapshot current when it is
 * called.
 */
@StabilityInferred(parameters = 0)
open class MapViewModel(
    private val serviceManager: ServiceManager,
    private val platformSpecific: PlatformSpecific,
    private val mapViewWrapper: MapViewWrapper,
    private val mapRepository: MapRepository,
    private val resourceProvider: ResourceProvider,
    private val domainItemViewModel: DomainItemViewModelInterface,
    private val uiState:StateFlow<CommonMapUiState>
) : ViewModel()
{
    companion object {
        /**
         * Lives in the companion object, so every MapViewModel instance shares this one flow. It
         * is built with default settings, so it has no replay or buffer: emit suspends until
         * subscribers take the event, and events emitted with no subscriber are lost.
         */
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()
    }

    /**
     * Returns saved-query features that interact with area, keyed by layer name; returns an empty
     * map when nothing matches.
     */
    private suspend fun identifyGISFilterFeatures(area : MapGeometry):MutableMap<String, MutableList<FeatureItem>>{
        val identifiedGisFilterItems = mutableListOf<FeatureItem>()
        var queryResults = mutableMapOf<String, MutableList<FeatureItem>>()
        val savedQueryFeatureListItems = uiState.value.savedQueriesFeaturesFlow.value
        for(savedQueryFeatureListItem in savedQueryFeatureListItems){
            // The projected geometry may be null, and it is passed to anyInteraction as is.
            val shapeGeometryInAreaSR: MapGeometry? = mapRepository.mapHelperInterface.project(savedQueryFeatureListItem.mapGeometry, area.spatialReference)
            if(anyInteraction(area, shapeGeometryInAreaSR)){
                identifiedGisFilterItems.add(savedQueryFeatureListItem)
            }
        }
        if(identifiedGisFilterItems.isNotEmpty()) {
            // Features with a null layerName are dropped here. For example, matches in layers A, A
            // and null give {A: [two items]}.
            queryResults = identifiedGisFilterItems.filter { it.layerName != null }.groupBy { it.layerName!! }
                .mapValues { it.value.toMutableList() }.toMutableMap()
        }
        return queryResults
    }

    /**
     * Returns matching child domain items as FeatureItems keyed by layer name; a layer with no
     * matches gets no entry.
     */
    private suspend fun identifyChildDomainItems(area : MapGeometry):Map<String, List<FeatureItem>>{
        // iterate through childDomainItems and check if any geometry overlaps with area
        var identifiedChildDomainItems = mutableMapOf<String, MutableList<DomainItemDisplayItem>>()
        val childDomainItems =
            uiState.value.childDomainItems.value // domain items grouped by attributeID (layer name)
        if (childDomainItems != null) {
            for ((key, value) in childDomainItems.entries) {
                // When getLayerName finds no name, the raw attribute ID key is used instead.
                val layername =getLayerName(key)
                val identifiedItems = mutableListOf<DomainItemDisplayItem>()

                for (domainItemDisplayItem in value) {
                    // Items without geometry are skipped. The JSON is parsed here for the test and
                    // parsed again when the FeatureItem is built.
                    domainItemDisplayItem.domainItem.geometry?.let {
                        val geometry = MapGeometry.parseJsonGeometry(it)
                        val shapeGeometry: MapGeometry =
                            mapRepository.mapHelperInterface.project(geometry, area.spatialReference)
                        if (anyInteraction(area, shapeGeometry)) {
                            identifiedItems.add(domainItemDisplayItem)
                        }
                    }
                }

                // An entry is written even when identifiedItems is empty. If two keys resolve to
                // the same layer name, the later key's list replaces the earlier one.
                if(layername != null){
                    identifiedChildDomainItems[layername] = identifiedItems
                }
                else {
                    identifiedChildDomainItems[key] = identifiedItems
                }
            }
        }

        // convert the identified domain items to feature items
        val identifiedChildDomainItemsresults = mutableMapOf<String, MutableList<FeatureItem>>()

        if (identifiedChildDomainItems.isNotEmpty()) {
            for ((key,value) in identifiedChildDomainItems.entries) {
                if (identifiedChildDomainItems.values.size > 0) {
                    val featureItems = mutableListOf<FeatureItem>()
                    for (domainItem in value) {
                        val featureItem: FeatureItem
                        val relateditemtype = domainItem.domainItem.relateditemtype
                        // The prefix test is case-sensitive. Matching items keep their display
                        // name and are typed CHILDDOMAINITEM.
                        if (relateditemtype != null && relateditemtype.startsWith("GeoServices")) {
                            featureItem = FeatureItem(
                                id = domainItem.domainItem.internalid.toString(),
                                layerName = key,
                                layerId = domainItem.domainItem.displaytype,
                                displayName = domainItem.domainItem.displayname ?: "",
                                mapGeometry = domainItem.domainItem.geometry?.let {
                                    MapGeometry.parseJsonGeometry(it)
                                },
                                detailText = domainItem.domainItem.displayname ?: "",
                                featureType = FeatureType.CHILDDOMAINITEM
                            )
                        } else {
                            // The description comes from the cached domain item type. When the
                            // type is missing from the cache, layerId falls back to the raw
                            // domainitemtype_id, and externalid serves as both display name and
                            // detail text.
                            val domainItemType = mapRepository.configCacheInterface.getDomainItemTypeCache().get(domainItem.domainItem.domainitemtype_id)?.description
                                featureItem = FeatureItem(
                                    id = domainItem.domainItem.internalid.toString(),
                                    layerName = key,
                                    layerId = domainItemType?.let { it } ?:
                                    domainItem.domainItem.domainitemtype_id,
                                    displayName = domainItem.domainItem.externalid ?: "",
                                    mapGeometry = domainItem.domainItem.geometry?.let {
                                        MapGeometry.parseJsonGeometry(it)
                                    },
                                    detailText = domainItem.domainItem.externalid ?: "",
                                    featureType = FeatureType.DOMAINITEM
                                )
                        }
                        featureItems.add(featureItem)
                    }
                    // Keys whose matched list came out empty are left out of the result.
                    if (featureItems.isNotEmpty()) {
                        identifiedChildDomainItemsresults[key] = featureItems
                    }
                }
            }
        }
        return identifiedChildDomainItemsresults
    }

}
