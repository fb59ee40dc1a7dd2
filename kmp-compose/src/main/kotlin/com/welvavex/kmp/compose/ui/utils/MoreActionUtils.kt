/*
 * Shows a list of actions in a modal bottom sheet and reports which one the user picks. The
 * drag-handle slot carries a titled header with a close button, and that button and dismissing the
 * sheet both call the same onClose. Tapping a row only passes that action's id to
 * onOptionsSelected. The sheet is not hidden here, so the caller must close it after a selection
 * if it should go away.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreActionsSheet(
    sheetState: SheetState,
    moreActions: List<MoreActionItem>,
    onOptionsSelected: (String) -> Unit,
    onClose: () -> Unit){
    ModalBottomSheet(onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.more_actions),
                showClose = true,
                onClose = onClose
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
    ) {
        // With an empty moreActions list, the sheet shows only the header over 20dp of bottom
        // padding.
        LazyColumn(
            contentPadding = PaddingValues(bottom = 20.dp),
            modifier = Modifier.background(ModusTheme.colors.surface)
        ) {
            // Each action becomes its own lazy item with no key, so rows are tracked by position
            // in the list.
            moreActions.forEach {
                item {
                    CommonListItemView(
                        text = it.text,
                        leftImageResource = it.imageResource,
                        onClick = {
                            onOptionsSelected(it.id)
                        }
                    )
                }
            }
        }
    }
}
