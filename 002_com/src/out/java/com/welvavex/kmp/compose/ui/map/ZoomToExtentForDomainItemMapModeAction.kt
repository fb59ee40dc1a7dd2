/*
 * Moves the map to the extent of the default highlighted domain item when the map is in domain
 * item mode, the layers are loaded and the filtered list is non-null. The envelope comes from the
 * view model and optionally includes child items. A non-empty envelope is sent on
 * updateMapViewPointFlow as a filter or search selection. If no such envelope exists but a default
 * highlight item is set, the item's id alone is sent without geometry.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint

internal class ZoomToExtentForDomainItemMapModeAction(
    private val model: DesktopMapViewModel
) {
    suspend operator fun invoke(
        mapLayersLoaded: Boolean,
        filteredDomainItemList: List<DomainItemListItem>?
    ) {
        if (model.mapMode != MapMode.DOMAIN_ITEM_MAP_MODE ||
            !mapLayersLoaded ||
            filteredDomainItemList == null
        ) {
            return
        }

        var isZoomedToExtent = false
        model.firstLoadSetInitialExtent = false
        // The pair's second value chooses whether child items widen the envelope; with no
        // highlight item it is false.
        val shouldCreateEnvelopeWithChild =
            model.defaultHighlightDomainItem?.second ?: false

        val geometry = model.createEnvelopeForParentAndChildDomainItems(
            includeChildren = shouldCreateEnvelopeWithChild
        ) as DesktopMapGeometry?

        val isEnvelope = geometry?.nativeGeometry?.run {
            !isEmpty
        } ?: false

        if (geometry != null && isEnvelope) {
            // A zero-sized extent means the geometry is a single point
            val isPoint = geometry.nativeGeometry?.extent?.width == 0.0 &&
                geometry.nativeGeometry?.extent?.height == 0.0
            model.platformMapUiState.updateMapViewPointFlow.emit(
                MapViewPoint(
                    geometry = geometry,
                    domainItemGuildId = model.defaultHighlightDomainItem?.first,
                    selectedFromFilterOrSearch = true,
                    isPoint = isPoint
                )
            )
            isZoomedToExtent = true
        }
        // This fallback still identifies the highlight item when no extent could be built, but
        // marks it as not chosen from a filter or search.
        if (!isZoomedToExtent && model.defaultHighlightDomainItem != null) {
            val domainItemId = model.defaultHighlightDomainItem?.first
            model.platformMapUiState.updateMapViewPointFlow.emit(
                MapViewPoint(
                    geometry = null,
                    domainItemGuildId = domainItemId,
                    selectedFromFilterOrSearch = false
                )
            )
        }
    }
}
