/*
 * Opens the bottom-sheet editor on an existing list entry at a given position. Calling the
 * instance bumps the shared session key and writes the index, edit permission and visibility into
 * the shared states. It then hands those states and a reset copy of the entry's attributes to
 * initViewModel, and only after that suspends on showing the sheet. The hide classes later reset
 * the same state objects.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Suppress("LongParameterList")
internal class StoreroomMaterialsIndexedItemEditor(
    private val index: Int,
    private val canEdit: Boolean,
    private val mapObject: Map<String, AttributeUiState>,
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
        // Incrementing gives each opening a distinct key even when the same index is reopened, for
        // example 3 becomes 4.
        val newKey = editorSessionKeyState.value + 1
        editorSessionKeyState.value = newKey

        editorIndexState.value = index
        editorEditingEnabledState.value = canEdit
        editorVisibleState.value = true

        // Passes false for the flag that the new-item editor sets to true.
        initViewModel(
            viewModel,
            domainItemTypeId,
            attributeUiState,
            parentAttributes,
            editorEditingEnabledState,
            editorIndexState,
            false,
            // Each attribute is copied with its pending edit cleared before the item is reopened
            mapObject.mapValues { entry ->
                entry.value.copy(editValue = null, isDirty = false)
            }
        )

        // Shown last, so the sheet appears only after the states and the view model are set.
        bottomSheetState.show()
    }
}
