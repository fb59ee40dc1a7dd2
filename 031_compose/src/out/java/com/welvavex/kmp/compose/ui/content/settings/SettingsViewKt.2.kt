/*
 * Shows three settings dialogs built on GenericDialog. The two picker dialogs keep the user's
 * radio choice in local Compose state and show one radio row per option. On confirm they send a
 * SettingsEvent carrying that choice, then close. Closing always means writing false into the
 * caller's showDialogState, so the caller should show a dialog only while that state is true. The
 * app store confirmation dialog has no body and only updates the caller's flags and callback.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.welvavex.data.PreplannedMapUpdateMode
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DownloadOfflineMapsModeDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: PreplannedMapUpdateMode?,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Remembered without a key, so a later initialValue does not reset the choice while the dialog
    // stays in composition. The choice starts as null when initialValue is null.
    var selectedOption by remember { mutableStateOf(initialValue) }
    val downloadOfflineMapsModeDialogProperties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.settings_dev_download_offline_map_sync_mode),
        negativeText = stringResource(SharedRes.strings.settings_dialog_ok)
    )

    GenericDialog(
        initialValue = initialValue,
        properties = downloadOfflineMapsModeDialogProperties,
        onSelect = remember(showDialogState, onSettingsEvent) {
            { _: PreplannedMapUpdateMode? ->
                // The choice made in the dialog content is the one reported
                selectedOption?.let { mode -> onSettingsEvent(SettingsEvent.SelectedDownloadOfflineMapsMode(mode)) }
                // The dialog closes even if nothing was picked; with a null selection no event is
                // sent.
                showDialogState.value = false
            }
        },
        onDismiss = remember(showDialogState) {
            {
                // Dismissing only closes the dialog and sends no event, so any radio choice made
                // since opening is dropped.
                showDialogState.value = false
            }
        }
    ) {
        Column {
            // Builds one row per enum constant, in declaration order, each labelled with the
            // constant's name.
            PreplannedMapUpdateMode.values().forEach { mode ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Tapping a button only changes local state; nothing is reported until
                    // onSelect runs.
                    RadioButton(selected = selectedOption == mode, onClick = { selectedOption = mode })
                    Text(text = mode.name)
                }
            }
        }
    }
}

@Composable
fun ThemeDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: Theme?,
    themes: Array<Theme>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // As in the map mode dialog, this selection is kept across recompositions and ignores later
    // changes to initialValue.
    var selectedOption by remember { mutableStateOf(initialValue) }
    val themeDialogProperties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.settings_dev_appearance_theme),
        negativeText = stringResource(SharedRes.strings.settings_dialog_ok)
    )

    GenericDialog(
        initialValue = initialValue,
        properties = themeDialogProperties,
        onSelect = remember(showDialogState, onSettingsEvent) {
            { _: Theme? ->
                // The choice made in the dialog content is the one reported
                selectedOption?.let { theme -> onSettingsEvent(SettingsEvent.SelectedTheme(theme)) }
                // The dialog closes whether or not a theme was chosen, and the event is sent only
                // for a non-null choice.
                showDialogState.value = false
            }
        },
        onDismiss = remember(showDialogState) {
            { showDialogState.value = false }
        }
    ) {
        Column {
            // Options come from the caller's array, so a row counts as selected when it equals
            // selectedOption; its label is the theme's toString.
            themes.forEach { theme ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = selectedOption == theme, onClick = { selectedOption = theme })
                    Text(text = theme.toString())
                }
            }
        }
    }
}

/**
 * Confirmation dialog to ask the user if he wants to navigate to the app store
 */
@Composable
fun TMMInstallationConfirmationDialog(showDialogState: MutableState<Boolean>, navigatedToAppStore: MutableState<Boolean>, onDismiss: () -> Unit) {
    val properties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.tmm_installation_title),
        message = stringResource(SharedRes.strings.tmm_installation_message),
        negativeText = stringResource(SharedRes.strings.open_app_store),
        positiveText = stringResource(SharedRes.strings.cancel),
        negativeButtonStyle = ButtonStyle.PRIMARY,
        positiveButtonStyle = ButtonStyle.OUTLINE_TERTIARY,
        titleTextStyle = ModusTheme.typography.h3,
        messageTextStyle = ModusTheme.typography.body1,
        outsideTouchDismiss = true
    )

    GenericDialog(
        initialValue = "",
        properties = properties,
        onSelect = remember(showDialogState, navigatedToAppStore) {
            {
                if (it == ""){
                    navigatedToAppStore.value = true
                }
                // The dialog is hidden for every value passed to onSelect, whether or not
                // navigatedToAppStore was set.
                showDialogState.value = false
            }
        },
        onDismiss = remember(showDialogState, onDismiss) {
            {
                // The dialog is hidden before the caller's onDismiss runs, so that callback
                // already sees showDialogState as false.
                showDialogState.value = false
                onDismiss()
            }
        },
        content = {
            // Empty content
        }
    )
}
