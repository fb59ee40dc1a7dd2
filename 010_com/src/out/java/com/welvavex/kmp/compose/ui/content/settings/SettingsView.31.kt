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
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.LogLevel

// Content of the log level dialog: one selectable row per log level.
@Composable
private fun LogLevelOptions(
    logLevels: Array<LogLevel>,
    selectedOption: MutableState<Int?>,
) {
    Column {
        // Selection is matched by intCode, not by the level itself, so levels sharing a code would
        // all show as selected.
        logLevels.forEach { logLevel ->
            Row(
                modifier =
                    Modifier.fillMaxWidth().clickable(
                        onClick = { selectedOption.value = logLevel.intCode },
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Sets the same value as the row's click, so tapping either the button or the row
                // picks the level.
                RadioButton(
                    selected = (selectedOption.value == logLevel.intCode),
                    onClick = { selectedOption.value = logLevel.intCode },
                )
                Text(
                    text = logLevel.name,
                    style = ModusTheme.typography.h5,
                )
            }
        }
    }
}

// Closes the theme dialog and reports the selected theme, falling back to the light theme.
private fun onThemeSelected(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    selectedOption: MutableState<Theme?>,
    theme: Theme,
) {
    showDialogState.value = false
    // When nothing was picked, the selection is null and Theme.Light is reported instead, so an
    // event is always sent.
    onSettingsEvent(SettingsEvent.ThemeEvent(selectedOption.value ?: Theme.Light))
}
