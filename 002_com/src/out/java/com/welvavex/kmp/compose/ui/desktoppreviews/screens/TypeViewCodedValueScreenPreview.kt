/*
 * Holds two desktop Compose previews: one shows the coded-value type-view screen with no
 * arguments, and the other builds 100 sample choice items, wraps them in bottom-sheet content data
 * and passes that to the choice list view with empty callbacks.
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
    // Items run from 1 to 100, and an item starts selected when index % 3 == 1, so items 1, 4, 7
    // and so on up to 100 are selected, 34 in all.
    val values = mutableListOf<BottomSheetChoiceListItemData>()
    (1..100).forEach { index ->
        values.add(
            BottomSheetChoiceListItemData(
                actualValue = "Value $index",
                displayValue = index,
                isSelected = (index % 3 == 1),
            ),
        )
    }

    val contentData =
        BottomSheetChoiceListContentData(
            selectedIndex = 1,
            isOptionalField = true,
            columnName = "column_name",
            columnDisplayName = "Display Name",
            isMultipleSelectEnabled = true,
            choiceList = values,
        )

    val content = BottomSheetContent.CodedValueChoiceListContent(
        contentData = contentData,
    )
    // Both callbacks do nothing, so dismissing or checking items in the preview changes no state.
    CodedValueChoiceListView(
        codedValueChoiceListTypeViewState = content,
        onDismiss = { },
        onItemChecked = { _ -> },
    )
}
