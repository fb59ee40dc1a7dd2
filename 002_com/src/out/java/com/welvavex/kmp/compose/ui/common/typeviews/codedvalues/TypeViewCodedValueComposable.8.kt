package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch

/** Modal bottom sheet hosting the coded value choice list; it is shown fully expanded on first composition. */
@Composable
private fun BottomSheet(
    listData: BottomSheetChoiceListContentData,
    onClose: () -> Unit,
    onValueSelected: (Any) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val content = BottomSheetContent.CodedValueChoiceListContent(listData)
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The list's close path hides the sheet first and only then calls onClose. Keying remember on
    // these three rebuilds the lambda when any of them changes.
    val closeSheet: () -> Unit = remember(scope, sheetState, onClose) {
        {
            scope.launch {
                // hide() suspends until the hide animation ends, so onClose runs after the sheet
                // is already off screen.
                sheetState.hide()
                onClose()
            }
        }
    }
    // Keyed on sheetState, so show() runs once per sheet state rather than on every recomposition.
    // With skipPartiallyExpanded it goes straight to fully expanded.
    LaunchedEffect(sheetState) { sheetState.show() }
    info("Inside TypeViewCodedValueScreen")
    ModalBottomSheet(
        onDismissRequest = onClose,
        modifier = Modifier.kmpTestTag("codedValueBottomSheetContainer"),
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = listData.displayName ?: "",
                showCloseButton = true,
                onClose = onClose,
            )
        },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        // Caps the content at 95% of the available height; with 800 px available, that is 760 px.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.95f),
        ) {
            CodedValueChoiceListView(
                content = content,
                onClose = closeSheet,
                onValueSelected = onValueSelected,
            )
        }
    }
}

/** Reads the delegated dropdown-visibility state for [dropdownVisibleDelegate]. */
private fun readDropdownVisible(dropdownVisibleDelegate: MutableState<Boolean>): Boolean = dropdownVisibleDelegate.value

/** Writes the delegated dropdown-visibility state for [dropdownVisibleDelegate]. */
private fun writeDropdownVisible(dropdownVisibleDelegate: MutableState<Boolean>, value: Boolean) {
    dropdownVisibleDelegate.value = value
}
