/*
 * Invoking this action passes a CaptureGpsPolygonStreamEvent, keyed by the display item's
 * attributeColumnName, to the onUiEvent callback.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private class GeometryButtonsCaptureGpsPolygonStreamEventAction(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val uiState: TypeViewPositionMetaDataDisplayItem,
) {
    operator fun invoke() {
        // The column name is read from uiState on each call.
        onUiEvent(
            AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent(uiState.attributeColumnName),
        )
    }
}
