package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.FieldType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchChildAttributesCoroutine(
    scope: CoroutineScope,
    attributes: Map<AttributeDefinitionData, Any?>?,
    viewModel: DomainItemViewModel,
    domainItem: DomainItemData
) {
    // Only the first position-metadata attribute is used; this is null when attributes is null,
    // none matches, or the value is not a PositionMetaData.
    var positionMetaDataFromAttributes = attributes?.filter {
        it.key.fieldType == FieldType.FieldTypePositionMetaData
    }?.values?.firstOrNull() as? PositionMetaData

    // withContext suspends until the Default-dispatcher work finishes, so the steps below run
    // after it.
    withContext(Dispatchers.Default) {
        viewModel.applyChildAttributes(
            attributes,
            domainItem
        )
    }
    viewModel.domainItemData?.relateditemid1?.let { relatedItem ->
        // The related item id has the form "<entity>/<featureId>"
        val relatedFeatureIdInfo = relatedItem.split("/")
        val relatedFeatureType = relatedFeatureIdInfo[0]
        // E.g. "layer/42" gives type "layer" and id "42", and segments after the second are
        // ignored; an id without "/" names no feature, so nothing is fetched.
        val relatedFeatureId = relatedFeatureIdInfo.getOrNull(1) ?: return@let
        // Build the feature item only once, then query its related (child) features
        if (viewModel.featureItem == null) {
            val geo = positionMetaDataFromAttributes?.toMapGeometry()
            viewModel.featureItem = FeatureItem(
                relatedFeatureId,
                relatedFeatureType,
                layerName = relatedFeatureType,
                displayName = "",
                geometry = geo,
                typeViewAttributes = viewModel.featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }
            )

            viewModel.mapRepository.mapHelperInterface.queryRelatedFeatures(
                listOf(viewModel.featureItem!!), scope
            ) {
                return@queryRelatedFeatures viewModel.mapRepository.getMapLayerInfo(
                    it
                )
            }
            // The button is only switched on here, never back off.
            if (viewModel.featureItem?.relatedFeatureItems?.isNotEmpty() == true) {
                viewModel._showHeirarchyButton.value = true
            }
            viewModel.updateIdentifyFeaturesHelper()
        }

        // Listen for and fetch the attachments of the related feature
        viewModel.startFeatureAttachmentListening(relatedFeatureId)
        // Attachments are fetched on every call, even when the feature item already existed.
        val featureAttachmentResult =
            viewModel.mapRepository.getGISFeatureAttachments(listOf(relatedFeatureType), relatedFeatureId)
        if (!featureAttachmentResult.ok) {
            viewModel.handleFeatureAttachmentSyncError(featureAttachmentResult.errorCode)
        }
    }
}
