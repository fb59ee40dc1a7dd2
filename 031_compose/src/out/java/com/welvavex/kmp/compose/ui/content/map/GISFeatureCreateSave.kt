/*
 * Saves a new GIS feature from the create form, then navigates to a route for the created feature.
 * Date attributes go through the map helper's native-format conversion and are merged with the
 * other attribute values. The first position-metadata attribute supplies the location. Progress is
 * hidden once the create call returns; a failed result is handed to handleSaveGisDataResult and
 * nothing else runs. On success the search cache is cleared, the attachment entry is updated, the
 * feature is flagged unsynced and a query-parameter route is passed to onNavigate.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.ClearCacheEvent
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.encodeQueryParamAndAddToRoutePath
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Suppress("MagicNumber")
internal suspend fun GISFeatureCreateViewModel.saveGisFeature(
    attributes: Map<String, AttributeUiState>,
    attributesUiState: AttributesUiState,
    onNavigate: (String) -> Unit
) {
    val dateFields = attributes.filter { (_, attr) ->
        attr.fieldType == FieldType.FieldTypeDate || attr.fieldType == FieldType.FieldTypeDateOnly
    }.mapValues { (_, attr) ->
        Pair(attr.fieldType, attr.value)
    }
    val convertedDateFields = mapHelperInterface.convertDateFieldValuesToNativeFormat(dateFields)
    val nonDateFields = attributes.filter { (_, attr) ->
        attr.fieldType != FieldType.FieldTypeDate &&
                attr.fieldType != FieldType.FieldTypeDateOnly
    }.mapValues { (_, attr) -> attr.value }
    // The two filters split attributes by type, so keys normally don't overlap; on a shared key
    // the converted date value wins.
    val combinedAttributes = nonDateFields + convertedDateFields

    // With no position-metadata attribute, or a value that isn't PositionMetaData, null is passed
    // as the position.
    val geoFieldValue = attributesUiState.domainItemAttributes.filterValues {
        it.fieldType == FieldType.FieldTypePositionMetaData
    }.values.firstOrNull()
    val positionMetaData = geoFieldValue?.value as? PositionMetaData
    val result = mapHelperInterface.createFeatureWithAttributes(
        combinedAttributes,
        positionMetaData,
        featureLayerInfo
    )
    // Runs before the result check so the progress view is hidden on both the failure and success
    // paths.
    _showProgressView.emit(false)
    if (!result.ok) {
        handleSaveGisDataResult(result)
        return
    }

    searchManager.shouldClearCache.emit(ClearCacheEvent(true))
    showSnackBarMessage(text(SharedRes.strings.feature_create_success), SnackbarType.SUCCESS)
    // A successful result with no data returns after the success snackbar, without navigating.
    val featureItem = result.data ?: return
    val syncedItem = gisFeatureHelper.convertFeatureItemToGisAssetModel(featureItem)
    val syncResult = gisFeatureHelper.updateGISFeatureAttachmentEntry(syncedItem, "-1")

    // Attachment sync failures only raise an error snackbar; navigation still follows.
    if (syncResult.hasFailures)
        showSnackBarMessage(
            text(SharedRes.strings.failed_to_sync_gis_attachments),
            SnackbarType.ERROR
        )
    var navigationRoute = addQueryParamToRoutePath(
        "/gis-feature-screen", "featureId", featureItem.featureId ?: ""
    )
    navigationRoute = encodeQueryParamAndAddToRoutePath(
        navigationRoute,
        "entityName",
        featureItem.layerName ?: ""
    )
    navigationRoute = encodeQueryParamAndAddToRoutePath(
        navigationRoute,
        "description",
        featureItem.description ?: ""
    )
    navigationRoute = encodeQueryParamAndAddToRoutePath(
        navigationRoute,
        "displayValue",
        featureItem.entityUidValue.ifEmpty { featureItem.displayValue }
    )
    positionMetaData?.geometry?.let { geometry ->
        navigationRoute =
            addQueryParamToRoutePath(navigationRoute, "featureGeometry", geometry)
    }

    // A missing id or layer name skips the unsynced flag and attachment check, but still
    // navigates, with empty values in those parameters.
    if (featureItem.featureId == null || featureItem.layerName == null) {
        onNavigate(navigationRoute)
        return
    }
    mapRepository.setFeatureAsUnsynced(
        featureItem.featureId!!,
        featureItem.layerName!!,
        true
    )
    gisFeatureHelper.attachmentsEnabled(featureItem.layerName!!)

    onNavigate(navigationRoute)
}
