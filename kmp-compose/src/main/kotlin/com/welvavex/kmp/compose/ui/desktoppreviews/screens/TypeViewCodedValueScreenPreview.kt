/*
 * Holds two desktop previews: one shows TypeViewCodedValueScreen.Content as is, and the other
 * builds a fixed 100-item list in code and hands it to CodedValueChoiceListView without any screen
 * around it.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import com.welvavex.kmp.compose.ui.screens.TypeViewCodedValueScreen

@Composable
@Preview
private fun TypeViewCodedValueScreenPreview() {
    TypeViewCodedValueScreen.Content()
}

@Composable
@Preview
private fun TypeViewCodedValueChoiceList() {
    val choiceListItems = mutableListOf<BottomSheetChoiceListItemData>()
    // Item i gets the label "Value i" and the value i, and its boolean is true when i % 3 == 1,
    // which gives 1, 4, 7 … 100: 34 of the 100 items.
    for (i in 1..100) {
        choiceListItems.add(
            BottomSheetChoiceListItemData(
                "Value $i",
                i,
                i % 3 == 1
            )
        )
    }

    val contentData = BottomSheetChoiceListContentData(
        1,
        true,
        "column_name",
        "Display Name",
        true,
        choiceListItems
    )

    val content = BottomSheetContent.CodedValueChoiceListContent(contentData)

    // Both callbacks are empty lambdas, so clicks in this preview change nothing.
    CodedValueChoiceListView(content, {}, {})
}
