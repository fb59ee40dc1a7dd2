/*
 * Sends the same no-argument OnAssetViewAllOnMapEvent as the header path, but when triggered from
 * the popup menu.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

internal suspend fun viewAllAssetsOnMapFromPopupMenu(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    onUiEvent(AttributeEditorUiEvent.OnAssetViewAllOnMapEvent())
}
