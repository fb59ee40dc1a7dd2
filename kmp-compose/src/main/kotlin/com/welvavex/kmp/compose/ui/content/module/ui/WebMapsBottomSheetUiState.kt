/*
 * Holds the id of the web map the bottom sheet marks as selected.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

data class WebMapsBottomSheetUiState (
    val selectedWebMapId: String = ""
)
