/*
 * Handles a locate event only when its flag is true. It builds a NavFeatureItem key from the sub
 * category and searches the category's spatial layer results for the matching feature under its
 * parent. It then encodes the view model's GIS asset model as JSON and passes that JSON, with the
 * found feature, to the view model's navigation.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import com.welvavex.presenter.domainitem.GisAssetModel

/**
 * Resolves the clicked sub category to its feature, serializes it as a [GisAssetModel]
 * and opens the feature map screen for it.
 */
internal suspend fun locateSubCategory(
    pair: Pair<Boolean, ExpandableListUIEvent.SubCategoryLocateClickEvent?>,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    expandableListViewModel: ExpandableListViewModel,
    onNavigateForResult: suspend (String) -> Any?,
) {
    // A true flag needs a non-null event with a sub category feature id, or the !! throws a
    // NullPointerException.
    if (pair.first) {
        val event = pair.second
        val item = NavFeatureItem(
            event?.subCategory?.featureId!!,
            event.subCategory.featureLayerName
        )
        // Identify results are keyed by spatial layer name, and an absent map or layer passes null
        // to the search.
        val featureItem = identifyFeaturesHelper.findFeatureItemForFeatureId(
            item,
            identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
            event.subCategory.subCategoryParentFeatureId,
            event.subCategory.subCategoryParentFeatureLayerName
        ) ?: return
        // Without a feature item there is nothing to locate, so the event is dropped.
        val gisAssetModel = json.encodeToString(
            GisAssetModel.serializer(),
            expandableListViewModel.createGisAssetModel(
                pair.second?.subCategory?.featureLayerName!!,
                featureItem
            )
        )
        // The callback returns whatever onNavigateForResult returns for the JSON that the view
        // model supplies.
        expandableListViewModel.navigateToFeatureMapScreen(
            gisAssetModel,
            featureItem,
        ) { gisAssetMapEditJson ->
            navigateForResult(gisAssetMapEditJson, onNavigateForResult)
        }
    }
}
