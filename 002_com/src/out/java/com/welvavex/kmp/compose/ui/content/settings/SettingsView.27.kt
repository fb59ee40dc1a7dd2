/*
 * Shows a dialog for picking a log level from a radio-button list, built on GenericDialog. A
 * remembered int-code state tracks the highlighted level. Tapping a row or its button updates that
 * state, and the dialog's option callback passes it to logLevelSelected along with the caller's
 * event callback and the dialog's value. Dismissing only sets the shared show flag to false.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.util.LogLevel
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * The caller owns showDialogState, and a null initialValue starts with no level selected. Because
 * selectedOption is remembered without keys, a later initialValue change does not reset it while
 * the dialog stays composed.
 */
@Composable
fun LogLevelDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: LogLevel?,
    logLevels: Array<LogLevel>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Holds the int code of the currently highlighted log level
    val selectedOption = remember { mutableStateOf(initialValue?.intCode) }

    GenericDialog(
        initialValue = initialValue,
        properties = GenericDialogProperties(
            title = stringResource(SharedRes.strings.settings_dev_log_level),
            positiveButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
        ),
        onOptionSelected = remember(showDialogState, onSettingsEvent) { {
            // The lambda is remembered and rebuilt only when the show state or event callback
            // changes; it keeps using the same remembered selectedOption object.
            logLevelSelected(
                showDialogState = showDialogState,
                onSettingsEvent = onSettingsEvent,
                selectedOption = selectedOption,
                logLevel = it
            )
        } },
        onDismiss = remember(showDialogState) {
            { showDialogState.value = false }
        }
    ) {
        Column {
            // Rows follow the order of logLevels; levels sharing an int code would be highlighted
            // together.
            logLevels.forEach { level ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selectedOption.value = level.intCode },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Row and button write the same code, so tapping anywhere on the row selects
                    // it.
                    RadioButton(
                        selected = selectedOption.value == level.intCode,
                        onClick = { selectedOption.value = level.intCode }
                    )
                    // The label shows level.name directly, not a string resource.
                    Text(text = level.name, style = ModusTheme.typography.h5)
                }
            }
        }
    }
}
