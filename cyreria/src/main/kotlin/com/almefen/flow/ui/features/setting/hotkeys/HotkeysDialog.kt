/*
 * Renders the shortcut settings from a HotkeysState and reports each user action as a
 * HotkeysEvent, so recording, validation and saving all happen in the state holder. Each row shows
 * either its stored key names or, while that row's type is being recorded, the keys captured so
 * far. During recording the row's edit button is replaced by Cancel. A LanguageState extension
 * here turns the dictation language selection into one line of summary text.
 */
package com.almefen.flow.ui.features.setting.hotkeys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeyType
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysEvent
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysState
import com.almefen.flow.core.presentation.features.setting.language.LanguageState
import com.almefen.flow.ui.features.setting.components.SettingsDialog
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.edit
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/** The two global shortcuts: hold to dictate, and press once to start and again to stop. */
@Composable
fun HotkeysDialog(state: HotkeysState, onEvent: (HotkeysEvent) -> Unit) {
    // Closing by any route sends HideHotkeysDialog and the confirm button sends Save; the dialog
    // keeps no copy of the edited keys.
    SettingsDialog(
        title = "Keyboard shortcuts",
        onDismiss = { onEvent(HotkeysEvent.HideHotkeysDialog) },
        onConfirm = { onEvent(HotkeysEvent.Save) },
    ) {
        // Both rows read the same state, so only the row whose type equals state.recording shows
        // recorded keys; the other row keeps its saved names.
        HotkeyRow("Hold to dictate", HotkeyType.HOLD, state.holdKeyNames, state, onEvent)
        HotkeyRow("Toggle dictation", HotkeyType.TOGGLE, state.toggleKeyNames, state, onEvent)
        // An error string in the state appears in the error colour under the rows; a null error
        // shows nothing.
        state.error?.let { Text(it, color = AppTheme.colorScheme.error) }
        // Reset only sends one event; the default keys reach the rows through the state, not from
        // this button.
        TextButton(onClick = { onEvent(HotkeysEvent.ResetToDefaults) }) { Text("Reset to default") }
    }
}

/**
 * One shortcut row: a label above a line of key caps, followed by an edit icon, or by a Cancel
 * button while this row is recording.
 */
@Composable
private fun HotkeyRow(
    label: String,
    type: HotkeyType,
    keyNames: List<String>,
    state: HotkeysState,
    onEvent: (HotkeysEvent) -> Unit,
) {
    // recording is true only for the row whose type matches the one being captured; when
    // state.recording holds neither type, both rows are idle.
    val recording = state.recording == type
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(label, color = AppTheme.colorScheme.onSurface)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // While recording, the captured keys replace the saved ones, so an empty capture shows
            // the prompt instead of the old shortcut.
            val names = if (recording) state.recordedKeyNames else keyNames
            if (recording && names.isEmpty()) {
                Text("Press the keys\u2026", color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }
            // Each name becomes its own key cap, drawn in the theme's onSurface colour instead of
            // the key cap's default white.
            names.forEach { ShortcutKey(it, color = AppTheme.colorScheme.onSurface) }
            // During recording the edit icon is not drawn, so this row cannot send a second
            // StartRecording until Cancel or the state ends recording.
            if (recording) {
                TextButton(onClick = { onEvent(HotkeysEvent.CancelRecording) }) { Text("Cancel") }
            } else {
                IconButton(onClick = { onEvent(HotkeysEvent.StartRecording(type)) }) {
                    Icon(painterResource(Res.drawable.edit), contentDescription = "Edit shortcut", tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                }
            }
        }
    }
}

/** The summary of the dictation languages on the settings card. */
fun LanguageState.getSelectedLanguagesDescription(): String = when {
    // autoDetect takes precedence over the list: when it is on, the summary is the fixed text even
    // if languages are ticked.
    autoDetect -> "Auto-detect"
    // An empty selection gets its own text. Otherwise the names are joined with a comma and a
    // space in list order, e.g. languages named A and B give "A, B".
    selectedLanguages.isEmpty() -> "No language selected"
    else -> selectedLanguages.joinToString(", ") { it.name }
}
