/*
 * Describes a choice-list sheet: its column name, search toggle, selection mode and items.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

data class BottomSheetChoiceListContentData(
    val id: Any? = null,
    val showSearch: Boolean = true,
    val columnName: String,
    val displayName: String? = null,
    val isMultiSelect: Boolean,
    val displayItem: List<BottomSheetChoiceListItemData>
)
