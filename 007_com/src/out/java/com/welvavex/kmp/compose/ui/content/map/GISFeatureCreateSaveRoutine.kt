/*
 * Saves a new GIS feature from edited attribute state and then navigates to the feature screen.
 * Date and date-only attributes are converted to native format through mapHelperInterface and
 * merged with the other values. They are sent, together with any position-metadata geometry, to
 * createFeatureWithAttributes. On success it clears the search cache, syncs attachments, marks the
 * feature unsynced and builds a route from the created item; on failure it stops after
 * handleSaveGisDataResult.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Orchestrates GIS feature create-save flow:
 * - Converts date values to native format
 * - Delegates creation via MapHelperInterface
 * - Hides the progress view, invalidates the search cache
 * - Triggers attachment sync and builds navigation route with required params
 * - Reports failures via handleSaveGisDataResult and showSnackBarMessage
 */
internal suspend fun GISFeatureCreateViewModel.createFeature(
    attributes: Map<String, AttributeUiState>,
    attributesUiState: AttributesUiState,
    onNavigate: (String) -> Unit,
) {
    // Each date value is paired with its field type so the converter knows whether it is a
    // date-time or a date-only field.
    val dateFieldsMap = attributes
        .filter { (_, attr) -> 
            (attr.fieldType == FieldType.FieldTypeDate || attr.fieldType == FieldType.FieldTypeDateOnly) 
        }
        .mapValues { Pair(it.value.fieldType, it.value.value) }
    
    val convertedDateFields = mapHelperInterface.convertDateFieldValuesToNativeFormat(dateFieldsMap)
    
    // This filter is the exact complement of the date filter, so every attribute lands in exactly
    // one group.
    val nonDateFields = attributes
        .filter { (_, attr) -> 
            (attr.fieldType != FieldType.FieldTypeDate && attr.fieldType != FieldType.FieldTypeDateOnly) }
        .mapValues { it.value.value }
    
    // With map plus, the converted date value wins if both maps share a key.
    val combinedAttributes = nonDateFields + convertedDateFields
    
    // Extract geometry from attributesUiState
    val geometry = attributesUiState.domainItemAttributes.entries
        .firstOrNull { it.value.fieldType == FieldType.FieldTypePositionMetaData }                 ?.value?.value as? PositionMetaData
    
    val result = mapHelperInterface.createFeatureWithAttributes(combinedAttributes, geometry, featureLayerInfo)
    // The progress view is hidden before the result check, so it closes on both the success and
    // the failure path.
    _showProgressView.emit(false)
    
    if (!result.ok) {
        handleSaveGisDataResult(result)
        return
    }
    
    // Clear cache when new feature is created
    searchManager.shouldClearCache.emit(true)
    showSnackBarMessage(text(SharedRes.strings.feature_create_success), SnackbarType.SUCCESS)
    
    // A successful result with no data returns after the success snackbar, without navigating.
    val createdFeatureItem: FeatureItem = result.data ?: return
     gisFeatureHelper.run {
         val gisFeatureMetadata = updateGISFeatureAttachmentEntry(
             "-1",
             createdFeatureItem,
         )
         // A failed attachment sync only shows an error snackbar; the save flow still continues.
         if (gisFeatureMetadata.hasFailures) {
             showSnackBarMessage(
                 text(SharedRes.strings.failed_to_sync_gis_attachments),
                 SnackbarType.ERROR
             )
         }
     }
    var routePath = "/gis-feature-screen"
    // A null id, layer name or description becomes an empty query value.
    routePath = routePath.addQueryParamToRoutePath("featureId", createdFeatureItem.featureId ?: "")
    routePath = routePath.addQueryParamToRoutePath("entityName", createdFeatureItem.layerName ?: "")
    routePath = routePath.addQueryParamToRoutePath("description", createdFeatureItem.description ?: "")
    routePath = routePath.addQueryParamToRoutePath(
        "displayValue",
        createdFeatureItem.displayValue
    )
    // featureGeometry is added only when a position geometry was found.
    geometry?.geometry?.let { geometryValue ->
        routePath = routePath.addQueryParamToRoutePath("featureGeometry", geometryValue)
    }
    // Without an id or layer name, the app navigates but skips the unsynced flag and the
    // attachment setup.
    if (createdFeatureItem.featureId == null || createdFeatureItem.layerName == null) {
        onNavigate(routePath)
        return
    }
    // The `!!` calls cannot throw here because of the null check above.
    mapRepository.setFeatureAsUnsynced(
        createdFeatureItem.featureId!!,
        createdFeatureItem.layerName!!,
        true
    )
    gisFeatureHelper.attachmentsEnabled(createdFeatureItem.layerName!!, createdFeatureItem.featureId!!)
    onNavigate(routePath)
}
