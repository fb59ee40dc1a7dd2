/*
 * Turns each locate-on-map request from an expandable list view model into events for the identify
 * helper. An event is a pair of a flag and its data. The data's subcategory and category select
 * the feature id, the cached query results for the category's spatial layer, and the parent id and
 * layer. `findFeatureItemForFeatureId` resolves the feature from these. The bottom sheet is then
 * expanded, and the map highlights the feature if one was found.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectLocateOnMap(
    expandableListViewModel: ExpandableListViewModel,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    expandableListViewModelState: MutableState<ExpandableListViewModel?>
) {
    // `collectLatest` suspends for as long as the flow emits, and a newer emission cancels any
    // block still running for the previous one.
    expandableListViewModel.locateOnMap.collectLatest { locateEvent ->
        val locateOnMap = locateEvent.first
        // Events whose flag is false carry no request and are skipped.
        if (locateOnMap) {
            // When the flag is true, the data and its subcategory `featureId` must be non-null, or
            // a NullPointerException ends the collection.
            val locateEventData = locateEvent.second!!
            val featureId = locateEventData.subCategory.featureId!!
            val navItem = NavFeatureItem(
                featureId = featureId, featureLayerName = locateEventData.subCategory.featureLayerName
            )
            val queryResult = identifyFeaturesHelper.identifyQueryResults
            // A null result map or a missing layer key gives a null list, which is passed on as
            // is.
            @Suppress("UNCHECKED_CAST") val selectedFeatures =
                queryResult?.get(locateEventData.category.spatialLayerName) as List<FeatureItem>?
            val parentFeatureId = if (expandableListViewModelState.value?.isRelatedFeatureItemView() == true) {
                    locateEventData.subCategory.subCategoryParentFeatureId
                } else {
                    null
                }
            // In the related-feature view, both parent values come from the subcategory. Otherwise
            // the parent id is null and the parent layer is the category's spatial layer.
            val parentFeatureLayerName = if (expandableListViewModelState.value?.isRelatedFeatureItemView() == true) {
                    locateEventData.subCategory.subCategoryParentFeatureLayerName
                } else {
                    locateEventData.category.spatialLayerName
                }
            val foundFeature = identifyFeaturesHelper.findFeatureItemForFeatureId(
                featureObject = navItem,
                selectedFeatures = selectedFeatures,
                parentFeatureId = parentFeatureId,
                parentFeatureLayerName = parentFeatureLayerName
            )
            // set the bottom sheet expand state
            identifyFeaturesHelper.onIdentifyFeaturesEvent(
                IdentifyFeatureUIEvents.BottomSheetExpandState(
                    show = true
                )
            )
            // highlight the found feature on the map
            foundFeature?.let {
                // The expand event is sent even when no feature matches. Only the highlight
                // depends on a match.
                identifyFeaturesHelper.onIdentifyFeaturesEvent(
                    IdentifyFeatureUIEvents.HighlightFeatureOnMap(it)
                )
            }
        }
    }
}
