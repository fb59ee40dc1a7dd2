/*
 * Sends one OnDeleteAssetEvent with the summary's assetUrl; when no summary is given, the event's
 * URL is null.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

internal suspend fun deleteAsset(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    assetSummary: AssetSummaryDisplayItem?,
) {
    onUiEvent(AttributeEditorUiEvent.OnDeleteAssetEvent(assetSummary?.assetUrl))
}
