/*
 * Builds settings UI pieces: a bottom sheet for choosing an interval option, a text-entry dialog
 * checked by a caller-supplied validator, and a numeric check that returns an error message or an
 * empty string. The sheet forwards selection, dismiss and reset callbacks and passes its landscape
 * flag on to the content builder. The dialog keeps one remembered text state and one enabled flag,
 * which both GenericDialog's confirm path and the dialog content use.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.utils.DragHandleButtonConfig
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun IntervalSelectionSheet(
    currentSelection: String?,
    intervals: List<IntervalOption>,
    title: String,
    sheetState: SheetState,
    onSelect: (IntervalOption) -> Unit,
    onDismiss: () -> Unit,
    onReset: () -> Unit
) {
    // The drag-handle button shows the reset label and calls onReset; the sheet's content lambda
    // gets isLandscape from ResponsiveBottomSheetDialog.
    ResponsiveBottomSheetDialog(
        true,
        sheetState = sheetState,
        title = title,
        switchConfig = DragHandleButtonConfig(text(SharedRes.strings.reset), null) { onReset() },
        onDismissRequest = { onDismiss() }
    ) { isLandscape ->
        intervalSelectionSheetContent(
            intervals = intervals,
            onSelect = onSelect,
            onDismiss = onDismiss,
            currentSelection = currentSelection,
            isLandscape = isLandscape
        )
    }
}

/**
 * An empty string means valid; otherwise the message is returned. For minValue 3.0, "2.5" and
 * "abc" both give tooSmallMessage, and "3" gives "".
 */
fun validateDouble(value: String, minValue: Double, tooSmallMessage: String): String {
    val parsedValue = value.toDoubleOrNull()
    return when {
        // Emptiness is checked first, so a cleared field shows no error instead of the
        // parse-failure message.
        value.isEmpty() -> ""
        parsedValue == null -> tooSmallMessage
        parsedValue < minValue -> tooSmallMessage
        else -> ""
    }
}

@Composable
fun ValidatingDialog(
    title: String,
    textValue: String,
    onValidate: (String) -> String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onConfirm: (newValue: String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Without remember keys, this is seeded from textValue only on first composition, so later
    // textValue changes do not reset the typed text.
    val viewState = remember { TextFieldState().apply { updateTextFieldState(textValue) } }

    // One flag is shared by GenericDialog, the confirm handler and the content.
    val isEnabled = remember { mutableStateOf(true) }

    val properties =
        GenericDialogProperties(
            title = title,
            positiveButton = stringResource(SharedRes.strings.settings_dialog_ok)
        )

    GenericDialog(
        modifier = modifier,
        textDialogField = textValue,
        properties = properties,
        onValidate = {
            validatingDialogValidate(
                isEnabled = isEnabled,
                onClose = onClose,
                onConfirm = onConfirm,
                viewState = viewState,
                value = it
            )
        },
        onDismiss = { onClose() },
        isEnabled = isEnabled
    ) {
        validatingDialogContent(
            viewState = viewState,
            isEnabled = isEnabled,
            onClose = onClose,
            onConfirm = onConfirm,
            onValidate = onValidate,
            keyboardType = keyboardType
        )
    }
}
