package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun RegularSyncIntervalSheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showRegularSyncIntervalSheet: MutableState<Boolean>,
) {
    IntervalSelectionSheet(
        currentSelection = selectedInterval,
        intervals = SettingsOptions.syncOnOpenOptions,
        title = stringResource(SharedRes.strings.settings_sync_regular_sync_interval),
        onSelect = remember(showRegularSyncIntervalSheet, onSettingsEvent) {
            { selected ->
                onSettingsEvent(SettingsEvent.SyncRegularIntervalEvent(selected))
                // The sheet is hidden only after the selection event has been sent.
                showRegularSyncIntervalSheet.value = false
            }
        },
        onDismiss = remember(showRegularSyncIntervalSheet) {
            { showRegularSyncIntervalSheet.value = false }
        },
        onReset = remember(onSettingsEvent) {
            {
                // Reset sends the first sync option as the new interval and leaves the sheet open.
                // Only onSelect and onDismiss close it.
                onSettingsEvent(
                    SettingsEvent.SyncRegularIntervalEvent(
                        SettingsOptions.syncOnOpenOptions.first(),
                    ),
                )
            }
        },
    )
}

@Composable
fun IntervalSelectionSheet(
    currentSelection: String?,
    intervals: List<IntervalOption>,
    title: String,
    onSelect: (IntervalOption) -> Unit,
    onDismiss: () -> Unit,
    onReset: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape =
            RoundedCornerShape(
                topStart = 16.dp,
                topEnd = 16.dp,
            ),
    ) {
        // The close control and a sheet dismiss request both go through onDismiss.
        SheetContentLayout(title = title, onReset = onReset, onClose = onDismiss) {
            // Rows are matched on option.key, so a null currentSelection marks no row. Every row,
            // including the last, is followed by a divider.
            intervals.forEach { option ->
                SelectableRow(
                    text = option.display,
                    isSelected = currentSelection == option.key,
                    onClick = { onSelect(option) },
                )
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = SettingsRowStartPadding),
                    thickness = SettingsDividerThickness,
                )
            }
        }
    }
}

// Returns the error message for a non-numeric or too small value, or an empty string when valid.
fun validateDouble(
    value: String,
    minValue: Double,
    tooSmallMessage: String,
): String {
    val number = value.toDoubleOrNull()
    // A non-numeric value gets the same message as a too-small one, and an empty string passes.
    // The !! cannot throw because a null number is caught by the branch above. With minValue 1.0,
    // "0.5" and "abc" return tooSmallMessage, while "" and "2" return "".
    return when {
        (value.isNotEmpty() && number == null) -> tooSmallMessage
        (value.isNotEmpty() && number!! < minValue) -> tooSmallMessage
        else -> ""
    }
}

@Composable
fun ValidatingDialog(
    title: String,
    textValue: String,
    onValidate: (String) -> String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onConfirm: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val viewState = TextFieldState().apply { updateTextFieldState(textValue) }
    val isEnabled = mutableStateOf(true)
    val properties =
        GenericDialogProperties(
            title = title,
            okButtonText = stringResource(SharedRes.strings.settings_dialog_ok),
        )

    GenericDialog(
        modifier = modifier,
        initialText = textValue,
        properties = properties,
        onConfirm =
            remember(onClose, onConfirm, viewState, isEnabled) {
                {
                    // The OK button's enabled state is switched off before onConfirm and onClose
                    // run.
                    isEnabled.value = false
                    // This confirms the text currently in the field, not the textValue the dialog
                    // opened with.
                    onConfirm(viewState.text.toString())
                    onClose()
                }
            },
        onClose = remember(onClose) { { onClose() } },
        isOkButtonEnabled = isEnabled,
        alertContent = {
            SettingsTextField(
                textState = viewState,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(SettingsTextFieldPadding),
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = keyboardType,
                    ),
                isError = onValidate(viewState.text.toString()) != "",
            )
        },
    )
}
