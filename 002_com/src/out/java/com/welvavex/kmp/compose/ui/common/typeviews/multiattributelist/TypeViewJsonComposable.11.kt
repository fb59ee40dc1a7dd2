package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.RouteBuilder

private fun initViewModel(
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    attributes: Map<String, AttributeUiState>
) {
    viewModel.init(
        getEditorIndex(editorIndex) == -1,
        parentAttributes,
        if (isEditorEditingEnabled(editorEditingEnabled)) {
            attributes
        } else {
            // Read-only editor: hand over copies with editing switched off
            attributes.mapValues { (_, attr) ->
                attr.copy(
                    editingEnabled = false
                )
            }
        }
    )
}

private fun applyFilterBeforePageTransistion(
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>
) {
    viewModel.applyFilterBeforePageTransistion(
        parentAttributes,
        getEditorIndex(editorIndex) == -1
    )
}

private fun setEditorVisible(
    editorVisible: MutableState<Boolean>,
    isVisible: Boolean
) {
    editorVisible.value = isVisible
}

private fun getEditorIndex(
    editorIndex: MutableState<Int>
) = editorIndex.value

private fun setEditorIndex(
    editorIndex: MutableState<Int>,
    index: Int
) {
    editorIndex.value = index
}

private fun isEditorEditingEnabled(
    editorEditingEnabled: MutableState<Boolean>
) = editorEditingEnabled.value

private fun setEditorEditingEnabled(
    editorEditingEnabled: MutableState<Boolean>,
    enabled: Boolean
) {
    editorEditingEnabled.value = enabled
}

private fun onAddAttachmentFocusChanged(
    addAttachmentIconState: MutableState<Boolean>,
    focusState: FocusState
) {
    addAttachmentIconState.value = focusState.hasFocus
}

/**
 * No-op handler for places that must accept editor events but have nothing to do with them.
 */
private val ignoreUiEvent: (AttributeEditorUiEvent) -> Unit = {}

@OptIn(ExperimentalMaterial3Api::class)
private fun validateAndSave(
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    childAttributeList: List<Map<String, AttributeUiState>>,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewJsonDisplayItem,
    scope: CoroutineScope,
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    newValue: Map<String, AttributeUiState>
) {
    var invalidFieldExists = false
    // Every field is checked against the whole new map, so all errors show at once rather than
    // only the first.
    val validatedValues = newValue.mapValues { entry ->
        val newChildAttributeUiState = entry.value
        val validationResult = newValue.isAttributeFieldValid(newChildAttributeUiState)

        val isFieldNotValid = validationResult is ValidationResult.Invalid
        if (isFieldNotValid) {
            // mapValues runs eagerly, so this flag is final by the time it is tested below.
            invalidFieldExists = true
            newChildAttributeUiState.copy(
                errorMessage = (validationResult as ValidationResult.Invalid).errorMessage
            )
        } else {
            // Valid fields get their error cleared, so messages from an earlier failed attempt
            // disappear.
            newChildAttributeUiState.copy(
                errorMessage = null
            )
        }
    }
    if (invalidFieldExists) {
        // Re-initialise the editor so the error messages are shown
        initViewModel(
            viewModel, parentAttributes, editorIndex, editorEditingEnabled, validatedValues
        )
    } else {
        onAttributeEditorUiEvent.invoke(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        // The caller's list is copied so it stays unchanged; only the copy goes out in the event.
        val newValues = childAttributeList.toMutableList()
        processForSave(
            getEditorIndex(editorIndex),
            true,
            newValues,
            newValue
        )
        onValueChanged.invoke(
            AttributeEditorUiEvent.ValueChangedEvent(
                columnName = displayItem.attributeColumnName,
                value = newValues
            )
        )
        // hide() suspends until the sheet's animation ends, so it runs in a coroutine; the editor
        // is marked hidden and the index reset to -1 only after the sheet has gone.
        scope.launch {
            bottomSheetState.hide()
            setEditorVisible(editorVisible, false)
            // -1 is the index left after a save, which is what the "== -1" checks in initViewModel
            // and applyFilterBeforePageTransistion detect.
            setEditorIndex(editorIndex, -1)
        }
    }
}

private fun updateViewModelField(
    viewModel: ChildAttributesViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent
) {
    viewModel.updateField(event.columnName, event.value)
}

private fun forwardValueChanged(
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    vce: AttributeEditorUiEvent.ValueChangedEvent
) {
    onValueChanged.invoke(vce)
}

// Registers one navigation scene per page of the child attribute editor
private fun RouteBuilder.pagingScenes(
    pageFields: Map<String, List<AttributeUiState>>,
    attributeDefinitionId: String,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    pageTitles: Map<String, String>,
    pageNextButtonTitles: Map<String, String>,
    applyFilter: () -> Unit,
    navigator: Navigator,
    onClose: () -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {
    pageFields.keys.forEach { pageIndex ->
        scene("/paging/$pageIndex") {
            // Page keys must be integer strings; any other key throws NumberFormatException when
            // its scene is shown.
            val index = pageIndex.toInt()
            Page(
                attributeDefinitionId = attributeDefinitionId,
                viewModel = viewModel,
                saveButtonState = saveButtonState,
                onUiEvent = onUiEvent,
                totalPages = pageFields.size,
                pageIndex = index,
                fields = pageFields[pageIndex].orEmpty(),
                title = pageTitles[pageIndex].orEmpty(),
                nextButtonTitle = pageNextButtonTitles[pageIndex].orEmpty(),
                onNext = {
                    applyFilter.invoke()
                    navigator.navigate("/paging/${index + 1}")
                },
                onBack = {
                    navigator.goBack()
                },
                onClose = onClose,
                onSave = onSave
            )
        }
    }
}
