/*
 * Backs one domain item screen. Attachment adds and updates are written through the attachment
 * repository inside viewModelScope, after which the form is marked modified and file-type fields
 * are set to a pipe-joined value. Script dialog responses go to the script helper. Saving either
 * starts the save coroutine directly or first runs the attribute-change scripts and passes their
 * result on.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.get

class DomainItemViewModel(
    private val domainItemId: Long,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Both dependencies are resolved through Koin's get at construction, so they must be
     * registered before the view model is created.
     */
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface = get()
    private val scriptHelper: ScriptHelperInterface = get()
    private var domainItemData: DomainItemData? = null

    fun addNewAttachment(
        internalId: Long?, filePath: String,
        fileName: String, extension: String, attributeDefinitionId: String?, fileId: String? = null,
        description: String? = null, columnName: String?,
    ) {
        viewModelScope.launch {
            getDomainItemData()?.let {
                // GeoServices items take the GIS path with the joined name, for example photo and
                // jpg give photo.jpg. No repository entry is added and the form is not marked
                // modified.
                if (it.relateditemtype == "GeoServices") {
                    addGISFeatureAttachment("$fileName.$extension", filePath)
                } else {
                    // A null internalId falls back to the item's own internalid.
                    attachmentRepositoryInterface.addNewAttachmentEntry(
                        internalId ?: it.internalid, filePath, fileName, extension, attributeDefinitionId, fileId, description
                    )
                    formModified()
                    attributeDefinitionId?.let { attributeDefinitionId ->
                        columnName?.let { columnName ->
                            val attributeUiState = domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)
                            // Only a column present in the current UI state with file field type
                            // is updated; a missing column is skipped.
                            if (attributeUiState?.fieldType == FieldType.FieldTypeFile) {
                                // Example: fileId 7, path /a, name photo, extension jpg give
                                // 7|/a|photo.jpg; a null fileId is written as the text null.
                                val value = "$fileId|$filePath|$fileName.$extension"
                                updateField(columnName, value)
                            }
                        }
                    }
                }
            }
        }
    }

    fun updateAttachment(
        internalId: Long?, relayedInternalId: Long?, filePath: String,
        fileName: String, extension: String, attributeDefinitionId: String?, fileId: String? = null, fileGlobalId: String? = null,
        description: String? = null, columnName: String?,
    ) {
        viewModelScope.launch {
            getDomainItemData()?.let {
                // Unlike adding, there is no GeoServices branch here, and internalId is passed on
                // as is, null included.
                attachmentRepositoryInterface.updateAttachmentEntry(
                    internalId, relayedInternalId, filePath, fileName, extension, attributeDefinitionId, fileId, fileGlobalId, description
                )
                formModified()
                attributeDefinitionId?.let { attributeDefinitionId ->
                    columnName?.let { columnName ->
                        val attributeUiState = domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)
                        if (attributeUiState?.fieldType == FieldType.FieldTypeFile) {
                            val value = "$fileId|$filePath|$fileName.$extension"
                            updateField(columnName, value)
                        }
                    }
                }
            }
        }
    }

    private fun removeAttachment(attributeDefinitionId: String) {
        // Removes by this view model's domainItemId and does not mark the form modified.
        viewModelScope.launch {
            attachmentRepositoryInterface.removeAttachmentAndFileEntry(domainItemId, attributeDefinitionId)
        }
    }

    fun handleScriptDialogAction(dialogState: DialogState) {
        // Only the two alert tags and VALIDATION_FAIL reach the script helper, with true when the
        // positive action was chosen.
        when (dialogState.tag) {
            DialogTag.ALERT_WITH_WARNING,
            DialogTag.ALERT_WITH_PROMPT, DialogTag.VALIDATION_FAIL -> scriptHelper.onDialogResponse(
                dialogState.tag, dialogState.performedAction == DialogAction.POSITIVE
            )

            else -> {}
        }
    }

    /**
     * runScriptsAndValidation defaults to false only for DRAFT, so a default draft save skips the
     * change scripts.
     */
    private fun onSaveEvent(
        status: String = "COMPLETE", syncToEbuilder: Boolean = true, silent: Boolean = false, closeScreen: Boolean = false,
        isBlocking: Boolean = false, runScriptsAndValidation: Boolean = status != "DRAFT",
    ) {
        // Without scripts the save coroutine starts at once; otherwise saving continues only
        // inside the callback once the scripts report a result.
        if (!runScriptsAndValidation) {
            viewModelScope.launch {
                onSaveEventCoroutine(
                    status, syncToEbuilder, silent, this@DomainItemViewModel, runScriptsAndValidation,
                    isBlocking, closeScreen
                )
            }
        } else {
            // first run any change script on save event
            runOnAttributeChangedScripts(null, { result ->
                onSaveEventResult(
                    this@DomainItemViewModel, status, syncToEbuilder,
                    silent, runScriptsAndValidation, isBlocking, closeScreen, result
                )
            }, true)
        }
    }

    /**
     * Example: COMPLETE with skipValidationForEbuilder false validates; DRAFT validates only when
     * isForm and runScriptsAndValidation are both true; other statuses never do.
     */
    private fun shouldRunValidation(
        status: String,
        isForm: Boolean = false,
        skipValidationForEbuilder: Boolean,
        runScriptsAndValidation: Boolean,
    ): Boolean {
        // is the status complete
        val isComplete = status == "COMPLETE" && !skipValidationForEbuilder
        // a draft form is validated only when scripts and validation are run
        val isDraftForm = status == "DRAFT" && isForm && runScriptsAndValidation
        return isComplete || isDraftForm
    }

}
