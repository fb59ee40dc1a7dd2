package com.welvavex.kmp.compose.ui.common.bottomsheet

/**
 *  id: to be used as reference for the data which is shown using display list
 * */

data class BottomSheetChoiceListContentData(
    val id: Any? = null,
    val showSearch: Boolean = true,
    val columnName: String,
    val displayName: String? = null,
    val isMultiSelect: Boolean,
    val displayItem: List<BottomSheetChoiceListItemData>,
    val isStructuredData: Boolean = false
)
