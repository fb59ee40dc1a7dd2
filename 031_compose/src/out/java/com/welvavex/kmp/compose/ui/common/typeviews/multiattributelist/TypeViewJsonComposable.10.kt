package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun onEditorValuesSubmitted(
    viewModel: ChildAttributesViewModel,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    childAttributeList: List<AttributeUiState>,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewJsonDisplayItem,
    scope: CoroutineScope,
    editorIndex: MutableState<Int>,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    newValue: Map<String, AttributeUiState>
) {
    // Nothing below runs when any field is invalid, so the sheet stays open and nothing is saved
    // or emitted.
    val invalidFieldExists = viewModel.validateAndUpdateAttributes(newValue)
    if (!invalidFieldExists) {
        onAttributeEditorUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        // processForSave gets this mutable copy, and the same list is then sent as the new value.
        // childAttributeList itself is never touched.
        val updatedValue = childAttributeList.toMutableList()
        viewModel.processForSave(
            getEditorIndex(editorIndex),
            true,
            updatedValue,
            newValue
        )
        onValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                attributeColumnName = displayItem.attributeColumnName,
                value = updatedValue
            )
        )
        scope.launch {
            bottomSheetState.hide()
        }.invokeOnCompletion {
            onEditorSheetCompleted(bottomSheetState, editorVisible, editorIndex, it)
        }
    }
}

private fun onEditorSheetHidden(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    it: Throwable?
) {
    // The editor is marked hidden only if the sheet really closed. If hiding was interrupted and
    // the sheet is still visible, the editor stays shown.
    if (!bottomSheetState.isVisible) {
        setEditorVisible(editorVisible,false)
    }
}

private fun getEditorAttributes(editorAttributes: State<Map<String, AttributeUiState>>): Map<String, AttributeUiState> =
    editorAttributes.value

private fun getAddAttachmentIconState(addAttachmentIconState: MutableState<Boolean>): Boolean =
    addAttachmentIconState.value

private fun setAddAttachmentIconState(addAttachmentIconState: MutableState<Boolean>, value: Boolean) {
    addAttachmentIconState.value = value
}

private fun getErrorState(errorState: MutableState<Boolean>): Boolean = errorState.value

private fun getEditorVisible(editorVisible: MutableState<Boolean>): Boolean = editorVisible.value

private fun setEditorVisible(editorVisible: MutableState<Boolean>, value: Boolean) {
    editorVisible.value = value
}

private fun getEditorIndex(editorIndex: MutableState<Int>): Int = editorIndex.value

private fun setEditorIndex(editorIndex: MutableState<Int>, value: Int) {
    editorIndex.value = value
}

private fun getEditorEditingEnabled(editorEditingEnabled: MutableState<Boolean>): Boolean =
    editorEditingEnabled.value

private fun setEditorEditingEnabled(editorEditingEnabled: MutableState<Boolean>, value: Boolean) {
    editorEditingEnabled.value = value
}

private fun initViewModel(
    viewModel: ChildAttributesViewModel,
    domainItemTypeId: String,
    placeholderAttributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    editorEditingEnabled: MutableState<Boolean>,
    editorIndex: MutableState<Int>,
    create: Boolean,
    editorAttributesList: Map<String, AttributeUiState>,
) {
    val initializedAttributes =  if (create) {
        // For new entries, isMultiSelect takes the config override when one is set. Otherwise it
        // is true only for CODED_VALUE fields.
        editorAttributesList.mapValues { (_, value) ->
            value.copy(
                isMultiSelect = value.config?.isOverrideChildMultiSelectValue
                    ?: (value.fieldType == FieldType.CODED_VALUE)
            )
        }
    } else editorAttributesList
    // When editing is disabled, constraints are skipped and every attribute is locked as neither
    // enabled nor editable.
    val updatedAttributesList =if (getEditorEditingEnabled(editorEditingEnabled)) {
        viewModel.initializeConstraints(
            initializedAttributes
        )
    } else {
        initializedAttributes.mapValues { (_, value) -> value.copy(isEnabled = false, isEditable = false) }
    }
    // an editor index of -1 marks a new entry
    viewModel.init(
        getEditorIndex(editorIndex) == -1,
        domainItemTypeId,
        placeholderAttributeUiState.attributeDefinitionId,
        parentAttributes,
        updatedAttributesList
    )
}

private fun applyFilterBeforePageTransistion(
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>
) {
    // An index of -1 means a new entry.
    viewModel.applyFilterBeforePageTransistion(parentAttributes, getEditorIndex(editorIndex) == -1)
}

private fun onJsonCardActionSelected(
    onClick: () -> Unit,
    onDelete: (Map<String, Any?>) -> Unit,
    displayItem: Map<String, Any?>,
    actionName: String
) {
    // Action names other than EDIT and DELETE are ignored.
    when (actionName) {
        "EDIT" -> {
            onClick()
        }

        "DELETE" -> {
            onDelete(displayItem)
        }
    }
}
