package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.Prefs
import com.welvavex.data.PreplannedMapUpdateMode
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.LogLevel

// Lists the log levels, one radio button per level; clicking a row or its button selects that level.
@Composable
private fun logLevelDialogContent(logLevels: Array<LogLevel>, selectedOption: MutableState<Int?>) {
    Column {
        // Rows appear in the order of the logLevels array.
        logLevels.forEach { logLevel ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { selectedOption.value = logLevel.intCode },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Selection is tracked by intCode rather than by the enum entry, so the stored
                // state is the integer code. The button sets the same value as the row click.
                RadioButton(selected = selectedOption.value == logLevel.intCode, onClick = {
                    selectedOption.value = logLevel.intCode
                })

                // The label is the enum entry's name as declared, not a translated string.
                Text(logLevel.name, style = ModusTheme.typography.h5)
            }
        }
    }
}

// region Preplanned Offline Maps
// Closes the dialog and stores the selected sync mode name (or null when none is selected).
private fun downloadOfflineMapsModeDialogSelect(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    selectedOption: MutableState<PreplannedMapUpdateMode?>,
    it: PreplannedMapUpdateMode
) {
    // The dialog closes whether or not an option is selected.
    showDialogState.value = false
    onSettingsEvent(
        SettingsEvent.SetSettingStringValueEvent(
            Prefs.pk_dev_download_offline_maps_sync_mode,
            selectedOption.value?.name
        )
    )
}
// endregion
