/*
 * Wraps a non-null asset URL in one OnAssetViewOnMapEvent and passes it to the caller's handler
 * without checking it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

internal suspend fun viewAssetOnMap(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    assetUrl: String,
) {
    onUiEvent(AttributeEditorUiEvent.OnAssetViewOnMapEvent(assetUrl))
}
