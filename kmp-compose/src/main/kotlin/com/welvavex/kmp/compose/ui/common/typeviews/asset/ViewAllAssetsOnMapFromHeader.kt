/*
 * Sends one OnAssetViewAllOnMapEvent, created with no arguments, to the caller's handler when
 * triggered from the header.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

internal suspend fun viewAllAssetsOnMapFromHeader(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    onUiEvent(AttributeEditorUiEvent.OnAssetViewAllOnMapEvent())
}
