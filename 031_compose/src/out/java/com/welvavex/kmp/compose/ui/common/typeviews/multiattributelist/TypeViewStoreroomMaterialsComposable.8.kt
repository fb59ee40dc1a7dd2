/*
 * Helpers for a storeroom-materials editor shown in a bottom sheet: they route editor events,
 * guard hiding of the sheet, delete rows, save edited attributes and set up the
 * StoreroomAttributesViewModel. The shared state is editorIndex, editorVisible and the sheet
 * state, where an editorIndex of -1 is passed to the view model as true in its first init argument
 * and in the filter step. The view model is initialised before editing; a save then processes the
 * list, emits the new list, and only afterwards hides the sheet and resets the state.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.focus.FocusState
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Must be provided by the caller; reading it without a provider fails.
val AllowNegativeStock: ProvidableCompositionLocal<Boolean> = compositionLocalOf<Boolean> {
    error("AllowNegativeStock Not Found!")
}

/**
 * Save-button toggles are handled here by writing to saveButtonState; every other event is
 * forwarded unchanged to onUiEvent.
 */
private fun handleEditorEvent(
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent,
) {
    if (event is AttributeEditorUiEvent.EnableSaveButtonEvent) {
        saveButtonState.value = event.enable
    } else {
        onUiEvent(event)
    }
}

// The sheet may only be hidden once the editor is no longer visible.
private fun canChangeSheetState(
    editorVisible: MutableState<Boolean>,
    newState: SheetValue,
): Boolean = newState != SheetValue.Hidden || !editorVisible.value

private fun onFocusChange(it: FocusState) = Unit

/**
 * Builds the new list with markItemAsDeleted at the given index and sends it in a delete-row
 * event, together with the column name and localized title and message texts.
 */
private fun deleteRow(
    childAttributeList: List<Map<String, Any?>>,
    index: Int,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewJsonDisplayItem,
    item: Map<String, AttributeUiState>,
) {
    val newList = childAttributeList.markItemAsDeleted(index)
    onAttributeEditorUiEvent(
        AttributeEditorUiEvent.OnDeleteRowEvent(
            displayItem.attributeColumnName,
            newList,
            text(SharedRes.strings.delete_material),
            text(SharedRes.strings.delete_material_message),
        ),
    )
}

/**
 * Proceeds only when validateAndUpdateAttributes returns false; otherwise nothing is saved and the
 * sheet stays open.
 */
private fun saveAttributes(
    viewModel: StoreroomAttributesViewModel,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    childAttributeList: List<Map<String, Any?>>,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewJsonDisplayItem,
    scope: CoroutineScope,
    editorIndex: MutableState<Int>,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    newValue: Map<String, AttributeUiState>,
) {
    if (!viewModel.validateAndUpdateAttributes(newValue)) {
        onAttributeEditorUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        // processForSave receives this mutable copy, and the same list is then sent in the
        // value-changed event.
        val mutableList = childAttributeList.toMutableList()
        viewModel.processForSave(
            editorIndex.value,
            true,
            mutableList,
            newValue,
        )
        onValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                displayItem.attributeColumnName,
                mutableList,
            ),
        )
        // Close the editor sheet and reset the editor state.
        scope.launch {
            // hide() suspends until the sheet animation ends, so it runs in the scope and the
            // editor state is reset only afterwards.
            bottomSheetState.hide()
            editorVisible.value = false
            // Resets the index to -1 so the next editor opening is again passed to the view model
            // as the -1 case.
            editorIndex.value = -1
        }
    }
}

private val ignoreUiEvent: (AttributeEditorUiEvent) -> Unit = {}

private fun getEditorAttributes(editorAttributes: State<Map<String, AttributeUiState>>): Map<String, AttributeUiState> =
    editorAttributes.value

/**
 * Passes editorIndex == -1 as the first argument of init, with attributes prepared according to
 * the create and editing flags.
 */
private fun initViewModel(
    viewModel: StoreroomAttributesViewModel,
    domainItemTypeId: String,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    editorEditingEnabled: MutableState<Boolean>,
    editorIndex: MutableState<Int>,
    create: Boolean,
    attributes: Map<String, AttributeUiState>,
) = viewModel.init(
    editorIndex.value == -1,
    domainItemTypeId,
    attributeUiState.attributeDefinitionId,
    parentAttributes,
    if (create) {
        // On create, the config value wins; with a null config, a CODED_VALUE field gets true and
        // any other type gets false.
        attributes.mapValues {
            it.value.copy(
                isOverrideChildMultiSelectValue = it.value.config?.isOverrideChildMultiSelectValue
                    ?: (it.value.fieldType == FieldType.CODED_VALUE),
            )
        }
    } else {
        attributes
    }.let {
        // When editing is enabled the view model adds constraints; otherwise every attribute is
        // copied as not editable and not enabled.
        if (editorEditingEnabled.value) {
            viewModel.initializeConstraints(it)
        } else {
            it.mapValues { entry -> entry.value.copy(isEditable = false, isEnabled = false) }
        }
    },
)

private fun applyFilterBeforePageTransition(
    viewModel: StoreroomAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>,
) {
    // Uses the same editorIndex == -1 test as initViewModel.
    viewModel.applyFilterBeforePageTransistion(
        parentAttributes,
        editorIndex.value == -1,
    )
}
