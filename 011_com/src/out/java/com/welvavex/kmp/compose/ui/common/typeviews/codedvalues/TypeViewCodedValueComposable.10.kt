/*
 * Shows a titled modal bottom sheet that hosts a coded-value choice list, plus a private checkbox
 * item for multi-select lists. BottomSheet wraps the list data in a content object and gives the
 * list view both the selection callback and a close action that animates the sheet away before
 * calling onClose.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import kotlinx.coroutines.launch

/**
 * Checkbox item that keeps its own checked state and copies each toggle into item.checked before
 * calling onCheckedChange.
 */
@Composable
private fun MultiSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit
) {
    // The remember has no key, so item.checked is read only on the first composition.
    var checkedState by remember { mutableStateOf(item.checked) }

    Checkbox(
        checked = checkedState,
        onCheckedChange = {
            checkedState = it
            item.checked = it
            onCheckedChange(it)
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
    listData: BottomSheetChoiceListContentData,
    onClose: () -> Unit,
    onValueSelected: (Any) -> Unit
) {
    // The sheet opens straight to full height, with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    val content = BottomSheetContent.CodedValueChoiceListContent(listData)

    // Hides the sheet before reporting the close to the caller.
    val closeSheet: () -> Unit = {
        scope.launch { sheetState.hide() }.invokeOnCompletion { onClose() }
    }

    // Swipe dismissal and the close button call onClose directly, without waiting for the hide
    // animation that closeSheet runs.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = sheetState,
        // Insets are supplied by the shared composition local instead of the sheet defaults.
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = listData.displayName ?: "",
                hasCloseButton = true,
                onCloseButtonClick = onClose
            )
        }
    ) {
        // The box takes the full width and 95% of the height the sheet allows.
        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.95f)) {
            // invokeOnCompletion calls onClose even if the hide coroutine is cancelled.
            CodedValueChoiceListView(content, closeSheet, onValueSelected)
        }
    }
}
