package com.welvavex.kmp.compose.ui.content.projectlist

/**
 * Enum class for the sheet state of the Project List screen
 *
 * @property isFullScreen A flag to indicate main/bottom sheet.
 */
enum class ApplicationSheetState(val isFullScreen: Boolean = true) {
    Filter,
    Sort,
    Status,
    /**
     * Only entry with isFullScreen false; every other state takes the default true.
     */
    MoreActions(isFullScreen = false)
}
