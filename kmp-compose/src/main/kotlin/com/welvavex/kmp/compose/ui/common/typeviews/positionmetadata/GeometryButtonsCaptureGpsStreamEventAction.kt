/*
 * Calling this action sends a CaptureGpsStreamEvent, keyed by the display item's
 * attributeColumnName, to the onUiEvent callback it holds.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private class GeometryButtonsCaptureGpsStreamEventAction(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val uiState: TypeViewPositionMetaDataDisplayItem,
) {
    operator fun invoke() {
        onUiEvent(AttributeEditorUiEvent.CaptureGpsStreamEvent(uiState.attributeColumnName))
    }
}
