/*
 * Draws the header of the more-actions sheet: a drag handle with the localized title and a close
 * icon. Clicking close passes this object's scope, sheet state and visibility flag to hideSheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
internal class ActionsSheetHeader(
    private val scope: CoroutineScope,
    private val actionsSheetState: SheetState,
    private val showAddCommentsOptionsSheet: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
            // The close lambda is remembered and keyed on all three constructor values.
            // Recomposition reuses the same lambda until one of them changes.
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.more_actions), iconRequired = true, onCloseClick = remember(scope, actionsSheetState, showAddCommentsOptionsSheet) {
                    {
                        hideSheet(scope, actionsSheetState, showAddCommentsOptionsSheet)
                    }
                })
            }
}
