/*
 * Private desktop preview that only calls OfflineMapAreasBottomSheetContentPreviewData.content(),
 * so what it shows is defined by that shared object.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.map

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.previews.OfflineMapAreasBottomSheetContentPreviewData

@Preview
@Composable
private fun OfflineMapAreasBottomSheetContentPreview() {
  OfflineMapAreasBottomSheetContentPreviewData.content()
}
