/*
 * Runs the child-attribute fetch on the default dispatcher, then links the view model to the
 * related GIS feature and its attachments. Position metadata is read from the input attributes
 * before the worker runs. Afterwards the view model's domainItemData must supply relateditemid1,
 * or the method returns without doing any feature or attachment work. A missing featureItem is
 * built from the position geometry and the current UI attribute values, its related features are
 * queried, and the identify helper is refreshed.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.FieldType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal open class DomainItemViewModelFetchChildAttributes4(private val attributes: Map<AttributeDefinitionData, Any?>?, private val domainItem: DomainItemData, private val viewModel: DomainItemViewModel) {

    open suspend operator fun invoke(scope: CoroutineScope) {

        // Takes the first attribute whose field type is position metadata. If there is none, or
        // its value is not a PositionMetaData, the result is null and the feature gets no
        // geometry.
        val positionMetaData = attributes?.filter { it.key.fieldType == FieldType.FieldTypePositionMetaData }?.values?.firstOrNull() as? PositionMetaData

        withContext(Dispatchers.Default) {
            fetchChildAttributesWorker(attributes, domainItem, viewModel)
        }

        val domainItemData = viewModel.domainItemData ?: return
        val relatedInternalIdSplit = domainItemData.relateditemid1?.split("/") ?: return
        // For example, "pipes/42" gives the entity name "pipes" and the internal id "42". The
        // entity name is used as the layer name and the layer id.
        val entityName = relatedInternalIdSplit[0]
        val relatedInternalId = relatedInternalIdSplit[1]

        if (viewModel.featureItem == null) {
            val geometry = positionMetaData?.toMapGeometry()
            val fields = viewModel.featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }
            viewModel.featureItem = FeatureItem(id = relatedInternalId, attributes = fields, geometry = geometry, layerName = entityName, layerId = entityName, title = "")
            viewModel.mapRepository.mapHelperInterface.queryRelatedFeatures(features = listOf(viewModel.featureItem!!), scope = scope, getMapLayerInfo = { viewModel.mapRepository.getMapLayerInfo(it) })
            if (viewModel.featureItem?.relatedFeatureItems?.isNotEmpty() == true) {
                // The hierarchy button is shown only when the feature has at least one related
                // feature item.
                viewModel._showHeirarchyButton.value = true
            }
            viewModel.updateIdentifyFeaturesHelper()
        }

        viewModel.startFeatureAttachmentListening(relatedInternalId = relatedInternalId)
        // A result that is not ok hands its errorCode to the view model's error handler.
        viewModel.mapRepository.getGISFeatureAttachments(relatedLayerName = listOf(entityName), relatedInternalId = relatedInternalId).apply {
            if (this.ok.not()) {
                viewModel.handleFeatureAttachmentSyncError(errorCode)
            }
        }
    }
}
