package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.AccuracyTolerance
import com.welvavex.data.repository.TiltTolerance
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.warn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    var domainItemData: DomainItemData? = null
        private set

    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    private val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    fun getTolerancesFromColumnName(columnName: String): Triple<TiltTolerance?, AccuracyTolerance?, Boolean> {
        val attributeDefinitionId =
            _domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)?.attributeDefinitionId
        // An unknown column gets the same defaults as a missing form definition: no tolerances,
        // and digitization stays enabled.
        if (attributeDefinitionId == null) {
            warn("AttributeDefinitionId is null for column: $columnName")
            return Triple(null, null, false)
        }
        return domainItemRepository.getFormDefinitionFromAttributeDefinitionId(attributeDefinitionId)?.let {
            // A tolerance stays null when its stored string is null.
            val tilt = it.tilt_tolerance?.let { s -> TiltTolerance.fromString(s) }
            val accuracy = it.accuracy_tolerance?.let { s -> AccuracyTolerance.fromString(s) }
            // Digitization is disabled only when the stored flag equals 1
            val isDisableDigitization = it.disable_digitization == 1L
            Triple(tilt, accuracy, isDisableDigitization)
        } ?: Triple(null, null, false)
    }

    fun saveSignature(columnName: String, imageBitmap: ImageBitmap, signatureLabel: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The attribute id is read when the coroutine runs, not when this is called. A null id
            // or null item ids are passed to the repository as they are.
            val attributeDefinitionId =
                _domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)?.attributeDefinitionId
            attachmentRepositoryInterface.addNewSignatureAttachmentEntry(
                attributeDefinitionId,
                imageBitmap,
                domainItemData?.internalid,
                domainItemData?.externalid,
                signatureLabel
            )
            // The form is marked modified only after the attachment entry has been added.
            formModified()
        }
    }

    private fun clearGeometry() {
        domainItemUiState.value.attributes.domainItemAttributes?.values
            ?.filter {
                it.fieldType == FieldType.FieldTypeGeometry || it.fieldType == FieldType.FieldTypePositionMetaData
            }
            ?.apply {
                firstOrNull { it.fieldType == FieldType.FieldTypePositionMetaData }?.let {
                    updateField(it.columnName, null)
                }
            }
    }

    /**
     * Editability decides whether a child can be added, unless a maximum number of related
     * domain items is configured, in which case the current count is compared against it.
     */
    private fun canAddChildDomainItem(attributeUiState: AttributeUiState, alreadyAddedCount: Int): Boolean {
        var isShowAddButton = false
        // Create mode uses the editable flag, while edit mode uses the separate edit-mode flag.
        isShowAddButton = if (!isCreate) attributeUiState.editableInEditMode else attributeUiState.editable
        // A configured maximum overrides editability entirely. With a maximum of 3, a count of 2
        // shows the add button even on a non-editable field, and a count of 3 hides it even on an
        // editable one.
        attributeUiState.config?.maxNumberOfRelatedDomainItems?.let { supportedCount ->
            isShowAddButton = alreadyAddedCount < supportedCount
        }
        return isShowAddButton
    }
}
