/*
 * Prepares a GIS feature for display. It resolves the geometry and builds the FeatureItem, then on
 * the main dispatcher records the unsynced flag and checks attachments. It then queries related
 * features in this scope and runs a finishing step on the main dispatcher.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GISFeatureItemViewModelLoad(private val viewModel: GISFeatureItemViewModel) {
    suspend fun CoroutineScope.load() {
        // With an empty geometry string, the first position-metadata attribute is converted
        // instead; if there is none, geometry is null.
        viewModel.gisFeatureGeometry = if(viewModel.featureGeometry.isEmpty()) {
            (viewModel.featureAttributes.entries.firstOrNull {
                it.key.fieldType == FieldType.FieldTypePositionMetaData
            }?.value as? PositionMetaData)?.toMapGeometry()
        } else MapGeometry.parseJsonGeometry(viewModel.featureGeometry)

        viewModel.featureItem = FeatureItem(
            featureId = viewModel.gisFeatureId,
            entityModuleId = viewModel.entityName,
            coverLayerName = viewModel.mapLayerName,
            layerDisplayName = viewModel.title,
            geometry = viewModel.gisFeatureGeometry,
            featureAttributes = viewModel.featureAttributes.mapKeys { it.key.columnName }
        )
        withContext(Dispatchers.Main) {
            viewModel.isUnsynced.value =  viewModel.mapRepository.isFeatureUnsynced(viewModel.gisFeatureId, viewModel.mapLayerName)
            viewModel.gisFeatureHelper.attachmentsEnabled( viewModel.mapLayerName, viewModel.gisFeatureId)
        }

        // The !! holds because featureItem was assigned just above.
        viewModel.mapHelperInterface.queryRelatedFeatures(listOf(viewModel.featureItem!!), this) {
            viewModel.mapRepository.getMapLayerInfo(it)
        }

        withContext(Dispatchers.Main, GISFeatureItemViewModelLoadFinish(viewModel))
    }
}
