/*
 * Builds the detail state for one GIS feature in a fixed order. It resolves the geometry, wraps it
 * with the attributes into a FeatureItem and checks whether the feature is unsynced. It then
 * queries related features to decide on the hierarchy button and finally fetches the attachments.
 * Values observed by the UI are written on the main dispatcher, and the rest runs in the caller's
 * context.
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

internal suspend fun GISFeatureItemViewModel.loadGisFeatureDetails(scope: CoroutineScope) {

    // An empty geometry string falls back to the first attribute whose field type is position
    // metadata; if there is none, or its value is not PositionMetaData, the geometry stays null.
    gisFeatureGeometry = if (featureGeometry.isEmpty()) {
        featureAttributes.entries.firstOrNull { (key, _) ->
            key.fieldType == FieldType.FieldTypePositionMetaData
        }?.value?.let { attributeValue ->
            if (attributeValue is PositionMetaData) attributeValue.toMapGeometry() else null
        }
    } else {
        MapGeometry.parseJsonGeometry(featureGeometry)
    }

    // mapKeys re-keys attributes by column name; if two keys share a column name, the later entry
    // wins.
    featureItem =
        FeatureItem(
            id = gisFeatureId,
            entityName = entityName,
            relatedLayerName = mapLayerName,
            relatedTypeName = title,
            geometry = gisFeatureGeometry,
            attributes = featureAttributes.mapKeys { it.key.columnName },
        )

    withContext(Dispatchers.Main) {
        isUnsynced.value = mapRepository.isFeatureUnsynced(
            gisFeatureId,
            mapLayerName
        )
    }

    // featureItem was assigned just above, so the non-null assertion holds; layer info for related
    // features is looked up by id through the map repository.
    mapHelperInterface.queryRelatedFeatures(
        listOf(featureItem!!),
        scope
    ) { id -> mapRepository.getMapLayerInfo(id) }

    withContext(Dispatchers.Main) {
        val hasRelatedFeatures = featureItem?.relatedFeatureItems.isNullOrEmpty().not()
        // The flag is only ever set to true, never cleared, so an earlier true value survives a
        // reload that finds no related features.
        if (hasRelatedFeatures) {
            showHierarchyButton.value = true
        }
    }

    val fileGlobalIds = listOf(mapLayerName, entityName)
    val attachmentResult = mapRepository.getGISFeatureAttachments(fileGlobalIds, gisFeatureId)
    // A failed lookup does not throw; the result's error code is logged and handed to
    // handleAttachmentSyncError.
    if (!attachmentResult.ok) {
        errorLog("Failed to get attachments for GIS Feature: $gisFeatureId")
        handleAttachmentSyncError(attachmentResult.errorCode)
    }
}
