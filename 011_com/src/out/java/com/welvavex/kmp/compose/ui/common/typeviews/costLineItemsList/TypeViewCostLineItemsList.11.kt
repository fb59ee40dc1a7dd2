package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import kotlinx.coroutines.launch

private fun closeMoreActionsIfHidden(
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>
) {
    // The flag is left true if the sheet is still visible, e.g. when hide() was cancelled, so the
    // sheet is not dropped while shown.
    if (!moreActionsState.isVisible) {
        isMoreActionsVisible.value = false
    }
}

// Hides the sheet, then clears the visibility flag once the sheet is no longer shown.
private fun moreActionsOnClose(
    scope: kotlinx.coroutines.CoroutineScope,
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>
) {
    // invokeOnCompletion runs whether hide() finished or was cancelled, so the flag check happens
    // either way.
    scope.launch { moreActionsState.hide() }.invokeOnCompletion {
        closeMoreActionsIfHidden(moreActionsState, isMoreActionsVisible)
    }
}

private fun onMoreActionItemClick(
    onActionClick: (LineItemAction) -> Unit,
    item: SettingsItem,
    scope: kotlinx.coroutines.CoroutineScope,
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>
) {
    // The action is reported before the sheet starts hiding. Every item click closes the sheet.
    onActionClick(LineItemAction.from(item.id))
    moreActionsOnClose(scope, moreActionsState, isMoreActionsVisible)
}

@Composable
private fun MoreActionsBottomSheetContent(
    actions: List<SettingsItem>,
    onActionClick: (LineItemAction) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        actions.forEach { item ->
            val onClick = remember(onActionClick, item, scope, moreActionsState, isMoreActionsVisible) {
                { _: Int ->
                    onMoreActionItemClick(onActionClick, item, scope, moreActionsState, isMoreActionsVisible)
                }
            }
            SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                data = item,
                onClick = onClick,
                text = item.title
            )
        }
    }
}
