/*
 * Shows a modal bottom sheet of extra line-item actions, built from a list of settings items that
 * currently holds one download entry. Whether the sheet shows is owned by the caller through a
 * shared boolean state, which the dismiss and close paths both set to false. A tapped row's id is
 * mapped back through LineItemAction.from and handed to onActionClick.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

/**
 * Bottom sheet listing the additional actions available for line items.
 */
@ExperimentalMaterial3Api
@Composable
private fun MoreActionsBottomSheet(
    bottomSheetState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>,
    onActionClick: (LineItemAction) -> Unit,
) {
    // Scope for the close button, whose handler must call the suspending hide().
    val scope = rememberCoroutineScope()
    // Built once on first composition and reused on recomposition, so the entries are not rebuilt
    // each frame.
    val actionItems = remember {
        listOf(
            SettingsItem(
                id = LineItemAction.DOWNLOAD.id,
                title = text(SharedRes.strings.download),
            ),
        )
    }

    // Swipe or outside-tap dismissal only clears the flag, while the close button below animates
    // first.
    ModalBottomSheet(
        onDismissRequest = { isMoreActionsVisible.value = false },
        sheetState = bottomSheetState,
        contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current },
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.more_actions),
                isTitleShown = true,
                onClose = {
                    scope.launch {
                        // hide() suspends until the sheet has animated away, so the flag is
                        // cleared afterwards; clearing it first would remove the sheet without its
                        // closing animation.
                        bottomSheetState.hide()
                        isMoreActionsVisible.value = false
                    }
                }
            )
        },
    ) {
        Column(modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface)) {
            // Each row ignores the Int its click passes and uses the captured item.id instead.
            for (item in actionItems) {
                // Maps the tapped menu row back to its line item action.
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = item,
                    onItemClick = { _: Int -> onActionClick(LineItemAction.from(item.id)) },
                    title = item.title,
                )
            }
        }
    }
}
