/*
 * Fills a GIS feature view model's details in a fixed order. It resolves the geometry, builds
 * featureItem, sets the unsynced flag on the main thread, queries related features and then
 * fetches attachments. featureItem must be assigned before the related-feature query, which
 * dereferences it with !!. Observable state is written under Dispatchers.Main.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun CoroutineScope.loadFeatureDetails(viewModel: GISFeatureItemViewModel) {
    // An empty geometry string falls back to the first position-metadata attribute; a
    // non-PositionMetaData value or no such attribute leaves the geometry null.
    viewModel.gisFeatureGeometry = viewModel.featureGeometry.let {
        if (it.isEmpty()) {
            viewModel.featureAttributes.entries.find { attribute ->
                attribute.key.fieldType == FieldType.FieldTypePositionMetaData
            }?.value?.let { position ->
                (position as? PositionMetaData)?.toMapGeometry()
            }
        } else {
            MapGeometry.parseJsonGeometry(it)
        }
    }
    viewModel.featureItem = FeatureItem(
        featureId = viewModel.gisFeatureId,
        description = viewModel.entityName,
        layerName = viewModel.mapLayerName,
        title = viewModel.title,
        geometry = viewModel.gisFeatureGeometry,
        attributes = viewModel.featureAttributes.mapKeys { it.key.columnName }
    )

    // Update the unsynced flag on the main thread
    withContext(Dispatchers.Main) {
        viewModel.isUnsynced.value =
            viewModel.mapRepository.isFeatureUnsynced(viewModel.gisFeatureId, viewModel.mapLayerName)
    }
    // Receives this scope plus a lookup from layer id to layer info; related features are then
    // read from featureItem below.
    viewModel.mapHelperInterface.queryRelatedFeatures(
        listOf(viewModel.featureItem!!),
        this
    ) { mapLayerID ->
        viewModel.mapRepository.getMapLayerInfo(mapLayerID)
    }
    withContext(Dispatchers.Main) {
        val hasRelatedFeatures = viewModel.featureItem?.relatedFeatureItems?.isNotEmpty() == true
        // The button is only ever set to true here, never reset.
        if (hasRelatedFeatures) {
            viewModel.showHierarchyButton.value = true
        }
    }

    // Load the feature's attachments
    val attachmentResult = viewModel.mapRepository.getGISFeatureAttachments(
        listOf(viewModel.mapLayerName, viewModel.entityName), viewModel.gisFeatureId
    )
    // On failure the repository's error code goes to the view model; a successful result is not
    // used further here.
    if (!attachmentResult.ok) {
        errorLog("Failed to get attachments for GIS Feature: ${viewModel.gisFeatureId}")
        viewModel.handleAttachmentSyncError(attachmentResult.errorCode)
    }
}
