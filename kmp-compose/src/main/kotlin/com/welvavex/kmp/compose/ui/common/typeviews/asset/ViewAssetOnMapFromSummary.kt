/*
 * Sends one OnAssetViewOnMapEvent with the summary's assetUrl, or a null URL when no summary is
 * given, unlike viewAssetOnMap, which requires a URL.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

internal suspend fun viewAssetOnMapFromSummary(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    assetSummary: AssetSummaryDisplayItem?,
) {
    onUiEvent(AttributeEditorUiEvent.OnAssetViewOnMapEvent(assetSummary?.assetUrl))
}
