/*
 * Builds the pieces of three modal bottom sheets on an item screen: comment options, actions and
 * weather. Each sheet is driven by a caller-owned SheetState and a MutableState<Boolean> flag that
 * says whether it is shown. A pick in a content list launches a coroutine that hides the sheet,
 * reports the chosen string and then clears the flag. Close paths hide the sheet and clear the
 * flag without reporting a choice. All three insets functions read the same
 * modalBottomSheetWindowInsetsHack value.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * Holds the bottom sheets for adding comments, for actions and for weather,
 * with their window insets.
 */
object DomainItemScreen {
    // AddCommentsOptions BottomSheet
    @Composable
    private fun addCommentsSheetInsets(): WindowInsets =
        modalBottomSheetWindowInsetsHack.current

    @Composable
    private fun ColumnScope.addCommentsOptionsContent(
        actions: List<String>,
        scope: CoroutineScope,
        addCommentsOptionsSheetState: SheetState,
        showAddCommentsOptionsSheet: MutableState<Boolean>,
        onActionSelected: (String) -> Unit
    ) {
        // SheetState.hide() suspends, so each pick is handled in a coroutine launched from the
        // caller's scope.
        ActionsSheetContent(actions) { selected ->
            scope.launch {
                handleAddCommentsOption(addCommentsOptionsSheetState, onActionSelected, selected, showAddCommentsOptionsSheet)
            }
        }
    }

    private suspend fun handleAddCommentsOption(
        addCommentsOptionsSheetState: SheetState,
        onActionSelected: (String) -> Unit,
        selected: String,
        showAddCommentsOptionsSheet: MutableState<Boolean>
    ) {
        // The hide is awaited first, so the sheet closes before the choice is reported. For
        // example, picking "Edit" waits for the hide, then calls onActionSelected("Edit"), then
        // sets the flag to false.
        addCommentsOptionsSheetState.hide()
        onActionSelected(selected)
        showAddCommentsOptionsSheet.value = false
    }

    @Composable
    private fun addCommentsSheetDragHandle(
        scope: CoroutineScope,
        actionsSheetState: SheetState,
        showAddCommentsOptionsSheet: MutableState<Boolean>
    ) {
        // The title comes from the shared more_actions string, and the close button reports no
        // selection.
        DragHandleWithTitleAndClose(
            title = text(SharedRes.strings.more_actions),
            showCloseButton = true,
            onClose = {
                hideAddCommentsSheet(scope, actionsSheetState, showAddCommentsOptionsSheet)
            }
        )
    }

    /**
     * This function neither suspends nor needs composition, so the onClose lambda can call it. The
     * flag is cleared only after hide returns.
     */
    private fun hideAddCommentsSheet(
        scope: CoroutineScope,
        actionsSheetState: SheetState,
        showAddCommentsOptionsSheet: MutableState<Boolean>
    ) {
        scope.launch {
            actionsSheetState.hide()
            showAddCommentsOptionsSheet.value = false
        }
    }

    // Actions BottomSheet
    @Composable
    private fun actionsSheetInsets(): WindowInsets =
        modalBottomSheetWindowInsetsHack.current

    @Composable
    private fun ColumnScope.actionsSheetContent(
        actions: List<String>,
        scope: CoroutineScope,
        actionsSheetState: SheetState,
        showActionsSheet: MutableState<Boolean>,
        onActionSelected: (String) -> Unit
    ) {
        ActionsSheetContent(actions) { selected ->
            scope.launch {
                handleActionOption(actionsSheetState, onActionSelected, selected, showActionsSheet)
            }
        }
    }

    private suspend fun handleActionOption(
        actionsSheetState: SheetState,
        onActionSelected: (String) -> Unit,
        selected: String,
        showActionsSheet: MutableState<Boolean>
    ) {
        // This follows the same order as handleAddCommentsOption: wait for the hide, report the
        // choice, then clear the flag.
        actionsSheetState.hide()
        onActionSelected(selected)
        showActionsSheet.value = false
    }

    // Weather
    @Composable
    private fun weatherSheetInsets(): WindowInsets =
        modalBottomSheetWindowInsetsHack.current

    /**
     * Dismissing the weather sheet reports nothing, and its flag turns false only once the hide
     * completes.
     */
    private fun dismissWeatherSheet(
        scope: CoroutineScope,
        weatherSheetState: SheetState,
        showWeatherSheet: MutableState<Boolean>
    ) {
        scope.launch {
            weatherSheetState.hide()
            showWeatherSheet.value = false
        }
    }
}
