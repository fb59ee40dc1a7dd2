/*
 * Identifies which of four sheets the project list displays.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

enum class ApplicationSheetState {
    Filter,
    Sort,
    Status,
    MoreActions,
}
