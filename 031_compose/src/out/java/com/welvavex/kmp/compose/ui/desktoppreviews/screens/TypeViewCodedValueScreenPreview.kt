/*
 * Supplies two desktop IDE previews: the full TypeViewCodedValueScreen, and
 * CodedValueChoiceListView on its own, fed a generated list of 100 items and empty callbacks.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import com.welvavex.kmp.compose.ui.screens.TypeViewCodedValueScreen

@Preview
@Composable
private fun TypeViewCodedValueScreenPreview() {
    TypeViewCodedValueScreen.Content()
}

@Preview
@Composable
private fun TypeViewCodedValueChoiceList() {
    // Builds items named "Value 1" to "Value 100", each with a value equal to its index; it % 3 ==
    // 1 marks 1, 4, 7 … 100 as selected, 34 items in all, so the list shows many rows with several
    // selected.
    val listOfItems = mutableListOf<BottomSheetChoiceListItemData>().apply {
        (1..100).forEach {
            add(
                BottomSheetChoiceListItemData(
                    name = "Value $it",
                    value = it,
                    isSelected = it % 3 == 1
                )
            )
        }
    }
    // Because the close and apply lambdas are empty, closing the sheet or applying a choice has no
    // effect in this preview.
    CodedValueChoiceListView(
        content = BottomSheetContent.CodedValueChoiceListContent(
            data = BottomSheetChoiceListContentData(
                1,
                true,
                "column_name",
                "Display Name",
                true,
                listOfItems
            )
        ),
        onCloseBottomSheet = {

        },
        onApplyCodedValueUpdate = { item ->

        }
    )
}
