/*
 * Sends the handler the same view-all-on-map event as the header version, created new on each
 * call, for the popup menu.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

fun popupMenuAssetViewAllOnMapEvent(onUiEvent: (AttributeEditorUiEvent) -> Unit,) {
    onUiEvent(AttributeEditorUiEvent.OnAssetViewAllOnMapEvent())
}
