/*
 * Lists the available microphones on the shared settings frame as radio rows, inside a scroll area
 * capped at 360 dp. The caller holds the choice: each tap goes to onMicrophoneSelected, and Save
 * calls onConfirm. A private row composable keeps the label, the radio button and the click target
 * together.
 */
package com.almefen.flow.ui.features.setting.microphone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.ui.features.setting.components.SettingsDialog
import com.almefen.flow.ui.foundation.theme.AppTheme

/** Picks the recording device; nothing chosen yet means the system default. */
@Composable
fun MicrophoneSelectionDialog(
    microphones: List<Microphone>,
    selectedMicrophone: Microphone?,
    onMicrophoneSelected: (Microphone) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    SettingsDialog(title = "Select microphone", onDismiss = onDismiss, onConfirm = onConfirm) {
        Column(modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
            // Rows are matched to the selection by id, and a null selection marks no row. A device
            // flagged isDefault gets " (default)" after its name.
            microphones.forEach { mic ->
                MicrophoneRow(if (mic.isDefault) "${mic.name} (default)" else mic.name, selectedMicrophone?.id == mic.id) { onMicrophoneSelected(mic) }
            }
        }
    }
}

@Composable
private fun MicrophoneRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The radio button and the whole row share one onClick, so tapping either reports the same
        // microphone.
        RadioButton(selected = selected, onClick = onClick)
        Text(label, color = AppTheme.colorScheme.onSurface)
    }
}
