/*
 * Wraps a list of actions as content for a column-based sheet. On a selection, one coroutine on
 * the given scope hides the sheet, clears the visibility flag, then passes the chosen string to
 * the caller.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.workflow.ActionDisplayItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ActionsSheetBody(
    private val actions: List<ActionDisplayItem>,
    private val scope: CoroutineScope,
    private val actionsSheetState: SheetState,
    private val showActionsSheet: MutableState<Boolean>,
    private val onActionSelected: (String) -> Unit,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        ActionsSheetContent(
            actions = actions,
            onActionSelected = { selected ->
                scope.launch {
                    // hide() suspends, so the flag is cleared and the callback runs only after
                    // hiding completes; cancellation of the coroutine skips both.
                    actionsSheetState.hide()
                    showActionsSheet.value = false
                    onActionSelected(selected)
                }
            },
        )
    }
}
