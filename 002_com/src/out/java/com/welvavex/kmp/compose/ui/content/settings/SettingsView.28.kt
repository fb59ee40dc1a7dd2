/*
 * Shows a dialog for picking the app theme from a given list. The dialog keeps its own remembered
 * choice, seeded from initialValue. Tapping a row or its radio button updates that choice, and
 * GenericDialog hosts the list. On OK the dialog is hidden through showDialogState before
 * OnThemeSelected is sent. Dismissing only hides it and sends nothing.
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

// Dialog listing the given themes as radio buttons; the confirmed choice is passed on through onSettingsEvent.
@Composable
fun ThemeDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: Theme?,
    themes: Array<Theme>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Remembered without a key, so a later change to initialValue does not reset the choice while
    // the dialog stays composed; a null initialValue leaves every button unselected until a tap.
    val selectedOption = remember { mutableStateOf(initialValue) }
    // The remembered choice is null only if initialValue was null and nothing was tapped; only
    // then is the value GenericDialog passes to onOkClicked used.
    GenericDialog<Theme>(
        initialValue = initialValue,
        properties = GenericDialogProperties(
            title = stringResource(SharedRes.strings.settings_dev_appearance_theme),
            okButtonText = stringResource(SharedRes.strings.settings_dialog_ok),
        ),
        onOkClicked = { selected ->
            val chosen = selectedOption.value ?: selected
            showDialogState.value = false
            onSettingsEvent(OnThemeSelected(chosen))
        },
        onDismissClicked = {
            showDialogState.value = false
        },
    ) {
        Column {
            // Rows follow array order. Selection is checked by equality, so duplicate entries
            // would show as selected together.
            themes.forEach { item ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // The whole row is clickable, so tapping the label also selects.
                        selectedOption.value = item
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(
                        selected = (selectedOption.value == item),
                        onClick = { selectedOption.value = item },
                    )
                    Text(
                        text = when (item) {
                            // This when has no else branch, so it compiles only while these three
                            // cases cover every Theme.
                            Theme.System -> SharedRes.strings.settings_dev_appearance_system.text()
                            Theme.Light -> SharedRes.strings.settings_dev_appearance_light.text()
                            Theme.Dark -> SharedRes.strings.settings_dev_appearance_dark.text()
                        },
                        style = ModusTheme.typography.h5,
                    )
                }
            }
        }
    }
}
