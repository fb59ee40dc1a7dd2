/*
 * Shows the network settings as two text rows and one clear button, and opens an edit dialog for
 * whichever text row was tapped. Two saveable flags decide which dialog is shown. Each dialog
 * seeds its own local text state from the current uiState value and reports results only through
 * onSettingsEvent. The screen never writes settings itself: confirming sends the matching event
 * with the typed text, dismissing only lowers the flag, and the clear button sends both events
 * with null.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Network settings screen: the SSL trust store settings and their edit dialogs.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NetworkSettingsView(uiState: State<SettingsUiState>, windowSize: WindowWidthSizeClass, onSettingsEvent: (SettingsEvent) -> Unit) {
    // Kept with rememberSaveable so an open dialog stays open across configuration changes or
    // process recreation. The first row's click sets it, and confirm, done or dismiss clears it.
    val showSslTrustStoreDialog = rememberSaveable {
        mutableStateOf(false)
    }
    // Works like the flag above, but for the trust store type row.
    val showSslTrustStoreTypeDialog = rememberSaveable {
        mutableStateOf(false)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // A null setting value is shown as the not-set text, so a missing value never renders as a
        // blank row. An empty string is not null, so it is shown as it is.
        SettingsSubView(
            uiState = uiState,
            modifier = null,
            title = stringResource(SharedRes.strings.settings_sync_title),
            items = listOf(
                SettingsTextSubItem(
                    id = 1,
                    title = stringResource(SharedRes.strings.settings_network_ssl_trust_store),
                    text = uiState.value.networkSettings.sslTrustStore
                        ?: stringResource(SharedRes.strings.settings_dev_not_set),
                    onClick = { showSslTrustStoreDialog.value = true },
                ),
                SettingsTextSubItem(
                    id = 2,
                    title = stringResource(SharedRes.strings.settings_network_ssl_trust_store_type),
                    text = uiState.value.networkSettings.sslTrustStoreType
                        ?: stringResource(SharedRes.strings.settings_dev_not_set),
                    onClick = { showSslTrustStoreTypeDialog.value = true },
                ),
                SettingsButtonSubItem(
                    id = 3,
                    title = stringResource(SharedRes.strings.settings_network_ssl_clear_settings_title),
                    onClick = {
                        onSettingsEvent(SettingsEvent.SslTrustStoreEvent(null))
                        onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(null))
                    },
                    buttonText = stringResource(SharedRes.strings.settings_network_ssl_clear_button),
                ),
            ),
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize,
        )
        // The else-if lets only one dialog be composed at a time. If both flags were true, the
        // trust store dialog is shown and the type dialog waits until it closes.
        if (showSslTrustStoreDialog.value) {
            // Plain remember inside the branch creates the state each time the dialog enters
            // composition, so reopening re-reads the current stored value; for example, null
            // becomes an empty field. Unlike the flags it is not saveable, so after recreation the
            // field is reseeded from uiState and unconfirmed edits are lost.
            val viewState = remember {
                TextFieldState().also {
                    it.updateTextFieldState(uiState.value.networkSettings.sslTrustStore ?: "")
                }
            }
            // Confirm sends the field text as the new value and then closes the dialog. Dismiss
            // closes without sending, leaving the stored setting unchanged. The text is sent as
            // typed, so an emptied field is not turned back into null; only the clear button sends
            // null.
            GenericDialog(
                textFieldState = viewState.textFieldState,
                properties = GenericDialogProperties(
                    description = stringResource(SharedRes.strings.settings_dev_password),
                    confirmButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
                ),
                onDialogEvent = {
                    onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value))
                    showSslTrustStoreDialog.value = false
                },
                onDismissDialog = {
                    showSslTrustStoreDialog.value = false
                }
            ) {
                // onDone repeats the steps of onDialogEvent, so finishing from inside the dialog
                // content saves and closes the same way as the confirm button.
                NetworkSettingsDialog(
                    settingsEntry = viewState.textFieldState,
                    isPasswordVisible = viewState.isPasswordVisible,
                    updateIsPasswordVisible = viewState::updateIsPasswordVisible,
                    onDone = {
                        onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value))
                        showSslTrustStoreDialog.value = false
                    }
                )
            }
        } else if (showSslTrustStoreTypeDialog.value) {
            // Seeded from the trust store type instead, with the same remember scope and reseeding
            // rules as the trust store dialog's state.
            val viewState = remember {
                TextFieldState().also {
                    it.updateTextFieldState(uiState.value.networkSettings.sslTrustStoreType ?: "")
                }
            }
            GenericDialog(
                textFieldState = viewState.textFieldState,
                properties = GenericDialogProperties(
                    description = stringResource(SharedRes.strings.settings_dev_password),
                    confirmButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
                ),
                onDialogEvent = {
                    onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value))
                    showSslTrustStoreTypeDialog.value = false
                },
                onDismissDialog = {
                    showSslTrustStoreTypeDialog.value = false
                }
            ) {
                // Sends SslTrustStoreTypeEvent, matching the outer onDialogEvent. Both paths must
                // name the same event, or one path would save the text into the other setting.
                NetworkSettingsDialog(
                    settingsEntry = viewState.textFieldState,
                    isPasswordVisible = viewState.isPasswordVisible,
                    updateIsPasswordVisible = viewState::updateIsPasswordVisible,
                    onDone = {
                        onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value))
                        showSslTrustStoreTypeDialog.value = false
                    }
                )
            }
        }
    }
}
