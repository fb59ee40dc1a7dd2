/*
 * Holds the settings for one bottom-sheet choice list: its items, its column and display names,
 * and whether search, multi-select or confirmed single-select apply.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

data class BottomSheetChoiceListContentData(
    val id: Any? = null,
    val showSearch: Boolean = true,
    val columnName: String,
    val displayName: String? = null,
    val isMultiSelect: Boolean,
    val displayItem: List<BottomSheetChoiceListItemData>,
    val isStructuredData: Boolean = false,
    val isSingleSelectWithConfirm: Boolean = false,
    val singleSelectInfoMessage: String? = null,
    val singleSelectConfirmButtonLabel: String? = null,
)
