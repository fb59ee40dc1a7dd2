/*
 * Reacts to locate-on-map requests from the list view model and opens the feature map screen for
 * the chosen feature. For each emission whose flag is set, it builds a NavFeatureItem from the
 * event's subcategory and gets related features from the helper's identify results. It then
 * resolves a feature ID and turns it into a serialized GisAssetModel. That string is passed to
 * navigateToFeatureMapScreen with onNavigateForResult as the result callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectLocateOnMap(
    expandableListViewModel: ExpandableListViewModel,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    expandableListViewModelState: MutableState<ExpandableListViewModel?>,
    onNavigateForResult: suspend (String) -> Any?
) {
    // collectLatest cancels unfinished handling of the previous triple, including a suspended
    // navigation, when a newer one arrives.
    expandableListViewModel.locateOnMap.collectLatest { triple ->
        if (triple.first) { // Only act when the locate flag is set
            // The second element carries the event with its category and subCategory.
            val event = triple.second
            // Extract and create the feature item
            val featureItem = NavFeatureItem(
                event?.subCategory?.featureId!!,
                event.subCategory.featureLayerName
            )

            // In related-feature view, the subcategory's parent ID and parent layer name are
            // passed. Otherwise no parent ID is passed, and the category's spatial layer name is
            // used.
            val relatedFeatures = identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName)

            // Find the feature item for the selected feature ID
            val featureId = identifyFeaturesHelper.findFeatureItemForFeatureId(
                featureItem,
                relatedFeatures,
                if (expandableListViewModelState.value?.isRelatedFeatureItemView == true) event.subCategory.subCategoryParentFeatureId else null,
                if (expandableListViewModelState.value?.isRelatedFeatureItemView == true) event.subCategory.subCategoryParentFeatureLayerName else event.category.spatialLayerName
            )

            // No match skips only this emission, and collection continues.
            if (featureId == null) return@collectLatest
            // Create GIS asset model and its serialized string
            val gisAsset = expandableListViewModel.createGisAssetModel(
                triple.second?.subCategory?.featureLayerName!!,
                featureId!!
            )
            // The asset is encoded with the shared json instance so it can travel as a navigation
            // argument.
            val gisAssetModelStr = json.encodeToString(GisAssetModel.serializer(), gisAsset)

            // Open the feature map screen with the serialized asset
            expandableListViewModel.navigateToFeatureMapScreen(
                gisAssetModelStr,
                featureId
            ) { onNavigateForResult(it) }
        }
    }
}
