/*
 * Builds the network settings screen as a composable. It reads the trust store and trust store
 * type from uiState and shows them as two clickable text rows, plus a row with a clear button, all
 * passed to SettingsSubView. Clicking a row sets a local flag that opens a text dialog seeded with
 * the current value. Confirming the dialog sends a SettingsEvent and clears the flag. The settings
 * values themselves change only through onSettingsEvent and come back in through uiState.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Network settings: the SSL trust store rows, a button that clears both values,
// and the dialogs that edit the trust store and its type.
@Composable
fun NetworkSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // rememberSaveable keeps an open dialog open when the composition is recreated, such as after
    // a configuration change; a plain remember would reset it to false.
    val showSslTrustStoreDialog = rememberSaveable { mutableStateOf(false) }
    val showSslTrustStoreTypeDialog = rememberSaveable { mutableStateOf(false) }

    val title = stringResource(SharedRes.strings.settings_sync_title)
    val sslTrustStoreTitle = stringResource(SharedRes.strings.settings_network_ssl_trust_store)
    // A null value shows the "not set" string instead of a blank subtitle. The list below is
    // rebuilt on every recomposition, so subtitles follow the latest uiState.
    val sslTrustStoreSub = uiState.value.networkSettings.sslTrustStore
        ?: stringResource(SharedRes.strings.settings_dev_not_set)
    // Keyed on the state holder, so the same lambda instance is reused across recompositions
    // instead of a new one each time.
    val onSslTrustStoreClick: () -> Unit = remember(showSslTrustStoreDialog) {
        { showSslTrustStoreDialog.value = true }
    }
    val sslTrustStoreTypeTitle = stringResource(SharedRes.strings.settings_network_ssl_trust_store_type)
    val sslTrustStoreTypeSub = uiState.value.networkSettings.sslTrustStoreType
        ?: stringResource(SharedRes.strings.settings_dev_not_set)
    val onSslTrustStoreTypeClick: () -> Unit = remember(showSslTrustStoreTypeDialog) {
        { showSslTrustStoreTypeDialog.value = true }
    }
    val clearTitle = stringResource(SharedRes.strings.settings_network_ssl_clear_settings_title)
    val clearButton = stringResource(SharedRes.strings.settings_network_ssl_clear_button)
    // Sends two separate events, trust store first, then type, each with null. The rows show "not
    // set" once uiState reflects both.
    val onClearClick: () -> Unit = remember(onSettingsEvent) {
        {
            onSettingsEvent(SettingsEvent.SslTrustStoreEvent(null))
            onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(null))
        }
    }
    val data: List<SettingsSubItem> = listOf(
        SettingsTextSubItem(
            1,
            sslTrustStoreTitle,
            sslTrustStoreSub,
            onClick = onSslTrustStoreClick
        ),
        SettingsTextSubItem(
            2,
            sslTrustStoreTypeTitle,
            sslTrustStoreTypeSub,
            onClick = onSslTrustStoreTypeClick
        ),
        SettingsButtonSubItem(3, clearTitle, onClickButton = onClearClick, buttonText = clearButton)
    )

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SettingsSubView(
            uiState,
            null,
            title = title,
            data = data,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
        // else-if means the trust store dialog wins if both flags are true. The type dialog
        // appears only after the first one closes.
        if (showSslTrustStoreDialog.value) {
            // Unkeyed remember seeds the field once, when the dialog enters composition, so later
            // uiState changes do not overwrite what the user typed. Closing the dialog drops this
            // state, and reopening seeds it again from the current value, with null becoming "".
            val viewState = remember {
                TextFieldState().apply {
                    updateTextFieldState(uiState.value.networkSettings.sslTrustStore ?: "")
                }
            }
            GenericDialog(
                textFieldState = viewState.getTextFieldState(),
                properties = GenericDialogProperties(
                    title = sslTrustStoreTitle,
                    positiveButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
                ),
                onValueChange = remember(showSslTrustStoreDialog, onSettingsEvent, viewState) {
                    { _ ->
                        onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.getTextFieldState().value))
                        // The lambda ignores its argument and reads the text from viewState, then
                        // closes the dialog. It does the same as confirmEvent below.
                        showSslTrustStoreDialog.value = false
                    }
                },
                onDismissRequest = remember(showSslTrustStoreDialog) {
                    { showSslTrustStoreDialog.value = false }
                },
            ) {
                // Passed to EditTextView as its confirm action. It sends the edited text and
                // closes the dialog, just like the dialog's positive path.
                val confirmEvent: () -> Unit = remember(onSettingsEvent, viewState, showSslTrustStoreDialog) {
                    {
                        onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.getTextFieldState().value))
                        showSslTrustStoreDialog.value = false
                    }
                }
                // The third argument returns "" for every input string.
                EditTextView(viewState = viewState, confirmEvent = confirmEvent, remember { { _: String -> "" } })
            }
        } else if (showSslTrustStoreTypeDialog.value) {
            // Same seeding rule as the trust store dialog: taken once on open, null becomes "",
            // and it is reset when the dialog leaves composition.
            val viewState = remember {
                TextFieldState().apply {
                    updateTextFieldState(uiState.value.networkSettings.sslTrustStoreType ?: "")
                }
            }
            GenericDialog(
                textFieldState = viewState.getTextFieldState(),
                properties = GenericDialogProperties(
                    title = sslTrustStoreTypeTitle,
                    positiveButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
                ),
                onValueChange = remember(showSslTrustStoreTypeDialog, onSettingsEvent, viewState) {
                    { _ ->
                        onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.getTextFieldState().value))
                        // Sends the type value from viewState, not the callback argument, then
                        // clears only the type dialog's flag.
                        showSslTrustStoreTypeDialog.value = false
                    }
                },
                onDismissRequest = remember(showSslTrustStoreTypeDialog) {
                    { showSslTrustStoreTypeDialog.value = false }
                },
            ) {
                // Mirrors the trust store confirm action but uses the type event and the type
                // dialog's flag.
                val confirmEvent: () -> Unit =
                    remember(onSettingsEvent, viewState, showSslTrustStoreTypeDialog) {
                        {
                            onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.getTextFieldState().value))
                            showSslTrustStoreTypeDialog.value = false
                        }
                    }
                EditTextView(viewState = viewState, confirmEvent = confirmEvent, remember { { _: String -> "" } })
            }
        }
    }
}
