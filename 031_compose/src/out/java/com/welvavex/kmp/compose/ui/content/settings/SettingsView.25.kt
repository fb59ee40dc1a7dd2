/*
 * Two settings composables that take a value from the user, report it through onSettingsEvent as a
 * SettingsEvent and hide themselves by clearing a caller-owned MutableState<Boolean>. The antenna
 * height dialog checks decimal input and closes after sending AntennaHeightEvent or on dismiss.
 * The download interval sheet sends SyncDownloadIntervalEvent on selection, then animates the
 * bottom sheet closed before clearing its flag.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
fun SettingsAntennaHeightDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // The validator returns an empty string for valid input and this message otherwise; unparsable
    // text counts as 0.0, so "abc", "0" and "-2" all fail while "1.5" passes.
    val kmpErrorMessage =
        stringResource(SharedRes.strings.settings_gps_antenna_height_too_low, 0)
    ValidatingDialog(
        label = stringResource(SharedRes.strings.settings_gps_antenna_height),
        value = textValue,
        validate = remember(kmpErrorMessage) {
            { value -> if ((value.toDoubleOrNull() ?: 0.0) > 0.0) "" else kmpErrorMessage }
        },
        keyboardType = KeyboardType.Decimal,
        onValueChange = remember(showDialogState, onSettingsEvent) {
            {
                // The event is sent before the flag is cleared, so the new height reaches the
                // handler even though the dialog then leaves composition.
                onSettingsEvent(SettingsEvent.AntennaHeightEvent(it))
                showDialogState.value = false
            }
        },
        onDismiss = remember(showDialogState) { { showDialogState.value = false } },
        modifier = Modifier.kmpTestTag("antennaHeightDialog"),
    )
}

/**
 * Bottom‑sheet that allows the user to change the **Sync Download Interval**.
 *
 * @param selectedInterval The interval that is currently selected.
 * @param onSettingsEvent Callback that receives the interval change events.
 * @param showDownloadIntervalSheet A mutable state that indicates whether the
 *        sheet should be displayed.
 */
@Composable
fun DownloadIntervalSelectionSheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showDownloadIntervalSheet: MutableState<Boolean>,
) {
    // The sheet state and scope are remembered, so dismissSheet and the remembered callbacks act
    // on the same sheet across recompositions.
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()

    // Hides the sheet and clears the visibility flag once the hide animation has finished.
    fun dismissSheet() {
        // invokeOnCompletion runs after the hide coroutine finishes or is cancelled; the flag is
        // cleared only if the sheet is really hidden, so an interrupted hide leaves it shown.
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            if (!sheetState.isVisible) showDownloadIntervalSheet.value = false
        }
    }

    IntervalSelectionSheet(
        selectedInterval = selectedInterval,
        intervals = SettingsOptions.downloadIntervalOptions,
        title = stringResource(SharedRes.strings.settings_sync_download_interval),
        sheetState = sheetState,
        onOptionSelected =
            remember(onSettingsEvent, scope, sheetState, showDownloadIntervalSheet) {
                { interval ->
                    onSettingsEvent(SettingsEvent.SyncDownloadIntervalEvent(interval))
                    dismissSheet()
                }
            },
        onDismiss =
            remember(scope, sheetState, showDownloadIntervalSheet) {
                { dismissSheet() }
            },
        onConfirm =
            remember(onSettingsEvent) {
                {
                    // Confirming sends the first entry of downloadIntervalOptions whatever
                    // selectedInterval is, and leaves the sheet open; first() throws if that list
                    // is empty.
                    onSettingsEvent(
                        SettingsEvent.SyncDownloadIntervalEvent(
                            SettingsOptions.downloadIntervalOptions.first(),
                        ),
                    )
                }
            },
    )
}
