/*
 * Shows a modal bottom sheet that lists the given actions, and each row sends its id back through
 * onOptionsSelected. The header is a drag handle with a title and a close button. Both that button
 * and dismissing the sheet call onClose, so the caller, who owns sheetState, decides how the sheet
 * is hidden.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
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

@Composable
fun MoreActionsSheet(
    sheetState: SheetState,
    moreActions: List<MoreActionItem>,
    onOptionsSelected: (String) -> Unit,
    onClose: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = {
            onClose()
        },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                name = text(SharedRes.strings.more_actions),
                showClose = true,
                onClose = onClose,
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
        content = {
            LazyColumn(
                contentPadding = PaddingValues(bottom =  20.dp),
                modifier = Modifier.background(ModusTheme.colors.surface)
            ) {
                // Each action becomes its own lazy item, so an empty list gives a sheet with only
                // the header and the bottom padding.
                moreActions.forEach {
                    item {
                        CommonListItemView(
                            listItemOneText = it.text,
                            listItemImageIcon = it.imageResource
                        ) {
                            // A tap only reports the id, and the sheet stays open unless the
                            // caller closes it.
                            onOptionsSelected(it.id)
                        }
                    }
                }
            }
        }
    )
}
