/*
 * Builds the settings sheets and dialog for antenna height, download interval and max upload
 * frequency by handing shared dialog and sheet composables a title, the current value and
 * callbacks. Each callback is wrapped in remember and forwards to a private handler, passing along
 * the caller's onSettingsEvent and a MutableState<Boolean> visibility flag. The caller owns that
 * flag, and every onDismiss path closes the dialog or sheet by setting it to false. The
 * default-selection callbacks take the first entry of the matching SettingsOptions list and emit
 * the matching sync event.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// This file holds part of the settings view: the antenna height dialog and the
// download interval and max upload frequency selection sheets.
// Used here, declared in other parts:
// private fun validateAntennaHeight(errorMessage: String, value: String): String
// private fun onAntennaHeightChanged(showDialogState: MutableState<Boolean>, onSettingsEvent: (SettingsEvent) -> Unit, newValue: String)
// private fun onDownloadIntervalSelected(onSettingsEvent: (SettingsEvent) -> Unit, showDownloadIntervalSheet: MutableState<Boolean>, interval: IntervalOption)
// private fun onMaxUploadFrequencySelected(onSettingsEvent: (SettingsEvent) -> Unit, showMaxUploadFrequencySheet: MutableState<Boolean>, interval: IntervalOption)
// IntervalSelectionSheet
// ValidatingDialog

@Composable
fun SettingsAntennaHeightDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // The too-low message is formatted with the argument 0. The validator lambda below is keyed on
    // this resolved text, so it is rebuilt only when the localized string changes.
    val errorMessage = stringResource(SharedRes.strings.settings_gps_antenna_height_too_low, 0)
    // Each callback is remembered on exactly the values it captures. It keeps its identity across
    // recompositions, but gets replaced if the caller passes a different state object or event
    // handler, so a stale capture is never invoked.
    ValidatingDialog(
        modifier =
            Modifier.kmpTestTag(
                "antennaHeightDialog",
            ),
        title = stringResource(SharedRes.strings.settings_gps_antenna_height),
        value = textValue,
        keyboardType = KeyboardType.Decimal,
        validate =
            remember(errorMessage) {
                { value: String -> validateAntennaHeight(errorMessage, value) }
            },
        onValueChange =
            remember(showDialogState, onSettingsEvent) {
                { newValue: String -> onAntennaHeightChanged(showDialogState, onSettingsEvent, newValue) }
            },
        onDismiss =
            remember(showDialogState) {
                { showDialogState.value = false }
            },
    )
}

/**
 * Shows the download interval choices with selectedInterval passed through unchanged; a null value
 * is handed on as-is to IntervalSelectionSheet.
 */
@Composable
fun DownloadIntervalSelectionSheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showDownloadIntervalSheet: MutableState<Boolean>,
) {
    IntervalSelectionSheet(
        selectedInterval = selectedInterval,
        options = SettingsOptions.downloadIntervalOptions,
        title = stringResource(SharedRes.strings.settings_sync_download_interval),
        onOptionSelected =
            remember(onSettingsEvent, showDownloadIntervalSheet) {
                { interval ->
                    onDownloadIntervalSelected(
                        onSettingsEvent = onSettingsEvent,
                        showDownloadIntervalSheet = showDownloadIntervalSheet,
                        interval = interval,
                    )
                }
            },
        onDismiss =
            remember(showDownloadIntervalSheet) {
                { showDownloadIntervalSheet.value = false }
            },
        onSelectDefault =
            remember(onSettingsEvent) {
                {
                    // The first option counts as the default. first() throws
                    // NoSuchElementException if downloadIntervalOptions is empty.
                    val downloadInterval = SettingsOptions.downloadIntervalOptions.first()
                    // This path emits the event but does not touch showDownloadIntervalSheet.
                    onSettingsEvent(SettingsEvent.SyncDownloadIntervalEvent(downloadInterval))
                }
            },
    )
}

/**
 * Mirrors DownloadIntervalSelectionSheet, using the max upload frequency options, title and
 * handler.
 */
@Composable
fun MaxUploadFrequencySheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showMaxUploadFrequencySheet: MutableState<Boolean>,
) {
    // Only the options list, the title, the selection handler and the emitted event type differ
    // from the download interval sheet.
    IntervalSelectionSheet(
        selectedInterval = selectedInterval,
        options = SettingsOptions.maxUploadFrequencyOptions,
        title = stringResource(SharedRes.strings.settings_sync_max_upload_frequency),
        onOptionSelected =
            remember(onSettingsEvent, showMaxUploadFrequencySheet) {
                { interval ->
                    onMaxUploadFrequencySelected(
                        onSettingsEvent = onSettingsEvent,
                        showMaxUploadFrequencySheet = showMaxUploadFrequencySheet,
                        interval = interval,
                    )
                }
            },
        onDismiss =
            remember(showMaxUploadFrequencySheet) {
                { showMaxUploadFrequencySheet.value = false }
            },
        onSelectDefault =
            remember(onSettingsEvent) {
                {
                    // As with the download interval, the first listed option is the default, and
                    // an empty maxUploadFrequencyOptions list would make first() throw.
                    val maxUploadFrequencyEvent = SettingsOptions.maxUploadFrequencyOptions.first()
                    // The sheet's visibility flag is left unchanged here; only the event is sent.
                    onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(maxUploadFrequencyEvent))
                }
            },
    )
}
