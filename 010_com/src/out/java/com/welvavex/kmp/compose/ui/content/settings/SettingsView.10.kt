package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * Shows the network SSL settings list and, on demand, a single text-entry dialog for editing
 * either the trust store or its type.
 */
@Composable
fun NetworkSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // rememberSaveable keeps each open/closed flag through configuration changes, so an open
    // dialog comes back after, say, a rotation.
    val showSslTrustStoreDialog: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
    val showSslTrustStoreTypeDialog: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
    val networkTitle = stringResource(resource = SharedRes.strings.settings_sync_title)

    // A null setting shows the "not set" label rather than an empty line. Click handlers are
    // remembered against their state holders, so the same lambda is kept across recompositions.
    val networkItems = listOf(
        SettingsTextSubItem(
            id = 1,
            mainText = stringResource(resource = SharedRes.strings.settings_network_ssl_trust_store),
            secondaryText = uiState.value.networkSettings.sslTrustStore ?: stringResource(resource = SharedRes.strings.settings_dev_not_set),
            onClick = remember(showSslTrustStoreDialog) { { showSslTrustStoreDialog.value = true } }
        ),
        SettingsTextSubItem(
            id = 2,
            mainText = stringResource(resource = SharedRes.strings.settings_network_ssl_trust_store_type),
            secondaryText = uiState.value.networkSettings.sslTrustStoreType ?: stringResource(resource = SharedRes.strings.settings_dev_not_set),
            onClick = remember(showSslTrustStoreTypeDialog) { { showSslTrustStoreTypeDialog.value = true } }
        ),
        SettingsButtonSubItem(
            id = 3,
            mainText = stringResource(resource = SharedRes.strings.settings_network_ssl_clear_settings_title),
            buttonText = stringResource(resource = SharedRes.strings.settings_network_ssl_clear_button),
            onClick = remember(onSettingsEvent) {
                {
                    // Clearing sends null for both the trust store and its type, as two separate
                    // events, trust store first.
                    onSettingsEvent(SettingsEvent.SslTrustStoreEvent(null))
                    onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(null))
                }
            }
        )
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState,
            null,
            title = networkTitle,
            items = networkItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )

        // Only one dialog can be open at a time. If both flags are true, the trust store dialog
        // wins, and the type dialog shows only once that flag is cleared.
        when {
            showSslTrustStoreDialog.value -> {
                // Seeded with the stored value, or an empty string when none is set, so the field
                // opens showing what is saved. It is built again on each recomposition of this
                // branch.
                val viewState = TextFieldState().apply {
                    updateTextFieldState(uiState.value.networkSettings.sslTrustStore ?: "")
                }
                val genericProperties = GenericDialogProperties(
                    title = stringResource(resource = SharedRes.strings.settings_dev_password),
                    neutralResId = stringResource(resource = SharedRes.strings.settings_dialog_ok)
                )
                GenericDialog(
                    genericTextFieldState = viewState.textFieldState,
                    genericDialogProperties = genericProperties,
                    onTextFieldStateChanged = remember(showSslTrustStoreDialog, onSettingsEvent, viewState) {
                        {
                            onTrustStoreFlowChanged(
                                showSslTrustStoreDialog = showSslTrustStoreDialog,
                                onSettingsEvent = onSettingsEvent,
                                viewState = viewState,
                                it = it
                            )
                        }
                    },
                    onClose = remember(showSslTrustStoreDialog) { { showSslTrustStoreDialog.value = false } },
                    content = {
                        trustStoreDialogContent(
                            viewState = viewState,
                            onSettingsEvent = onSettingsEvent,
                            showSslTrustStoreDialog = showSslTrustStoreDialog
                        )
                    }
                )
            }

            // Same shape as the trust store branch, but seeded from sslTrustStoreType and wired to
            // the type-specific flow, content and flag.
            showSslTrustStoreTypeDialog.value -> {
                val viewState = TextFieldState().apply {
                    updateTextFieldState(uiState.value.networkSettings.sslTrustStoreType ?: "")
                }
                val genericProperties = GenericDialogProperties(
                    title = stringResource(resource = SharedRes.strings.settings_dev_password),
                    neutralResId = stringResource(resource = SharedRes.strings.settings_dialog_ok)
                )
                GenericDialog(
                    genericTextFieldState = viewState.textFieldState,
                    genericDialogProperties = genericProperties,
                    onTextFieldStateChanged = remember(showSslTrustStoreTypeDialog, onSettingsEvent, viewState) {
                        {
                            trustStoreTypeDialogFlow(
                                showSslTrustStoreTypeDialog = showSslTrustStoreTypeDialog,
                                onSettingsEvent = onSettingsEvent,
                                viewState = viewState,
                                it = it
                            )
                        }
                    },
                    onClose = remember(showSslTrustStoreTypeDialog) { { showSslTrustStoreTypeDialog.value = false } },
                    content = {
                        trustStoreTypeDialogContent(
                            viewState = viewState,
                            onSettingsEvent = onSettingsEvent,
                            showSslTrustStoreTypeDialog = showSslTrustStoreTypeDialog
                        )
                    }
                )
            }
        }
    }
}
