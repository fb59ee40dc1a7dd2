/*
 * Calling this action sends a CaptureGpsEvent for the display item's attributeColumnName to the
 * onUiEvent callback it was built with.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private class GeometryButtonsCaptureGpsEventAction(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val uiState: TypeViewPositionMetaDataDisplayItem,
) {
    operator fun invoke() {
        onUiEvent(AttributeEditorUiEvent.CaptureGpsEvent(uiState.attributeColumnName))
    }
}
