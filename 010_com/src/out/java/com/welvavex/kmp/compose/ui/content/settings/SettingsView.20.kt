package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * Sends the height as entered text, not as a number, then hides the dialog. Dismissing hides it
 * without sending an event.
 */
@Composable
fun SettingsAntennaHeightDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Resolved here because stringResource is composable and cannot be called inside the
    // validation lambda; the 0 fills the message's format argument.
    val errorMsg = stringResource(SharedRes.strings.settings_gps_antenna_height_too_low, 0)
    ValidatingDialog(
        modifier = Modifier.kmpTestTag("antennaHeightDialog"),
        title = stringResource(SharedRes.strings.settings_gps_antenna_height),
        textValue = textValue,
        /** Now validate the text - zero is now not allowed - must be +ve or -ve */
        validation = { text ->
            val valid = when {
                // Blank, ".", non-numeric text and zero all fail; negatives pass. "-0" also fails,
                // because -0f == 0f under float equality.
                text.isBlank() || text == "." -> false
                else -> text.toFloatOrNull()?.let { it != 0f } ?: false  // Now zero not allowed (or other non-numeric)
            }
            if (!valid) errorMsg else null
        },
        keyboardType = KeyboardType.Decimal,
        onValueChange = { newHeight ->
            onSettingsEvent(SettingsEvent.AntennaHeightEvent(newHeight))
            showDialogState.value = false
        },
        onDismiss = { showDialogState.value = false },
    )
}

@Composable
fun DownloadIntervalSelectionSheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showDownloadIntervalSheet: MutableState<Boolean>,
) {
    // Choosing an option sends it and hides the sheet. Done always sends the first listed option
    // and leaves visibility unchanged.
    IntervalSelectionSheet(
        selectedOption = selectedInterval,
        options = SettingsOptions.downloadIntervalOptions,
        title = stringResource(SharedRes.strings.settings_sync_download_interval),
        onOptionSelected = { interval ->
            onSettingsEvent(SettingsEvent.SyncDownloadIntervalEvent(interval))
            showDownloadIntervalSheet.value = false
        },
        onDismiss = { showDownloadIntervalSheet.value = false },
        onDone = { onSettingsEvent(SettingsEvent.SyncDownloadIntervalEvent(SettingsOptions.downloadIntervalOptions.first())) },
    )
}

@Composable
fun MaxUploadFrequencySheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showMaxUploadFrequencySheet: MutableState<Boolean>,
) {
    // Same behaviour as the download sheet, using the upload-frequency options.
    IntervalSelectionSheet(
        selectedOption = selectedInterval,
        options = SettingsOptions.maxUploadFrequencyOptions,
        title = stringResource(SharedRes.strings.settings_sync_max_upload_frequency),
        onOptionSelected = { interval ->
            onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(interval))
            showMaxUploadFrequencySheet.value = false
        },
        onDismiss = { showMaxUploadFrequencySheet.value = false },
        onDone = { onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(SettingsOptions.maxUploadFrequencyOptions.first())) },
    )
}
