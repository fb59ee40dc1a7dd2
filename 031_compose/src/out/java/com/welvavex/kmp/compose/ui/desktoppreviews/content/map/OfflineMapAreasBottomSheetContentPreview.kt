/*
 * Draws the offline map areas bottom sheet as a desktop preview by handing all rendering to the
 * shared preview data object's content function.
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
