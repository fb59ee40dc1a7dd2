/*
 * Loads the attributes of a domain item's child item and links that item to a map feature.
 * fetchChildAttributes asks the domain item repository for the child's fields, turns every field
 * except position metadata into attribute UI state, and passes the raw fields to
 * fetchChildAttributesWork on the default dispatcher. It then builds a FeatureItem once from the
 * stored item's related id, queries its related features through the map repository, and passes
 * them to the identify helper and the hierarchy button flag. Attachments for that feature are
 * collected from the attachment repository and requested from GIS, and failures go to a dialog or
 * a snackbar.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val mapRepository: MapRepository,
    private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface
) : ViewModel(),
    DbClient,
    SyncProgressListenerInterface
{

    // Starts false and in this code is only ever set to true, once related features are found.
    private val _showHeirarchyButton = MutableStateFlow(false)
    private var featureAttributesUIState: AttributesUiState? = null
    private var domainItemData: DomainItemData? = null
    // Cached feature; once it is non-null, later calls skip building it and skip the
    // related-feature query.
    private var featureItem: FeatureItem? = null
    // Must be assigned before updateIdentifyFeaturesHelper runs, or the lateinit access throws.
    private lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper

    // Shows the progress dialog, then asks for the layer info with a callback that hides the
    // dialog again, so the dialog stays up until the map repository calls back.
    private fun fetchChildAttributesLambda(it: String): MapLayerInfo? {
        viewModelScope.launch {
            dialogDelegate.updateShowProgressDialog(true)
        }
        return mapRepository.getMapLayerInfo(it) {
            viewModelScope.launch {
                dialogDelegate.updateShowProgressDialog(false)
            }
        }
    }

    private suspend fun fetchChildAttributes(domainItem: DomainItemData?): Map<AttributeDefinitionData, AttributeUiState> {
        info("Querying ArcGIS for ChildDomainItem RelatedItem1: ${domainItem?.relateditemid1}")
        val fieldAttributes =
            domainItemRepository.getFeatureAttributesOfChildDomainItem(domainItem)
        info("Found attributes for related domain item: ${domainItem?.relateditemid1} attribute count: ${fieldAttributes?.size}")
        // Position metadata is dropped here and read separately below. If the repository returns
        // null, the result is an empty mutable map.
        val finalAttributes = fieldAttributes?.filterNot { it.key.fieldType == FieldType.FieldTypePositionMetaData }.let {
            it?.map {
                val fField = CustomFieldData(it.key, it.value)
                it.key to fField.toAttributeUiState()
            }?.toMap(mutableMapOf())
        } ?: mutableMapOf()

        // Takes the first position-metadata value; if that value is not a PositionMetaData, the
        // cast yields null and the feature gets no geometry.
        val positionMetaData = fieldAttributes?.filter { it.key.fieldType == FieldType.FieldTypePositionMetaData }?.values?.firstOrNull() as? PositionMetaData
        // withContext suspends until the work finishes, so the feature building below runs after
        // it.
        withContext(Dispatchers.Default) {
            fetchChildAttributesWork(fieldAttributes, domainItem, this@DomainItemViewModel)
            return@withContext
        }

        // Splitting "layer/42" gives entity[0] = "layer" and entity[1] = "42". A value without "/"
        // builds no feature and fetches no attachments.
        domainItemData?.relateditemid1?.split("/")?.takeIf { it.size >= 2 }?.let { entity ->
            // relateditemid1 has the form "<entity>/<featureId>"
            val entityId = entity[0]
            val entityGid = entity[1]
            // The related id is read from the domainItemData field, not from the domainItem
            // parameter.
            if(featureItem == null) {
                // Attributes come from featureAttributesUIState and stay null while it is unset.
                featureItem = FeatureItem(
                    gid = entityGid,
                    entityType = entityId,
                    entityId = entityId,
                    description = "",
                    geometry = positionMetaData?.toMapGeometry(),
                    attributes = featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }
                )
                featureItem?.let { featureItem ->
                    mapRepository.mapHelperInterface.queryRelatedFeatures(
                        identifyResults = listOf(featureItem),
                        scope =  viewModelScope,
                        mapLayerInfoProvider = {
                            fetchChildAttributesLambda(it)
                        }
                    )
                }
                if(featureItem?.relatedFeatureItems.isNullOrEmpty().not()) {
                    _showHeirarchyButton.value = true
                }
                // featureItem was just assigned, so the non-null assertion in the helper holds on
                // this path.
                updateIdentifyFeaturesHelper()
            }

            // Runs on every call with a two-part id, including calls that reuse the cached
            // feature.
            startFeatureAttachmentListening(entityGid)
            val attachmentResult = mapRepository.getGISFeatureAttachments(listOf(entityId), entityGid)
            if (!attachmentResult.ok) {
                handleFeatureAttachmentSyncError(attachmentResult.errorCode)
            }
        }
        return finalAttributes
    }

    private fun startFeatureAttachmentListening(featureGid: String) {
        // A gid such as "42" becomes 42L; a non-numeric gid returns without listening.
        val featureId = featureGid.toLongOrNull() ?: return
        viewModelScope.launch {
            featureAttachmentRepository.getFeatureAttachments(featureId)
                .collect(FeatureAttachmentCollector(this@DomainItemViewModel))
        }
    }

    // Only the no-network code opens the network dialog; any other code shows an error snackbar.
    fun handleFeatureAttachmentSyncError(errorCode: String) {
        if (errorCode == "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK") {
            dialogDelegate.showNetworkErrorDialog(body = SharedRes.strings.network_error_dialog_attachments_body)
        } else {
            showSnackBarMessage(
                SharedRes.strings.failed_to_load_feature_attachments.text(),
                SnackbarType.ERROR
            )
        }
    }

    private fun updateIdentifyFeaturesHelper() {
        // Clears the helper first, so it holds only this feature's related items, keyed by its
        // description ("" when null).
        identifyFeaturesHelper.clearState()
        val identify = mutableMapOf<String, List<FeatureItem>>()
        identify[featureItem?.description ?: ""] = featureItem!!.relatedFeatureItems
        identifyFeaturesHelper.setIdentifyQueryResults(identify)
    }
}
