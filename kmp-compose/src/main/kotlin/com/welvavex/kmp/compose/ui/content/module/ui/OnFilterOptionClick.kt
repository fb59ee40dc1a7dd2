/*
 * Decides what a filter option click opens. Any non-null secondary content opens the bottom sheet;
 * otherwise only string-typed options raise the input alert dialog.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterOption

private fun onFilterOptionClick(
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent>,
    showBottomSheet: MutableState<Boolean>,
    filterOption: FilterOption,
    showInputAlertDialog: MutableState<Boolean>
) {
    val secondaryBottomSheetContentResult = secondaryBottomSheetContent.value
    when {
        secondaryBottomSheetContentResult != null -> {
            showBottomSheet.value = true
        }
        else -> {
            // Options of other field types fall through here and leave every state unchanged.
            if (filterOption.fieldType == FieldType.FieldTypeString) {
                showInputAlertDialog.value = true
            }
        }
    }
}
