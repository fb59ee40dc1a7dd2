/*
 * Holds the selection state for a list of identified map features and resolves navigation entries
 * to feature items from the identify results. findFeatureItemForFeatureId searches the nested
 * feature trees. queryRelatedFeatures uses that search to gather matched items for each parent,
 * then passes the leaf ones to the map helper. getExistingFeatureItems checks selected navigation
 * items against GeoServices child domain items. Both state flows are replaced through
 * updateSelectedFeatures and emptied by clearState.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.presenter.login.isEbuilderBackend
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The three data inputs are vars, so each method reads whatever values they hold at the time it is
 * called.
 */
open class IdentifyFeaturesHelper constructor(
    val mapRepository: MapRepository,
    val globalDataRepository: GlobalDataRepositoryInterface,
    var identifyQueryResults: Map<String, List<FeatureItem>>?,
    var childDomainItems: Map<String, List<DomainItemDisplayItem>>? = null,
    var domainItems: List<DomainItemListItem>? = null,
    val onIdentifyFeaturesEvent: (IdentifyFeatureUIEvents) -> Unit,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate = CreatableClassificationSheetDelegate(),

    ) {

    /**
     * Only updateSelectedFeatures and clearState write this, and collectors see it through the
     * read-only selectedFeatures.
     */
    private val _selectedFeatures = MutableStateFlow<List<FeatureItem>>(emptyList<FeatureItem>())
    val selectedFeatures = _selectedFeatures.asStateFlow()

    /**
     * Publicly writable, and reset here only by clearState.
     */
    val drillDownNavTitles = MutableStateFlow<List<DrillDownNavTitle>>(emptyList())

    /**
     * Depth-first search that returns the first match in list order. Each item is tested before
     * its relatedFeatureItems are searched.
     */
    fun findFeatureItemForFeatureId(
        navFeatureItem: NavFeatureItem,
        featureItemList: List<FeatureItem>?,
        parentFeatureId: String? = null,
        parentLayerName: String? = null
    ): FeatureItem? {
        if (featureItemList == null) return null

        featureItemList.forEach {
            var relatedSelectedFeature: FeatureItem? = if (it.featureId == navFeatureItem.featureId && it.layerName == navFeatureItem.featureLayerName) {
                it
            } else {
                null
            }

            // Make sure that parent featureId and parent layerName also matches if
            // parent featureId is provided
            if (relatedSelectedFeature == null || (parentFeatureId != null &&
            (relatedSelectedFeature.parentFeatureId != parentFeatureId || relatedSelectedFeature.parentFeatureLayerName != parentLayerName))) {
                // Children are searched even when the item itself matched but its parent did not.
                // For example, with parentFeatureId "P", an item with the right id but parent "Q"
                // is skipped and its subtree is searched instead.
                relatedSelectedFeature = findFeatureItemForFeatureId(navFeatureItem, it.relatedFeatureItems.toList(), parentFeatureId, parentLayerName)
            }
            if (relatedSelectedFeature != null) {
                return relatedSelectedFeature
            }
        }
        return null
    }

    fun canAddToDomainItem(featureItem: FeatureItem) =
        featureItem.featureType != FeatureType.DOMAINITEM && featureItem.featureType != FeatureType.CHILDDOMAINITEM

    suspend fun queryRelatedFeatures(
        featureIds: Map<String?, List<NavFeatureItem>>,
        spatialLayerName: String? = null,
        parentLayerName: String? = null,
        scope: CoroutineScope?
    ): Boolean {
        val featureList = mutableMapOf<String, List<FeatureItem>>()

        // Entries with a null parent key are dropped entirely.
        featureIds.forEach { (parentFeatureId, features) ->
            if (parentFeatureId != null) {
                val featureItems = mutableListOf<FeatureItem>()

                features.forEach {
                    // With a spatialLayerName, results are looked up under that layer and matches
                    // must also have parentFeatureId as their parent. Without one, parentFeatureId
                    // is itself the lookup key and there is no parent check.
                    val rqFeatureItem = identifyQueryResults?.get(spatialLayerName ?: parentFeatureId)
                        ?.let { layerFeatureItems -> findFeatureItemForFeatureId(it, layerFeatureItems, if (spatialLayerName != null) parentFeatureId else null, parentLayerName) }
                    if (rqFeatureItem != null) {
                        featureItems.add(rqFeatureItem)
                    }
                }
                // An entry is stored even when nothing matched, giving an empty list for that
                // parent.
                featureList.put(parentFeatureId, featureItems)
            }
        }

        // Only leaf features that are not domain items are queried for related features; without a
        // scope nothing is queried and the search does not count as complete.
        mapRepository.mapHelperInterface.queryRelatedFeatures(featureList.values.flatten().filter {
                    item -> item.relatedFeatureItems.isEmpty() &&
                    item.featureType != FeatureType.DOMAINITEM && item.featureType != FeatureType.CHILDDOMAINITEM
        },
            scope ?: return false) {
                mapRepository.getMapLayerInfo(it)
            }
        // True means only that a scope was present and the map helper call returned.
        return true
    }

    suspend fun shouldShowOpenInWebapp(): Boolean {
        val organisation = globalDataRepository.queryOrganisation()
        // Returns true when no organisation is found or it is not an eBuilder backend.
        return !(organisation != null && organisation.isEbuilderBackend())
    }

    /**
     * Returns ids from featureItemMap that also appear as featureId values of GeoServices child
     * domain items with the same entityType. The list can hold duplicates.
     */
    fun getExistingFeatureItems(featureItemMap: Map<out String?, List<NavFeatureItem>>? ): List<String> {
        val childItems: MutableList<String> = ArrayList()

        // Feature ids of GeoServices child domain items, grouped by entity type
        val childItemsMap: Map<String?, List<String?>>? = childDomainItems?.values?.flatten()?.filter {
                geoServiceDomainItem -> geoServiceDomainItem.domainItem.relateditemtype == "GeoServices"
        }?.groupBy(keySelector = {
            it.domainItem.values_json?.valuesMap?.get("entityType")?.jsonPrimitive?.contentOrNull

        }, valueTransform = {
            it.domainItem.values_json?.valuesMap?.get("featureId")?.jsonPrimitive?.contentOrNull
        })


        // With no matching child items, the result is an empty list and the asset-name query is
        // skipped.
        if (childItemsMap?.isNotEmpty() == true) {
            val layerNames = featureItemMap?.keys?.filterNotNull() ?: emptyList()
            val layerNameMap = mapRepository.queryCwAssetNamesByLayerNames(layerNames)
            info("Selected Layers - $layerNameMap $childItemsMap")
            // Layer keys are renamed to their asset names so they line up with entityType. Layers
            // without a mapping keep their own name. If two layers map to the same name, mapKeys
            // keeps only the later one.
            val selectedFeaturesMap = featureItemMap?.mapKeys {
                layerNameMap[it.key] ?: it.key
            }
            childItemsMap.map {
               it.value.map {
                   featureId ->
                    val navFeatureItem = selectedFeaturesMap?.get(it.key)?.firstOrNull {
                        featureId == it.featureId
                    }
                    navFeatureItem?.featureId?.let {
                        childItems.add(it)
                    }
               }
            }
        }
        return childItems
    }

    fun updateSelectedFeatures(list: List<FeatureItem>) {
        _selectedFeatures.value = list
    }

    fun clearState() {
        // Only the two flows are cleared. The identify results and domain item data stay as they
        // are.
        _selectedFeatures.value = emptyList()
        drillDownNavTitles.value = emptyList()
    }
}
