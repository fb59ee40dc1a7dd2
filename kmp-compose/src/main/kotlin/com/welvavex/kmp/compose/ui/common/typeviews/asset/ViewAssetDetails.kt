/*
 * Wraps the given asset URL in one OnViewAssetDetailsEvent and passes it to the caller's handler;
 * this URL cannot be null.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

internal suspend fun viewAssetDetails(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    assetUrl: String,
) {
    onUiEvent(AttributeEditorUiEvent.OnViewAssetDetailsEvent(assetUrl))
}
