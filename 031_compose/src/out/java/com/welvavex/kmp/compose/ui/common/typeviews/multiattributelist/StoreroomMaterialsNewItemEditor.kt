/*
 * Opens the bottom-sheet editor for a list entry that does not exist yet. It bumps the shared
 * session key, sets the index to -1 and turns editing on regardless of any permission. It then
 * calls initViewModel with the flag true and the attribute map passed through unchanged, so
 * pending edits are not cleared. Finally it reports the same map through
 * OnCreateNewMultiAttributeListItem and shows the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Suppress("LongParameterList")
internal class StoreroomMaterialsNewItemEditor(
    private val attributeMap: Map<String, AttributeUiState>,
    private val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val bottomSheetState: SheetState,
    private val editorSessionKeyState: MutableState<Int>,
    private val editorIndexState: MutableState<Int>,
    private val editorEditingEnabledState: MutableState<Boolean>,
    private val editorVisibleState: MutableState<Boolean>,
    private val viewModel: StoreroomAttributesViewModel,
    private val domainItemTypeId: String,
    private val attributeUiState: AttributeUiState,
    private val parentAttributes: Map<String, AttributeUiState>,
) {
    suspend operator fun invoke() {
        val newKey = editorSessionKeyState.value + 1
        editorSessionKeyState.value = newKey

        // -1 means no existing position is being edited, and the hide-with-reset class writes the
        // same value back.
        editorIndexState.value = -1
        editorEditingEnabledState.value = true
        editorVisibleState.value = true

        initViewModel(
            viewModel,
            domainItemTypeId,
            attributeUiState,
            parentAttributes,
            editorEditingEnabledState,
            editorIndexState,
            true,
            attributeMap
        )

        // Raised after initViewModel and before the sheet is shown, carrying the same map that the
        // view model received.
        onAttributeEditorUiEvent(
            AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem(attributeMap)
        )

        bottomSheetState.show()
    }
}
