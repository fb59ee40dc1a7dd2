/*
 * Presents a coded-value choice list in a modal bottom sheet and renders structured single-select
 * rows as two-line radio buttons. BottomSheet wraps the list data in CodedValueChoiceListContent
 * and shows the sheet when first composed. The close button and any selection both go through one
 * closeSheet lambda, which hides the sheet and then calls onClose.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusMultiLineRadioButton
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

@Composable
private fun SingleSelectStructuredDataChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData?) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit,
) {
    // The title takes the "line1" string from additionalDisplayName, then displayName, then "";
    // the description takes "line2" or "". For example, {"line1": "A"} gives title "A" and an
    // empty description.
    ModusMultiLineRadioButton(
        modifier = Modifier.fillMaxWidth().kmpTestTag("codedValueChoiceListStructuredRadioButton_${item.displayName}"),
        title = item.additionalDisplayName?.valuesMap?.get("line1")
            ?.jsonPrimitive?.contentOrNull ?: item.displayName ?: "",
        description = item.additionalDisplayName
            ?.valuesMap?.get("line2")?.jsonPrimitive?.contentOrNull ?: "",
        useExpressionStructure = true,
        checked = item == selectedOption,
    ) {
        // The click goes to handleSingleSelectClick, which also receives closeSheet so it can
        // dismiss the sheet.
        handleSingleSelectClick(
            item = item,
            selectedOption = selectedOption,
            onOptionSelected = onOptionSelected,
            originalDisplayItems = originalDisplayItems,
            closeSheet = closeSheet,
        )
        }
}

@Composable
fun BottomSheet(
    listData: BottomSheetChoiceListContentData,
    onClose: () -> Unit,
    onValueSelected: (Any?) -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val bottomSheetContent = BottomSheetContent.CodedValueChoiceListContent(listData)
    // Skipping the partial state means the sheet opens straight to fully expanded.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Hides the sheet and notifies onClose once hiding completes.
    val closeSheet: () -> Unit = {
        coroutineScope.launch {
            bottomSheetState.hide()
        }.invokeOnCompletion {
            // invokeOnCompletion also runs when the hide is cancelled, so onClose fires only if
            // the sheet really ended up hidden.
            if (!bottomSheetState.isVisible) {
                onClose()
            }
        }
    }

    // Keyed on the state object, show() runs once for each sheet state instead of on every
    // recomposition.
    LaunchedEffect(bottomSheetState) {
        bottomSheetState.show()
    }

    info("Inside TypeViewCodedValueScreen")
    // Multi-select wins even when the confirm flag is set. Both "add" titles are the add string, a
    // space, then the label or display name; a missing label leaves a trailing space.
    val sheetTitle =
        if (listData.isSingleSelectWithConfirm && !listData.isMultiSelect) {
            SharedRes.strings.add.text() + " " +
                (listData.singleSelectConfirmButtonLabel ?: "")
            } else if (listData.isMultiSelect) {
            SharedRes.strings.add.text() + " " + (listData.displayName ?: "")
            } else {
            listData.displayName ?: ""
        }

    ResponsiveBottomSheetDialog(
        sheetVisible = true,
        bottomSheetState = bottomSheetState,
        sheetTitle = sheetTitle,
        contentDescription = sheetTitle,
        modifier = Modifier.kmpTestTag("codedValueBottomSheetContainer"),
        onCloseClick = { closeSheet.invoke() },
    ) {
        // closeSheet only launches the hide, so onValueSelected receives the value before the hide
        // finishes and before onClose runs.
        bottomSheetContent.Content(
            onValueSelected = {
                closeSheet.invoke()
                onValueSelected.invoke(it)
            },
        )
    }
}
