/*
 * Shows a list of action items in a sheet. When one is picked, it hides that sheet, clears its
 * visibility flag and then passes the picked string to the caller. The composable builds a
 * remembered click handler, and onActionPicked runs the steps in order inside a coroutine on the
 * given scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavex.data.repository.workflow.ActionDisplayItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
internal class AddCommentsOptionsSheetContent(
    private val actions: List<ActionDisplayItem>,
    private val scope: CoroutineScope,
    private val addCommentsOptionsSheetState: SheetState,
    private val showAddCommentsOptionsSheet: MutableState<Boolean>,
    private val onActionSelected: (String) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The handler is keyed on the scope, sheet state, callback and flag, so a new one is made
        // only when one of these changes.
        ActionsSheetContent(
            actions = actions,
            onActionSelected = remember(scope, addCommentsOptionsSheetState, onActionSelected, showAddCommentsOptionsSheet) {
                {
                    onActionPicked(scope, addCommentsOptionsSheetState, onActionSelected, showAddCommentsOptionsSheet, it)
                }
            }
        )
    }

    private fun onActionPicked(
        scope: CoroutineScope,
        addCommentsOptionsSheetState: SheetState,
        onActionSelected: (String) -> Unit,
        showAddCommentsOptionsSheet: MutableState<Boolean>,
        it: String,
    ) {
        scope.launch {
            // hide() suspends until the hide animation ends, so the flag update and the callback
            // run only after the sheet has closed.
            addCommentsOptionsSheetState.hide()
            setShowAddCommentsOptionsSheet(showAddCommentsOptionsSheet, false)
            // The picked string is passed on last, once the sheet is already dismissed.
            onActionSelected(it)
        }
    }
}
