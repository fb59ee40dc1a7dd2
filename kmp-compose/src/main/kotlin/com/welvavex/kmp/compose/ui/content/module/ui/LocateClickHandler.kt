package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem

/**
 * Handler for locate click events on expandable list items. When a subCategory is clicked, this
 * finds the matching FeatureItem from identify results and highlights it on the map, also expanding
 * the bottom sheet.
 */
internal class LocateClickHandler(
    private val identifyFeaturesHelper: IdentifyFeaturesHelper,
) {
    /**
     * A false first value ignores the event. When it is true, the event and its featureId must be
     * non-null or !! throws.
     */
    suspend fun handle(locateClick: Pair<Boolean, ExpandableListUIEvent.SubCategoryLocateClickEvent?>) {
        if (locateClick.first) {
            val event = locateClick.second!!
            // A null result map or a missing spatialLayerName entry passes null here. A null
            // lookup result skips only the highlight.
            val featureItem: FeatureItem? =
                identifyFeaturesHelper.findFeatureItemForFeatureId(
                    NavFeatureItem(event.subCategory.featureId!!, event.subCategory.featureLayerName),
                    identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                    event.subCategory.subCategoryParentFeatureId,
                    event.subCategory.subCategoryParentFeatureLayerName,
                )
            // The sheet is expanded before the highlight, and also when no matching feature item
            // is found.
            identifyFeaturesHelper.onIdentifyFeaturesEvent(IdentifyFeatureUIEvents.BottomSheetExpandState(true))
            featureItem?.let { feature ->
                identifyFeaturesHelper.onIdentifyFeaturesEvent(
                    IdentifyFeatureUIEvents.HighlightFeatureOnMap(feature),
                )
            }
        }
    }
}
