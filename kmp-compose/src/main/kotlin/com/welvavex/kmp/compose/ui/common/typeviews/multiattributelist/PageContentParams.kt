/*
 * Groups everything one editor page needs into a single value: the attribute map keyed by string,
 * the view model, the save-button state and the callbacks.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * The save-button flag is a shared MutableState, so a write through any copy changes what every
 * holder reads.
 */
internal data class PageContentParams(
    val editorAttributes: Map<String, AttributeUiState>,
    val viewModel: ChildAttributesViewModel,
    val saveButtonState: MutableState<Boolean>,
    val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    val submitButtonText: String,
    val onSave: () -> Unit,
    val onClose: () -> Unit,
)
