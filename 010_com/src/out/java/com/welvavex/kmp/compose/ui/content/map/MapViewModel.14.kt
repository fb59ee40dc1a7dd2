package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

open class MapViewModel : ViewModel() {

    private var featureItem: FeatureItem? = null
    private lateinit var mapRepository: MapRepository
    private lateinit var uiState: StateFlow<CommonMapUiState>
    private lateinit var domainItemRepository: DomainItemRepositoryInterface

    private suspend fun identifyChildDomainItems(area: MapGeometry): Map<String, List<FeatureItem>> {
        // First gather the child domain items whose geometry interacts with the selected area, grouped by layer
        val identifiedChildDomainItems = mutableMapOf<String, MutableList<DomainItemDisplayItem>>()
        // If childDomainItems holds null, nothing is identified and an empty map is returned.
        uiState.value.childDomainItems.value?.forEach { entry ->
            val identifiedItems = mutableListOf<DomainItemDisplayItem>()
            val layerName = getLayerName(entry.key)
            entry.value.forEach { di ->
                di.domainItem.geometry?.let {
                    val domainItemGeometry = MapGeometry.parseJsonGeometry(it)
                    // The item's geometry is projected into the area's spatial reference first, so
                    // the interaction test compares coordinates in the same system.
                    val projectedDomainItemGeometry = mapRepository.mapHelperInterface.project(domainItemGeometry, area.spatialReference)
                    if (anyInteraction(area, projectedDomainItemGeometry)) {
                        identifiedItems.add(di)
                    }
                }
            }
            // When two attribute ids resolve to the same alias, the later entry replaces the
            // earlier one's items. An id with no alias is used as the key as it is.
            identifiedChildDomainItems[layerName ?: entry.key] = identifiedItems
        }
        val identifiedFeatureItems = mutableMapOf<String, List<FeatureItem>>()
        if (identifiedChildDomainItems.isNotEmpty()) {
            identifiedChildDomainItems.forEach { entry ->
                if (identifiedChildDomainItems.values.isNotEmpty()) {
                    val featureItems = entry.value.map { displayItem ->
                        // GeoServices items are described by their display type, all others by their
                        // domainItemType description, falling back to the domainItemType_id
                        if (displayItem.domainItem.relateditemtype?.startsWith("GeoServices") == true) {
                            FeatureItem(
                                featureId = displayItem.domainItem.internalid.toString(),
                                layerName = entry.key,
                                featureType = FeatureType.CHILDDOMAINITEM,
                                description = displayItem.domainItem.displaytype,
                                title = displayItem.domainItem.displayname
                                    ?: "",
                                geometry = displayItem.domainItem.geometry?.let {
                                    MapGeometry.parseJsonGeometry(
                                        it
                                    )
                                },
                            )
                        } else {
                            FeatureItem(
                                featureId = displayItem.domainItem.internalid.toString(),
                                layerName = entry.key,
                                description = mapRepository.configCacheInterface.domainItemTypeCache.get(
                                    displayItem.domainItem.domainitemtype_id
                                )?.description
                                    ?: displayItem.domainItem.domainitemtype_id,
                                title = displayItem.domainItem.externalid ?: "",
                                geometry = displayItem.domainItem.geometry?.let {
                                    MapGeometry.parseJsonGeometry(
                                        it
                                    )
                                },
                                featureType = FeatureType.DOMAINITEM,
                            )
                        }
                    }
                    // Layers where nothing was hit are left out, so the result only holds layers
                    // with at least one feature.
                    if (featureItems.isNotEmpty()) {
                        identifiedFeatureItems[entry.key] = featureItems
                    }
                }
            }
        }
        return identifiedFeatureItems
    }

    private fun getLayerName(attributeId: String): String? {
        return domainItemRepository.getAttributeAliasNameForAttributeId(attributeId)
    }

    /**
     * Based on user selection, find the FeatureItem, at any depth of relatedFeatureItems, whose featureId and layer name match navFeatureItem.
     * Will look for any FeatureItem with a matching featureId, regardless of the FeatureItem's parent featureId, if the parentFeatureId arg is null.
     * Will look for a FeatureItem with a matching featureId and a matching parentFeatureId and parent layer name, if the parentFeatureId arg is not null.
     * */
    fun findFeatureItemForFeatureId(
        navFeatureItem: NavFeatureItem,
        featureItemList: List<FeatureItem>?,
        parentFeatureId: String? = null,
        parentLayerName: String? = null,
    ): FeatureItem? {
        // A null list means there is nowhere to search, so nothing is found.
        if (featureItemList == null) return null
        for (item in featureItemList) {
            val match = item.takeIf {
                it.featureId == navFeatureItem.featureId && it.layerName == navFeatureItem.featureLayerName
            }
            // A parent filter only counts when both the parent feature id and the parent layer
            // name match. With no parentFeatureId, any featureId and layer match is accepted.
            if (match != null && (parentFeatureId == null || (match.parentFeatureId == parentFeatureId && match.parentFeatureLayerName == parentLayerName))) {
                return match
            }
            // The search is depth-first. Each item is checked before its related items, and the
            // first match in list order is returned.
            val related = findFeatureItemForFeatureId(
                navFeatureItem = navFeatureItem,
                featureItemList = item.relatedFeatureItems.toList(),
                parentFeatureId = parentFeatureId,
                parentLayerName = parentLayerName,
            )
            if (related != null) return related
        }
        return null
    }

    /**
     * The base version finds no GIS features and returns an empty map.
     */
    open suspend fun identifyGISFeatures(
        area: MapGeometry,
        currentScale: Double
    ): Map<String, List<FeatureItem>> {
        val featureItemList = mutableMapOf<String, List<FeatureItem>>()

        return featureItemList
    }

    /**
     * The base version always returns true, so every child item that has a geometry counts as a
     * hit unless a subclass overrides this.
     */
    open suspend fun anyInteraction(area: MapGeometry, target: MapGeometry?): Boolean {
        return true
    }

    companion object {
        fun getGlobalMapEventFlow(): MutableSharedFlow<GlobalMapEvent> {
            return globalMapEventFlow
        }

    }
}
