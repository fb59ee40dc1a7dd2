package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
Public sealed events for the case task checklist Type View
 */
public sealed interface TypeViewCaseTaskChecklistEvent {
    /**
     Action to be performed when a Checklist Context Renderer is activated.
     @param attributeUiState the context attribute's state.
     */
    public data class OnActivate(val attributeUiState: AttributeUiState) :
        TypeViewCaseTaskChecklistEvent

    /**
     * Action taken when the value of an attribute is changed.
     *
     * @param caCorrectionId - The item key.
     * @param name - Name of the domain attribute
     * @param newValue - The value to set.
     * @param onValueChanged - Callback receiving the value changed event.
     * */
    public data class OnUpdateField(
        val caCorrectionId: String,
        val name: String,
        val newValue: Any?,
        val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    ) : TypeViewCaseTaskChecklistEvent
}
