package com.welvavex.kmp.compose.ui.content.module.ui

/**
 * Selection type for FilterByCodedValue
 */
enum class FilterByCodedValueSelectionType {
    /**
     * Rendered as radio buttons, while MULTI_SELECTION is rendered as checkboxes.
     */
    SINGLE_SELECTION,
    MULTI_SELECTION
}
