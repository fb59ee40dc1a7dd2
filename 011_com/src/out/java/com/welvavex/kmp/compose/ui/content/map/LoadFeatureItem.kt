/*
 * Fills a GIS feature view model in steps: it resolves the geometry, builds a FeatureItem from the
 * view model's attributes, then queries related features and updates UI state on the main
 * dispatcher. featureItem must be set before queryRelatedFeatures, which receives it in a list.
 * The hierarchy check afterwards reads relatedFeatureItems from that same item.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads feature item data for a GIS feature.
 */
internal suspend fun CoroutineScope.loadFeatureItem(
    viewModel: GISFeatureItemViewModel,
) {
    // With no JSON geometry, the first attribute whose field type is position metadata is used
    // instead; if there is none, or its value is not PositionMetaData, the geometry stays null.
    viewModel.gisFeatureGeometry = if (viewModel.featureGeometry.isEmpty()) {
        val attributes =
            viewModel.featureAttributes.filterKeys { it.fieldType == FieldType.FieldTypePositionMetaData }
        val metaData = attributes.entries.firstOrNull()?.value as? PositionMetaData
        metaData?.toMapGeometry()
    } else {
        MapGeometry.parseJsonGeometry(viewModel.featureGeometry)
    }

    // The column name match ignores case, so "AssetType" also matches, and only the first match
    // supplies the subtype.
    val assetTypeEntry =
        viewModel.featureAttributes.filterKeys { it.columnName.equals("ASSETTYPE", ignoreCase = true) }.entries.firstOrNull()
    // subType is null when no such column exists or its key has no baseAbstractType.
    val assetType = assetTypeEntry?.key?.baseAbstractType?.getDisplayString(assetTypeEntry.key, assetTypeEntry.value)
    viewModel.featureItem = FeatureItem(
        id = viewModel.gisFeatureId,
        gisId = viewModel.layerName,
        description = viewModel.layerDescription,
        type = viewModel.title,
        subType = assetType,
        headline = viewModel.title,
        geometry = viewModel.gisFeatureGeometry,
        attributes = viewModel.featureAttributes.mapKeys { (f, _) -> f.columnName }
    )
    // UI state values are written on the main dispatcher.
    withContext(Dispatchers.Main) {
        viewModel.isUnsynced.value = viewModel.mapRepository.isFeatureUnsynced(
            viewModel.gisFeatureId,
            viewModel.layerDescription
        )
        viewModel.gisFeatureHelper.attachmentsEnabled(viewModel.layerDescription)
    }
    viewModel.mapHelperInterface.queryRelatedFeatures(
        listOf(viewModel.featureItem!!),
        this,
        { mapId -> viewModel.mapRepository.getMapLayerInfo(mapId) },
        { featureSubTypeValue, featureAssetTypeValue, mapLayer ->
            viewModel.mapRepository.getEntityUidFieldForFeature(featureSubTypeValue, featureAssetTypeValue, mapLayer)
        }
    )
    withContext(Dispatchers.Main) {
        // The button is only ever set to true here and is never reset to false.
        if (viewModel.featureItem?.relatedFeatureItems?.isNotEmpty() == true) {
            viewModel.showHierarchyButton.value = true
        }
    }
}
