/*
 * Highlights a feature on the map in one of two ways. Domain-item features are looked up by their
 * external id and sent through onMapEvent as a ViewDomainItemOnMapEvent. All other features are
 * converted to a map model, which is emitted on the UI state's highlight flow.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.kmp.util.warn
import kotlinx.coroutines.launch

fun MapViewModel.onHighlightFeatureOnMap(featureItem: FeatureItem) = launch {
    if (featureItem.featureType == FeatureType.DOMAINITEM) {
        val selectedDomainItem =
            domainItemRepository.getDomainItemByExternalId(featureItem.entityUidValue)
        // An unknown external id is dropped silently, with no event and no log.
        selectedDomainItem?.let { selectedDomainItemItem ->
            onMapEvent(
                MapEvent.ViewDomainItemOnMapEvent(
                    selectedDomainItemItem.domainItem.internalid
                )
            )
        }
    } else {
        val assetModel =
            createDomainItemHelper.convertFeatureItemsToGisModels(listOf(featureItem)).firstOrNull()
        if (assetModel != null) {
            uiState.value.highlightFeatureOnMap.emit(assetModel)
        } else {
            // When conversion fails nothing is highlighted, so the feature's identifying fields
            // and geometry presence are logged instead.
            warn(
                "MapViewModel.onHighlightFeatureOnMap: no GisAssetModel created for " +
                    "featureId=${featureItem.featureId}, " +
                    "featureType=${featureItem.featureType}, " +
                    "layerName=${featureItem.layerName}, " +
                    "description=${featureItem.description}, " +
                    "hasGeometry=${featureItem.mapGeometry != null}"
            )
        }
    }
}
