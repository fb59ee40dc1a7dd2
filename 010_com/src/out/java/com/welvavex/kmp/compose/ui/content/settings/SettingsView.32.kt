/*
 * Two private composable dialogs appear only while a caller-owned boolean state is true and
 * disappear when it is set back to false. The theme dialog keeps a local pending choice and
 * reports it through onSettingsEvent only when the Update button is pressed. The install
 * confirmation dialog hides itself and marks navigatedToAppStore before redirecting to the store,
 * and it hands cancel and dismiss to the caller.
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.tmm.redirectToTMMStore

@Composable
private fun ThemeDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: Theme,
    themes: Array<Theme>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    if (showDialogState.value) {
        // The remember call sits inside the if, so the pending choice is dropped whenever the
        // dialog closes and starts again from initialValue the next time it opens.
        val selectedOption: MutableState<Theme> = remember { mutableStateOf(initialValue) }

        WelvavexDialog(
            title = {
                Text(
                    text = SharedRes.strings.settings_dev_appearance_header.text(),
                    style = ModusTheme.typography.h5,
                )
            },
            content = {
                Column {
                    // Rows follow the order of the themes array, and tapping a whole row selects
                    // it just as tapping its radio button does.
                    themes.forEach { theme ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { selectedOption.value = theme },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(
                                selected = (selectedOption.value == theme),
                                onClick = {
                                    selectedOption.value = theme
                                },
                            )
                            // The when is used as an expression, so it must cover every Theme
                            // value, and a new theme needs a label branch here.
                            Text(
                                when (theme) {
                                    Theme.Light -> SharedRes.strings.settings_dev_appearance_light.text()
                                    Theme.System -> SharedRes.strings.settings_dev_appearance_system.text()
                                    Theme.Dark -> SharedRes.strings.settings_dev_appearance_dark.text()
                                },
                                style = ModusTheme.typography.h5,
                            )
                        }
                    }
                }
            },
            positiveButton = ModalButton(SharedRes.strings.commons_update, "settings_dev_appearance_select") {
                // The dialog closes first, and then the pending choice is sent; for example,
                // picking Dark and pressing Update emits SelectTheme(Dark), while Cancel and
                // outside dismissal discard the choice.
                showDialogState.value = false
                onSettingsEvent(SettingsEvent.SelectTheme(selectedOption.value))
            },
            negativeButton = ModalButton(SharedRes.strings.commons_cancel, "settings_dev_appearance_cancel") {
                showDialogState.value = false
            },
            hasClose = false,
            onDismiss = {
                showDialogState.value = false
            },
        )
    }
}

@Composable
private fun TMMInstallationConfirmationDialog(
    showDialogState: MutableState<Boolean>,
    navigatedToAppStore: MutableState<Boolean>,
    onDismiss: () -> Unit,
) {
    if (showDialogState.value) {
        WelvavexDialog(
            title = {
                Text(
                    text = SharedRes.strings.tmm_view_title.text(),
                    style = ModusTheme.typography.h5,
                )
            },
            content = {
                Text(
                    text = SharedRes.strings.tmm_install_confirmation.text(),
                    style = ModusTheme.typography.body,
                )
            },
            positiveButton = ModalButton(
                SharedRes.strings.dialog_install_confirm, testTag = "install_confirmation"
            ) {
                // navigatedToAppStore is set to true before redirectToTMMStore is called, so
                // caller-owned state records the redirect.
                showDialogState.value = false
                navigatedToAppStore.value = true
                redirectToTMMStore()
            },
            negativeButton = ModalButton(
                SharedRes.strings.tmm_cancel_install, testTag = "install_cancellation"
            ) {
                // Cancel and dismiss never clear showDialogState here, so the dialog stays visible
                // unless the caller's onDismiss hides it.
                onDismiss()
            },
            onDismiss = {
                onDismiss()
            },
        )
    }
}
