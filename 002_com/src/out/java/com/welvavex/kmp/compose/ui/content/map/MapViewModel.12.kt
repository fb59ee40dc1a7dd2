/*
 * Runs map identify queries and summarises their results. identifyFeatures reads the current map
 * mode from the shared uiState flow. It then either matches the cached child domain items against
 * the query area, or combines GIS and local identify results. In both cases it emits one map of
 * layer key to FeatureItem lists on uiState's identifyQueryResultsFlow. splitFeatureItemsByType
 * turns such a map into per-type counts, and a companion-held flow lets any caller send
 * GlobalMapEvent values.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.presenter.map.MapRepository
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

public open class MapViewModel(
    private val mapRepository: MapRepository,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val uiState: StateFlow<CommonMapUiState>,
) : ViewModel() {

    /**
     * Held in the companion, so one flow is shared by every MapViewModel instance; with default
     * MutableSharedFlow settings there is no replay, so events emitted while nothing collects are
     * not kept.
     */
    public companion object {
        //Event flow used to send things to the MapViewModel
        private val globalMapEventFlow: MutableSharedFlow<GlobalMapEvent> =
            MutableSharedFlow<GlobalMapEvent>()
        public fun getGlobalMapEventFlow(): MutableSharedFlow<GlobalMapEvent> =
            globalMapEventFlow
    }

    internal val _progressBarState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Convert a featureItemMap into a List<FeatureTypeData>: one group counting the GIS features
     * and one group counting all other features.
     */
    internal fun splitFeatureItemsByType(featureItemMap: Map<String, List<FeatureItem>>): List<FeatureTypeData>  {
        // A key goes into gisFeatures if any of its items is GIS and into domainFeatures if any is
        // not, so a mixed list lands in both and its full size counts in both totals. Example:
        // {a:[GIS,GIS], b:[DOMAINITEM], c:[GIS,DOMAINITEM]} gives GIS 4 and null 3.
        val gisFeatures = featureItemMap.filter { item ->
            item.value.any { it.featureType == FeatureType.GISFEATURE }
        }
        val domainFeatures = featureItemMap.filter { item ->
            item.value.any { it.featureType != FeatureType.GISFEATURE }
        }

        val featuresTypes = mutableListOf<FeatureTypeData>()
        if (gisFeatures.isNotEmpty()) {
            val totalCount = gisFeatures.values.sumOf { it.size }
            featuresTypes.add(FeatureTypeData(FeatureType.GISFEATURE, totalCount))
        }
        if (domainFeatures.isNotEmpty()) {
            val totalCount = domainFeatures.values.sumOf { it.size }
            // A null type marks the group of all non-GIS features; a group is added only when it
            // has at least one key, so an empty map yields an empty list.
            featuresTypes.add(FeatureTypeData(null, totalCount))
        }
        return featuresTypes.toPersistentList()
    }
    /**
     * Identifies the features within the given area and emits the results.
     */
    internal suspend fun identifyFeatures(area: MapGeometry, currentScale: Double) {
        // Set before either identify path runs.
        _progressBarState.value = true

        // in cases where you are selecting a domain item or displaying associated assets you should only
        // identify child domain items.
        val mapMode = uiState.value.mapMode.value
        // In these two modes only child domain items are matched, and the early return below keeps
        // the GIS and local identify calls from running.
        if (mapMode == MapMode.DOMAIN_ITEM_MAP_MODE || mapMode == MapMode.VIEW_ASSOCIATED_ASSETS_MODE) {
            // MapMode == MapMode.DOMAIN_ITEM_MAP_MODE -> you are selecting a domain item.
            // MapMode == MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> the domain item identify should only check child DomainItems, because we are displaying associated assets for the selected domain item.
            val domainItemFeatureItemMap = identifyChildDomainItems(area)
            //return immediately so that the GIS feature identify request never fires.
            uiState.value.identifyQueryResultsFlow.emit(domainItemFeatureItemMap)
            return
        }

        //perform gis feature identify request.
        val gisFeatureItemMap: Map<String, List<FeatureItem>> =
            identifyGISFeatures(area, currentScale)
                .mapNotNull { (key, items) -> items?.let { key to it } }.toMap()

        //perform local domain item identify request
        val localDomainFeatureItemMap = identifyLocalFeatures(area)

        // GIS layers whose result list was null were dropped by mapNotNull above; with +, a key
        // present in both maps keeps the local domain item list.
        val combinedFeatureItemMap: Map<String, List<FeatureItem>> = gisFeatureItemMap + localDomainFeatureItemMap
        uiState.value.identifyQueryResultsFlow.emit(combinedFeatureItemMap)
    }

    private suspend fun identifyChildDomainItems(area: MapGeometry): Map<String, List<FeatureItem>>  {
        // identify child domain items
        val identifiedChildDomainItems: MutableMap<String, List<DomainItemDisplayItem>> =
            mutableMapOf()

        // A null childDomainItems leaves every map here empty, so an empty result map is emitted.
        uiState.value.childDomainItems.value?.also { items ->
            items
                .forEach {
                    val identifiedItems = mutableListOf<DomainItemDisplayItem>()
                    // Each result key is the attribute alias for the source key when one exists,
                    // otherwise the source key; two source keys sharing an alias overwrite each
                    // other at the assignment below.
                    val layername = getLayerName(it.key)
                    it.value.forEach { domainItemDisplayItem ->
                        domainItemDisplayItem.domainItem.geometry?.also { it ->
                            val geo = MapGeometry.parseJsonGeometry(it)

                            // The item geometry is projected into the query area's spatial
                            // reference before the anyInteraction test so both shapes are compared
                            // in one coordinate system; items without geometry are never matched.
                            val projected = mapRepository.mapHelperInterface.project(
                                geo,
                                area.spatialReference,
                            )

                            if (anyInteraction(area, projected)) {
                                identifiedItems.add(domainItemDisplayItem)
                            }
                        }
                    }
                    identifiedChildDomainItems[layername ?: it.key] = identifiedItems
                }
        }

        val queryResults: MutableMap<String, List<FeatureItem>> = mutableMapOf()
        if(identifiedChildDomainItems.isNotEmpty()) {
            identifiedChildDomainItems.forEach { childDomainItems ->
                if(identifiedChildDomainItems.values.isNotEmpty()) {
                    val featureItem = childDomainItems.value.map {
                            // Items whose relateditemtype starts with GeoServices become
                            // CHILDDOMAINITEM features named by displaytype and displayname. All
                            // others become DOMAINITEM features: the layer name is the cached type
                            // description, falling back to the raw type id, and the display name
                            // is externalid. A missing display name becomes an empty string.
                            if (it.domainItem.relateditemtype?.startsWith("GeoServices") == true) {
                                // related GeoServices item
                                FeatureItem(
                                    metaDataRecordID = it.domainItem.internalid.toString(),
                                    layerid = childDomainItems.key,
                                    layername = it.domainItem.displaytype,
                                    displayname = it.domainItem.displayname ?: "",
                                    geometry = it.domainItem.geometry?.let { geometry ->
                                        MapGeometry.parseJsonGeometry(
                                            geometry
                                        )
                                    },
                                    featureType = FeatureType.CHILDDOMAINITEM
                                )
                            } else {
                                // domain item
                                FeatureItem(
                                    metaDataRecordID = it.domainItem.internalid.toString(),
                                    layerid = childDomainItems.key,
                                    layername = mapRepository.configCacheInterface.domainItemTypeCache.get(it.domainItem.domainitemtype_id)?.description
                                        ?: it.domainItem.domainitemtype_id,
                                    displayname = it.domainItem.externalid ?: "",
                                    geometry = it.domainItem.geometry?.let { geometry ->
                                        MapGeometry.parseJsonGeometry(
                                            geometry
                                        )
                                    },
                                    featureType = FeatureType.DOMAINITEM
                                )
                            }
                        }

                    // Keys where nothing matched the area are left out, so the emitted map holds
                    // only layers with hits.
                    if (featureItem.isNotEmpty()) {
                        queryResults[childDomainItems.key] = featureItem
                    }
                }
            }
        }
        return queryResults
    }

    private fun getLayerName(attributeId: String?): String? {
        // The repository does the alias lookup; a null return makes the caller keep its original
        // key.
        return domainItemRepository.getAttributeAliasNameForAttributeId(attributeId)
    }
}
