/*
 * One selectable entry whose mutable isChecked flag records its selection.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

data class BottomSheetChoiceListItemData(
    val displayName: String?,
    val value: Any?,
    var isChecked: Boolean = false
)
