/*
 * Edit and create screen state for one domain item, centred on saving it. onSaveEvent either
 * launches deferredSave straight away or first runs attribute-changed scripts, then the presave
 * path, handing on the same six save options each time. createAttributeCustomFieldDataMap turns
 * attribute UI states into CustomFieldData entries and derives the item's geometry from visible
 * geometry or position fields. queueEbSave submits the workflow action for eBuilder organisations,
 * either at once or through the WorkHandler queue. The mutable domainItemData field is shared
 * state: it is read for the script lookup, the geometry copies and the choice of action.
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
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.operations.SubmitInstanceOperation
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
import com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList.parseCostChildrenSavableValues
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.parseChildrenSavableValues
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.script.ScriptType
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import kotlinx.coroutines.async
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * isCreate only affects which workflow action queueEbSave picks, and domainItemData may be null,
 * in which case derived item copies are null too.
 */
class DomainItemViewModel(
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val credentials: CredentialsServiceInterface,
    private val workHandler: WorkHandler,
    val scriptHelper: ScriptHelperInterface,
    var domainItemData: DomainItemData?,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * runScriptsAndValidation defaults from status, so "DRAFT" gives false and skips scripts,
     * while "COMPLETE" or any other status gives true.
     */
    private suspend fun onSaveEvent(
        status: String = "COMPLETE",
        syncToEbuilder: Boolean = true,
        silent: Boolean = false,
        closeScreen: Boolean = false,
        isBlocking: Boolean = false,
        runScriptsAndValidation: Boolean = status != "DRAFT"
    ) {
        // Without scripts or validation the save goes straight to deferredSave, with no script or
        // presave step first.
        if (!runScriptsAndValidation) {
            val job = viewModelScope.async {
                deferredSave(
                    status,
                    syncToEbuilder,
                    silent,
                    runScriptsAndValidation,
                    isBlocking,
                    closeScreen
                )
            }
            // A blocking call suspends the caller until the launched save finishes; otherwise the
            // save runs on in viewModelScope and this returns at once.
            if (isBlocking) job.await()
            return
        }

        // A null result lets the save continue, and only a failed result or one with attribute
        // errors stops it.
        runOnAttributeChangedScripts(null, isBlocking, { result ->
            // stop saving when the scripts failed or reported attribute errors
            if (result != null && (!result.isSuccess || result.hasAttributeErrors)) return@runOnAttributeChangedScripts

            val presaveScript = scriptHelper.getScript(
                domainItemData?.domainitemtype_id,
                ScriptType.PRESAVE
            )
            // A presave script that is null or empty sends the save through deferredPresave, which
            // is awaited only when isBlocking is set.
            if (presaveScript.isNullOrEmpty()) {
                val job = viewModelScope.async {
                    deferredPresave(
                        status,
                        syncToEbuilder,
                        silent,
                        runScriptsAndValidation,
                        isBlocking,
                        closeScreen
                    )
                }
                if (isBlocking) job.await()
            }
            // The pre-save script runner is then called with presaveDone as its completion, which
            // receives the same save options.
            scriptHelper.runPreSaveScript(scriptProvider, viewModelScope) {
                presaveDone(
                    status,
                    syncToEbuilder,
                    silent,
                    runScriptsAndValidation,
                    isBlocking,
                    closeScreen
                )
            }
        }, true)

    }

    /**
     * For example, COMPLETE with skipValidationForEbuilder false gives true, DRAFT needs both
     * isForm and runScriptsAndValidation, and any other status gives false.
     */
    private fun shouldRunValidation(
        status: String,
        isForm: Boolean = false,
        skipValidationForEbuilder: Boolean,
        runScriptsAndValidation: Boolean
    ): Boolean {
        return (status == "COMPLETE" && !skipValidationForEbuilder) || (status == "DRAFT" && isForm && runScriptsAndValidation)
    }

    private fun updateAttributeFieldTypeDomainItems(attributesMap: Map<String, AttributeUiState>?): Map<String, AttributeUiState>? {
        //For field type domain item, we should create new object so it will notify compose UI to update
        val updatedAttributes = attributesMap?.toMutableMap()
        // The filter builds its own map, so the loop reads that snapshot while writing replaced
        // entries back into updatedAttributes; only domain-item fields with a non-null value have
        // displayValue cleared.
        updatedAttributes?.filter { it.value.fieldType == FieldType.FieldTypeDomainItems && it.value.value != null }
            ?.forEach { k ->
                updatedAttributes[k.key]?.copy(displayValue = null)?.let {
                    updatedAttributes[k.key] = it
                }
            }
        // A null input map gives null, and the result is a read-only copy that leaves the caller's
        // map untouched.
        return updatedAttributes?.toMap()
    }

    /**
     * Writes into the caller's attributesCustomFieldMap as a side effect, keyed by attribute name;
     * attributes with no definition id, or with no cached definition, are skipped.
     */
    fun createAttributeCustomFieldDataMap(
        attributesMap: Map<String, AttributeUiState>?,
        attributesCustomFieldMap: MutableMap<String, CustomFieldData>
    ): DomainItemData? {
        var updatedDomainItemData: DomainItemData? = domainItemData


        attributesMap?.let {
            for ((name, attrUiState) in it) {
                attrUiState.attributeDefinitionId?.let { attrId ->
                    configCache.attributeDefinitionDataByIdCache.get(attrId)?.let { attrDefData ->
                        if (FieldType.fieldTypeWithChildren.contains(attrUiState.fieldType.name) || attrDefData.fieldType == FieldType.FieldTypeComments) {
                            // parse attributes from children attributes and move them into parent attribute value
                            val updatedValue =
                                parseChildrenSavableValues(attrUiState, configCache)
                            attributesCustomFieldMap[name] =
                                CustomFieldData(attrDefData, updatedValue)
                        } else if (attrDefData.fieldType == FieldType.FieldTypeCostLineItemsList) {
                            val updatedValue =
                                parseCostChildrenSavableValues(
                                    attrUiState,
                                    configCache
                                )
                            // A value that is not a DynamicCommitmentValue is stored as null, not
                            // as the raw value.
                            attributesCustomFieldMap[name] =
                                CustomFieldData(
                                    attrDefData,
                                    (attrUiState.value as? DynamicCommitmentValue)?.copy(
                                        values = updatedValue
                                    )
                                )
                        } else {
                            attributesCustomFieldMap[name] =
                                CustomFieldData(attrDefData, attrUiState.value)
                        }
                    }
                }

            }
        }

        // This scans the whole map, including entries that were already there before the call, and
        // keeps only visible geometry or position fields.
        val customFieldDataFieldTypeGeom =
            attributesCustomFieldMap.filterValues { it.fieldType == FieldType.FieldTypeGeometry || it.fieldType == FieldType.FieldTypePositionMetaData }
                .filter { it.value.isVisible }
        for (customFieldData in customFieldDataFieldTypeGeom.values) {
            if (customFieldData.fieldType == FieldType.FieldTypePositionMetaData) {
                // Each copy starts from domainItemData, not from the previous result, so the last
                // matching field in iteration order sets the geometry.
                updatedDomainItemData =
                    domainItemData?.copy(geometry = (customFieldData.value as? PositionMetaData)?.toMapGeometry()?.formatJsonGeometry())
            } else if (customFieldData.fieldType == FieldType.FieldTypeGeometry) {
                updatedDomainItemData =
                    domainItemData?.copy(geometry = customFieldData.value as? String)
            }
        }
        // With no matching field this is domainItemData unchanged, and it is null whenever
        // domainItemData is null.
        return updatedDomainItemData
    }

    private suspend fun queueEbSave(
        updatedDomainItemData: DomainItemData,
        isBlocking: Boolean
    ) {
        // A new item always uses SaveDraft; an existing item uses Save unless its current status
        // is DRAFT, e.g. status COMPLETE gives Save.
        val action = if (isCreate) "SaveDraft" else {
            if (domainItemData?.domainitemstatus_id != "DRAFT") "Save" else "SaveDraft"
        }

        val org = globalDataRepository.queryOrganisation()
        // check if ebuilder enabled organisation
        if (org?.let { isEbuilderBackend(it) } != true) return

        // add each item into queue so when failure can retry later
        credentials.userId?.let { userId ->
            if (isBlocking) {
                // A blocking save calls processWorkflowInstance directly instead of queueing it,
                // and in this branch userId is only used as the guard.
                domainItemRepository.processWorkflowInstance(
                    itemInternalId = updatedDomainItemData.internalid,
                    actionId = action
                )
            } else {
                // Queued saves go through WorkHandler as a SubmitInstanceOperation, and nothing is
                // submitted when credentials have no userId.
                workHandler.addOperationToQueue(SubmitInstanceOperation().apply {
                    populateParameters(
                        itemInternalId = updatedDomainItemData.internalid,
                        actionId = action,
                        userId = userId
                    )
                })
            }
        }
    }

}
