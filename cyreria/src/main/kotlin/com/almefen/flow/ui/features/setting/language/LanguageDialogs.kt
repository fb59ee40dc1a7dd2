/*
 * Builds two language dialogs on the shared settings frame. Both list the given Language entries
 * in a scroll area capped at 360 dp. The multi-select dialog keeps no state of its own: it reads
 * the ticked codes and the auto-detect flag from its caller, reports each tap through toggle
 * callbacks and commits only through onConfirm. The single-pick dialog has no confirm button, so a
 * tap reports the choice at once and closing is left to the caller.
 */
package com.almefen.flow.ui.features.setting.language

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almefen.flow.core.domain.language.model.Language
import com.almefen.flow.ui.features.setting.components.SettingsDialog
import com.almefen.flow.ui.foundation.components.custom.GradientSwitch
import com.almefen.flow.ui.foundation.theme.AppTheme

/** Dictation languages: several may be ticked; auto-detect lets the engine choose among them. */
@Composable
fun LanguageSelectionDialog(
    availableLanguages: List<Language>,
    selectedLanguageCodes: Set<String>,
    autoDetectEnabled: Boolean,
    onLanguageToggle: (Language) -> Unit,
    onAutoDetectToggle: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Ticks and the switch change only through the callbacks, and confirm and dismiss are separate
    // callbacks, so the caller decides whether toggled values are kept or dropped.
    SettingsDialog(title = "Input Dictation language(s)", onDismiss = onDismiss, onConfirm = onConfirm) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Detect language automatically", modifier = Modifier.weight(1f), color = AppTheme.colorScheme.onSurface)
            // The switch passes its new checked value straight to onAutoDetectToggle; the language
            // list below stays usable either way.
            GradientSwitch(checked = autoDetectEnabled, onCheckedChange = onAutoDetectToggle)
        }
        HorizontalDivider()
        // heightIn(max = 360.dp) plus verticalScroll keeps a long list inside the dialog rather
        // than pushing the buttons off screen.
        Column(modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
            // Membership is tested by code, which is why the selection arrives as a Set of codes
            // rather than Language objects.
            availableLanguages.forEach { language ->
                val checked = language.code in selectedLanguageCodes
                // The whole row is clickable and the checkbox calls the same toggle, so tapping
                // either the label or the box sends onLanguageToggle for this language.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onLanguageToggle(language) }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = checked, onCheckedChange = { onLanguageToggle(language) })
                    // The label is the flag and the name joined by one space.
                    Text("${language.flag} ${language.name}", color = AppTheme.colorScheme.onSurface)
                }
            }
        }
    }
}

/** One language, chosen with a tap; used for the translation target. */
@Composable
fun LanguagePickerDialog(
    availableLanguages: List<Language>,
    selectedLanguage: Language?,
    onLanguageSelected: (Language) -> Unit,
    onDismiss: () -> Unit,
) {
    // onConfirm = null removes Cancel and Save, leaving the close mark, a dismiss request or the
    // caller's own reaction to a selection as the only ways to close.
    SettingsDialog(title = "Target Language", onDismiss = onDismiss, onConfirm = null) {
        Column(modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
            availableLanguages.forEach { language ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onLanguageSelected(language) }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Selection is compared by code, so a different instance with the same code
                    // still shows as selected; a null selectedLanguage leaves every radio button
                    // off.
                    RadioButton(selected = language.code == selectedLanguage?.code, onClick = { onLanguageSelected(language) })
                    Text("${language.flag} ${language.name}", color = AppTheme.colorScheme.onSurface)
                }
            }
        }
    }
}
