package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.PreplannedMapUpdateMode
import com.welvavex.kmp.compose.theme.ModusTheme

// Content of the offline maps mode dialog: one selectable row with a radio button per update mode.
@Composable
private fun downloadOfflineMapsModeDialogContent(selectedOption: MutableState<PreplannedMapUpdateMode?>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // One row per enum entry, in declaration order. While the selection is still null, no
        // radio button is checked.
        PreplannedMapUpdateMode.entries.forEach {
            // The whole row is clickable, so tapping the label selects the mode just as the radio
            // button does.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { selectedOption.value = it },
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = selectedOption.value == it,
                    onClick = { selectedOption.value = it }
                )
                Text(text = it.description, style = ModusTheme.typography.h5)
            }
        }
    }
}

// Closes the theme dialog and reports the selected theme, falling back to Light when none is selected.
private fun onThemeSelected(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    selectedOption: MutableState<Theme?>,
    theme: Theme
) {
    showDialogState.value = false
    // A null selection reports Light instead of leaving the theme unset.
    onSettingsEvent(SettingsEvent.ThemeEvent(selectedOption.value ?: Theme.Light))
}
