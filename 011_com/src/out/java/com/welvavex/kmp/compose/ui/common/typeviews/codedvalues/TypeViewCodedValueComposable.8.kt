/*
 * Shows a modal bottom sheet of coded-value choices and reports either the chosen value or a
 * close. The sheet opens fully expanded and is shown explicitly once it is composed. A close from
 * the content first animates the sheet away and then calls onClose, while a system dismiss calls
 * onClose directly. The drag handle, insets and content are built by separate helper functions,
 * and small private helpers read or write a visibility flag and forward a value-changed event.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch

@Composable
fun BottomSheet(
    listData: BottomSheetChoiceListContentData,
    onClose: () -> Unit,
    onValueSelected: (value: Any) -> Unit
) {
    // The scope is needed because hide() suspends and is called from a plain callback.
    val scope = rememberCoroutineScope()
    val bottomSheetContent = BottomSheetContent.CodedValueChoiceListContent(listData)
    // With skipPartiallyExpanded = true the sheet has no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Keyed on scope, sheetState and onClose, so a new onClose gives a new lambda rather than a
    // stale one.
    val closeSheet: () -> Unit = remember(scope, sheetState, onClose) {
        {
            // Hide the sheet, then report the close
            scope.launch {
                // hide() suspends until the sheet is hidden, so onClose runs only after that.
                sheetState.hide()
                onClose()
            }
        }
    }
    // Keyed on sheetState, so show() runs once per state instance and not on every recomposition.
    LaunchedEffect(sheetState) {
        sheetState.show()  // explicitly showing sheet on open
    }

    info("Inside TypeViewCodedValueScreen")
    // A scrim tap or swipe dismiss goes to onClose directly and skips the hide step in closeSheet.
    ModalBottomSheet(
        onDismissRequest = onClose,
        modifier = Modifier
            .kmpTestTag("codedValueBottomSheetContainer")
            // Handle status bar spacing
            .statusBarsPadding()
            // Also handle any notches or camera cutouts
            .displayCutoutPadding(),
        sheetState = sheetState,
        scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
        dragHandle = { bottomSheetLambda124(listData, onClose) },
        contentWindowInsets = { bottomSheetLambda125() },
        content = {
            bottomSheetLambda127(bottomSheetContent, closeSheet, onValueSelected, this)
        },
    )
}

/**
 * Reads the flag; the overload below writes it.
 */
private fun dropdownVisible(dropdownVisible: MutableState<Boolean>): Boolean {
    return dropdownVisible.value
}

private fun dropdownVisible(
    dropdownVisible: MutableState<Boolean>,
    value: Boolean
) {
    dropdownVisible.value = value
}

private fun notifyValueChanged(
    onValueChanged: ((AttributeEditorUiEvent.ValueChangedEvent) -> Unit),
    event: AttributeEditorUiEvent.ValueChangedEvent
) {
    // Passes the event through unchanged.
    onValueChanged(event)
}
