/*
 * Sends the same DrawGeometryEvent as GeometryButtonsDrawGeometryEventAction, keyed by the display
 * item's attributeColumnName, through onUiEvent.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private class TypeViewDrawGeometryEventAction(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val uiState: TypeViewPositionMetaDataDisplayItem,
) {
    operator fun invoke() {
        onUiEvent(AttributeEditorUiEvent.DrawGeometryEvent(uiState.attributeColumnName))
    }
}
