/*
 * Sends one OnAddAssetEvent to the caller's handler when an asset is added from the header; the
 * event carries no asset data.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

internal suspend fun addAssetFromHeader(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    onUiEvent(AttributeEditorUiEvent.OnAddAssetEvent)
}
