/*
 * Sends the given handler a newly created view-all-on-map event each time it is called, for the
 * asset header.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

fun headerAssetViewAllOnMapEvent(onUiEvent: (AttributeEditorUiEvent) -> Unit,) {
    onUiEvent(AttributeEditorUiEvent.OnAssetViewAllOnMapEvent())
}
