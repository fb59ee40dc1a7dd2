/*
 * Holds the domain-item screen's UI state in a state flow and turns attribute UI states into
 * custom field data for saving. createAttributeCustomFieldDataMap fills a caller-supplied map by
 * each attribute definition's field type, then derives geometry on a copy of the loaded
 * domainItemData. queueEbSave picks a workflow action and either runs it at once or queues it on
 * the work handler. updateErrorFields writes new attributes and display groups into the current
 * state. domainItemData is shared by these methods; while it is null, the save builder returns
 * null.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.OperationType
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.operations.SubmitInstanceOperation
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList.parseCostChildrenSavableValues
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.parseChildrenSavableValues
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(
    private val isCreate: Boolean,
    itemId: String?,
    categoryId: String?,
    private val orgId: String?,
    val domainDefinitionId: String?,
    formId: String?,
    private val asset: Asset?,
    private val domainItemRepository: DomainItemRepositoryInterface,
    internal val credentials: CredentialsServiceInterface,
    private val configCache: ConfigCacheInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val workHandler: WorkHandler,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    companion object {
        val TAG = DomainItemViewModel::class.simpleName
    }

    /**
     * The screen starts in the loading state, carrying whether it is creating a new item.
     */
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState(isLoading = true, isCreate = isCreate))
    private var domainItemData: DomainItemData? = null

    /***
     * Clears the value of domain-items attributes that have one
     */
    private fun updateAttributeFieldTypeDomainItems(
        attributesMap: Map<String, AttributeUiState>?,
    ): Map<String, AttributeUiState>? {
        val updatedAttributeValueMap = attributesMap?.toMutableMap()
        // filter returns a new map, so writing back into updatedAttributeValueMap inside forEach
        // does not disturb the iteration. Keys stay unchanged and a null input gives null.
        updatedAttributeValueMap?.filter {
            it.value.fieldType == FieldType.FieldTypeDomainItems
        }?.filter {
            it.value.value != null
        }?.forEach { (columnName, _) ->
            updatedAttributeValueMap[columnName]?.let { attr ->
                val updatedAttr = attr.copy(value = null)
                updatedAttributeValueMap[columnName] = updatedAttr
            }
        }
        return updatedAttributeValueMap?.toMap()
    }

    fun createAttributeCustomFieldDataMap(
        attributesMap: Map<String, AttributeUiState>?,
        attributesCustomFieldMap: MutableMap<String, CustomFieldData>,
    ): DomainItemData? {
        // Attributes with no definition id, or whose id is not in the cache, are skipped. An entry
        // already in the map under the same column name is overwritten.
        attributesMap?.forEach { (columnName, attribute) ->
            attribute.attributeDefinitionId?.let {
                configCache.attributeDefinitionDataByIdCache[it]?.let { attributeDefinition ->
                    if (attributeDefinition.fieldType == FieldType.FieldTypeJson
                        || attributeDefinition.fieldType == FieldType.FieldTypeTasks
                        || attributeDefinition.fieldType == FieldType.FieldTypeCaseTaskChecklist
                    ) {
                        val savableChildrenValues =
                            parseChildrenSavableValues(attribute, configCache)

                        attributesCustomFieldMap[columnName] =
                            CustomFieldData(attributeDefinition, savableChildrenValues)
                    }
                    else if (attributeDefinition.fieldType == FieldType.FieldTypeCostLineItemsList) {
                        val savableChildrenValues =
                            parseCostChildrenSavableValues(attribute, configCache)

                        // When the value is not a DynamicCommitmentValue, the stored value is null
                        // rather than the raw value.
                        attributesCustomFieldMap[columnName] =
                            CustomFieldData(attributeDefinition, (attribute.value as? DynamicCommitmentValue)?.copy(lineItemValues = savableChildrenValues))
                    }
                    else {
                        attributesCustomFieldMap[columnName] =
                            CustomFieldData(attributeDefinition, attribute.value)
                    }
                }
            }
        }
        // Starts from the loaded item, so the result is null when nothing has been loaded, even if
        // the map was filled.
        var updatedDomainItemData = domainItemData
        // Each match copies from domainItemData, not from the previous result. If both a visible
        // geometry entry and a visible position entry exist, only the geometry of whichever comes
        // last in map order is kept.
        attributesCustomFieldMap.filter {
            (it.value.fieldType == FieldType.FieldTypeGeometry ||
                    it.value.fieldType == FieldType.FieldTypePositionMetaData)
                    && it.value.isVisible
        }.values.forEach {
            if (it.fieldType == FieldType.FieldTypePositionMetaData) {
                // A value that is not PositionMetaData sets geometry to null.
                updatedDomainItemData = domainItemData?.copy(geometry = (it.value as? PositionMetaData)?.toMapGeometry()?.formatJsonGeometry())
            } else if (it.fieldType == FieldType.FieldTypeGeometry) {
                updatedDomainItemData = domainItemData?.copy(geometry = it.value as? String)
            }
        }
        return updatedDomainItemData
    }

    private suspend fun queueEbSave(updatedDomainItemData: DomainItemData, isBlocking: Boolean) {
        // Create always gives SaveDraft. An existing item gives Save unless its status is DRAFT. A
        // null domainItemData has a null status, which is not "DRAFT", so it gives Save.
        val actionId = if (isCreate) {
            "SaveDraft"
        } else {
            if (domainItemData?.domainitemstatus_id != "DRAFT") {
                "Save"
            } else {
                "SaveDraft"
            }
        }
        val organisation = globalDataRepository.queryOrganisation()
        // Nothing is saved or queued unless the organisation is an ebuilder backend and a user id
        // is present.
        if (organisation?.isEbuilderBackend() != true) {
            return
        }
        val userId = credentials.getUserId() ?: return
        // The blocking path suspends on the repository call. Otherwise a SubmitInstanceOperation
        // carrying the item id, action and user id is queued to run later.
        if (isBlocking) {
            domainItemRepository.processWorkflowInstance(updatedDomainItemData.internalid, actionId)
        } else {
            val operation = SubmitInstanceOperation()
            operation.populateParameters(updatedDomainItemData.internalid, actionId, userId)
            workHandler.addOperationToQueue(operation as OperationType)
        }
    }

    fun updateErrorFields(
        updatedAttributesMap: Map<String, AttributeUiState>,
        updatedDisplayGroupsList: List<DisplayGroupsDisplayItem>?) {
        // update retries the lambda if the state changed meanwhile, so other fields set
        // concurrently are kept. Only displayGroups and attributes are replaced.
        _domainItemUiState.update { currentState ->
            currentState.copy(
                attributes =
                currentState.attributes.copy(
                    displayGroups = updatedDisplayGroupsList,
                    attributes = updatedAttributesMap))
        }
    }

}
