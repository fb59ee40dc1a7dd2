package com.welvavex.kmp.compose.ui.map

// No-op callback invoked after the basemap has been changed
internal suspend fun zoomToExtentBasemapChangedCallback(
) {
}
