/*
 * Decides what a category group click opens. Any non-null secondary content opens the bottom
 * sheet; otherwise only string-typed groups raise the input alert dialog.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.domainitem.FieldType

private fun onCategoryGroupClick(
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent>,
    showBottomSheet: MutableState<Boolean>,
    categoryGroup: FilterCategoryGroup,
    showInputAlertDialog: MutableState<Boolean>
) {
    val secondaryBottomSheetContentResult = secondaryBottomSheetContent.value
    when {
        secondaryBottomSheetContentResult != null -> {
            showBottomSheet.value = true
        }
        else -> {
            // Other field types fall through here and leave every state unchanged.
            if (categoryGroup.fieldType == FieldType.FieldTypeString) {
                showInputAlertDialog.value = true
            }
        }
    }
}
