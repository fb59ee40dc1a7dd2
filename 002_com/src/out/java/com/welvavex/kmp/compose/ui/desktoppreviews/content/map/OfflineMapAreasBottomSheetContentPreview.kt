/*
 * Registers a desktop preview that hands all rendering to the content composable held by
 * OfflineMapAreasBottomSheetContentPreviewData.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.map

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.previews.OfflineMapAreasBottomSheetContentPreviewData

@Composable
@Preview
private fun OfflineMapAreasBottomSheetContentPreview() {
  OfflineMapAreasBottomSheetContentPreviewData.content()
}
