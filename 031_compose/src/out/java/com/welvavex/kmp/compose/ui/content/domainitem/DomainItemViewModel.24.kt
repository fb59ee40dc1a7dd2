/*
 * Loads a child domain item's attributes as UI state and, when the parent item names a related map
 * feature, builds a feature item for it, queries its related features and syncs its attachments.
 * fetchChildAttributes drives the flow: it converts repository attributes, runs
 * fetchChildAttributesBlock off the main thread, then parses the parent's relateditemid1 to reach
 * the map layer. featureItem, identifyFeaturesHelper and the hierarchy flag persist between calls,
 * so the feature item is built and queried only once. Attachment sync failures go through
 * handleFeatureAttachmentSyncError to a dialog or a snackbar.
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
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel :
    ViewModel(), DbClient, SyncProgressListenerInterface {

    private val domainItemRepository: DomainItemRepositoryInterface by injectKMPInstance()
    private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface by injectKMPInstance()

    /**
     * Shows the network error dialog when an attachment sync fails with the no-network code.
     */
    private val dialogDelegate = DomainItemDialogDelegate()
    private val mapRepository: MapRepository by injectKMPInstance()
    /**
     * Turns true once the built feature item has related features; nothing shown here sets it back
     * to false.
     */
    private val _showHeirarchyButton = MutableStateFlow(false)

    /**
     * When set, its domainItemAttributes values become the built feature item's attributeAliasMap;
     * when null, that map is null.
     */
    private var featureAttributesUIState: AttributesUiState? = null

    // parent domain item
    private var domainItemData: DomainItemData? = null

    /**
     * Built on the first fetch that finds a related item; while non-null, later fetches skip
     * rebuilding it and skip the related-feature query.
     */
    private var featureItem: FeatureItem? = null
    /**
     * Holds identify results for the feature item's related features, and
     * updateIdentifyFeaturesHelper replaces them.
     */
    private var identifyFeaturesHelper = IdentifyFeaturesHelper(mapRepository)

    private val _domainItemUiState: MutableStateFlow<DomainItemUiState>

    /**
     * Replaces only displayGroups and attributesMap inside attributes and keeps the rest of the
     * state; update retries its lambda if another writer changes the flow at the same moment.
     */
    fun updateErrorFields(
        updatedAttributesMap: Map<String, AttributeUiState?>,
        updatedDisplayGroupsList: MutableList<DisplayGroupsDisplayItem?>?
    ) {
        _domainItemUiState.update { currentState ->
            currentState.copy(attributes = currentState.attributes.copy(displayGroups = updatedDisplayGroupsList, attributesMap = updatedAttributesMap))
        }
    }

    /**
     * Returns the same map on every path, so the attribute results still come back when there is
     * no parent item, no related id or no object id.
     */
    private suspend fun fetchChildAttributes(domainItem: DomainItemData?): Map<AttributeDefinitionData, AttributeUiState?> {
        info("Querying ArcGIS for ChildDomainItem RelatedItem1: " + domainItem?.relateditemid1)
        // fetch attributes of the child domain item
        val domainItemAttributes =
            domainItemRepository.getFeatureAttributesOfChildDomainItem(domainItem)
        info("Found attributes for related domain item: " + domainItem?.relateditemid1 + " attribute count: " + domainItemAttributes?.size)
        val domainItemAttributesUiState = mutableMapOf<AttributeDefinitionData, AttributeUiState?>()

        // Position metadata is kept out of the UI map. Each other key wraps its value in
        // CustomFieldData and then converts it, and a null result from the repository leaves the
        // map empty.
        domainItemAttributes?.filterKeys { key ->
            key.fieldType != FieldType.FieldTypePositionMetaData
        }?.forEach { (key, value) ->
            val customFieldData = CustomFieldData(
                attributeDefinition = key,
                fieldValue = value
            )
            domainItemAttributesUiState[key] = customFieldData.toAttributeUiState()
        }

        // Takes the first position-metadata value; when there is none or it is not a
        // PositionMetaData, this is null and the feature item gets no geometry.
        val positionMetaData =
            domainItemAttributes?.filterKeys { it.fieldType == FieldType.FieldTypePositionMetaData }?.values?.firstOrNull() as? PositionMetaData

        // Gets the raw attributes, position metadata included, and finishes before the
        // related-item lookup starts.
        withContext(Dispatchers.Default) {
            fetchChildAttributesBlock(domainItemAttributes, domainItem, this@DomainItemViewModel)
        }

        // skip loading related features / linked attachments if item doesn't exist
        val parentFeatureItem = domainItemData ?: return domainItemAttributesUiState

        // Query identify results & attachments for the child domain item
        // domain item -> related feature item -> related feature attachments
        val relateditemid = parentFeatureItem.relateditemid1 ?: return domainItemAttributesUiState
        val relatedItems = relateditemid.split("/")

        // relateditemid1 is expected as "layer/objectId". For example, "Water/42" gives layer
        // "Water" and objectId "42". With no "/", no feature is named and nothing is fetched; any
        // further segments are ignored.
        val layer = relatedItems[0]
        val objectId = relatedItems.getOrNull(1) ?: return domainItemAttributesUiState

        // Builds the feature item for the related item only once and uses it as the query parent.
        if (featureItem == null) {
            val featureItemGeometry = positionMetaData?.toMapGeometry()

            val safeFeatureItem = FeatureItem(
                objectId = objectId,
                layerName = layer,
                description = layer,
                filterLayerName = "",
                identifyLayerName = "",
                geometry = featureItemGeometry,
                attributeAliasMap = this.featureAttributesUIState?.domainItemAttributes?.mapValues { entry ->
                    entry.value.value
                }
            )
            // Stored before the query, so the related-feature check below reads the same object
            // that was passed as the query parent.
            featureItem = safeFeatureItem
            // Query the related features of the new feature item
            mapRepository.getMapHelperInterface().queryRelatedFeatures(
                parents = listOf(safeFeatureItem),
                coroutineScope = viewModelScope,
                fetchGISAttachmentDetailsCallback = {
                    MapLayerInfo(
                        layerName = it,
                        identifyServiceName = "",
                        outFields = "",
                        internetLayerNumber = 0,
                        offlineLayerNumber = 0,
                        isLayerMapSchemaMappingEnabled = false,
                        displayGroups = null
                    )
                },
                // Set names for feature item
                setFullFeatureDescription = { featureSubTypeValue, featureAssetTypeValue, mapLayer ->
                    var name =
                        addRelatedNameToDescription(featureSubTypeValue, featureAssetTypeValue, mapLayer)
                    name = addRelatedSubTypeToDescription(name, featureAssetTypeValue, mapLayer)
                    addRelatedAssetTypeToDescription(name, featureAssetTypeValue, mapLayer)
                }
            )

            // The button is only ever switched on here, never back off.
            val relatedFeatureItems = featureItem?.relatedFeatureItems
            // A null or empty list leaves the button flag as it was.
            if (!relatedFeatureItems.isNullOrEmpty()) {
                _showHeirarchyButton.value = true
            }
            // Rebuilds the identify results from the newly built feature item.
            updateIdentifyFeaturesHelper()
        }

        // Attachment listening and the sync request run on every call, even when the feature item
        // already existed. Listening is started before the sync call is issued.
        startFeatureAttachmentListening(objectId)
        // Sync Related Item Attachments
        val result = mapRepository.getGISFeatureAttachments(listOf(layer), objectId)
        if (!result.ok) {
            handleFeatureAttachmentSyncError(result.errorCode)
        }

        return domainItemAttributesUiState
    }

    /**
     * Each call launches a new collector in viewModelScope, and that collector runs until the
     * scope ends. An object id that is not a number, such as "A7", starts no listener, but the
     * caller still issues the sync request.
     */
    private fun startFeatureAttachmentListening(objectId: String) {
        val objectIdLong = objectId.toLongOrNull() ?: return

        viewModelScope.launch {
            featureAttachmentRepository.getFeatureAttachments(objectIdLong)
                .collect(featureAttachmentCollector())
        }
    }

    /**
     * Only the exact no-network code opens the dialog; any other code gets the error snackbar.
     */
    fun handleFeatureAttachmentSyncError(errorCode: String) {
        if (errorCode == "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK") {
            dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_attachments_body)
        } else {
            showSnackBarMessage(text(SharedRes.strings.failed_to_load_feature_attachments), SnackbarType.ERROR)
        }
    }

    private fun updateIdentifyFeaturesHelper() {
        // Cleared first, so old results do not stay when the feature item is missing or has no
        // related features.
        identifyFeaturesHelper.clearState()

        // Add featureItem's related feature items
        val relatedFeatureItems = featureItem?.relatedFeatureItems ?: return
        // A missing description still keys the results, so they are stored either way.
        val description = featureItem?.description ?: ""

        identifyFeaturesHelper.setIdentifyQueryResults(mapOf(description to relatedFeatureItems))
    }
}
