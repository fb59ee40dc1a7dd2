package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * Theme picker dialog. The caller owns showDialogState; dismissing sets it to false.
 */
@Composable
fun ThemeDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: Theme?,
    themes: Array<Theme>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Remembered without a key, so a later change to initialValue does not reset the pick while
    // the dialog stays composed.
    val selectedOption = remember { mutableStateOf(initialValue) }
    val dialogProperties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.settings_dev_appearance_theme),
        primaryBtnText = stringResource(SharedRes.strings.settings_dialog_ok)
    )

    // The highlighted option lives in selectedOption, not in value, so onValue passes both on to
    // themeDialogSelect.
    GenericDialog(
        value = initialValue,
        properties = dialogProperties,
        onValue = {
            themeDialogSelect(showDialogState, onSettingsEvent, selectedOption, it)
        },
        onDismiss = { showDialogState.value = false },
        content = { themeDialogContent(themes, selectedOption) }
    )
}

@Composable
fun TMMInstallationConfirmationDialog(
    showDialogState: MutableState<Boolean>,
    navigatedToAppStore: MutableState<Boolean>,
    onDismiss: () -> Unit
) {
    // A confirmation with no content, so nothing edits the value; the outcome comes only from
    // onValue or onDismiss.
    GenericDialog(
        value = "",
        properties = GenericDialogProperties(
            title = stringResource(SharedRes.strings.tmm_installation_title),
            bodyText = stringResource(SharedRes.strings.tmm_installation_message),
            primaryBtnText = stringResource(SharedRes.strings.open_app_store),
            secondaryBtnText = stringResource(SharedRes.strings.cancel),
            primaryBtnStyle = ButtonStyle.PRIMARY,
            secondaryBtnStyle = ButtonStyle.OUTLINE_TERTIARY,
            titleStyle = ModusTheme.typography.h3,
            bodyTextStyle = ModusTheme.typography.body1,
            isConfirmation = true
        ),
        onValue = { tmmInstallationNavigate(showDialogState, navigatedToAppStore, it) },
        onDismiss = {
            showDialogState.value = false
            onDismiss()
        },
        content = {}
    )
}

/**
 * Discards the event, matching (SettingsEvent) -> Unit where a handler is required; the
 * suppression silences the unused-parameter warning.
 */
private fun ignoreSettingsEvent(
    @Suppress("UNUSED_PARAMETER") event: SettingsEvent
) = Unit

/**
 * Discards the string, matching (String) -> Unit where a handler is required.
 */
private fun ignoreStringValue(
    @Suppress("UNUSED_PARAMETER") value: String
) = Unit

/**
 * Passes every argument to SettingsView unchanged.
 */
@Composable
private fun settingsViewUpdate(
    uiState: State<SettingsUiState>,
    locationState: State<LocationState>,
    locationPermissionState: State<LocationPermissionState>,
    uriHandler: UriHandler,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    onDemo: () -> Unit,
    onSwitch: () -> Unit,
    onNavigate: (String) -> Unit
) {
    SettingsView(
        uiState = uiState,
        locationState = locationState,
        locationPermissionState = locationPermissionState,
        uriHandler = uriHandler,
        onSettingsEvent = onSettingsEvent,
        onBack = onBack,
        onLogout = onLogout,
        onDemo = onDemo,
        onSwitch = onSwitch,
        onNavigate = onNavigate
    )
}

@Composable
private fun mainSettingsViewContent(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowSize,
    uriHandler: UriHandler
) {
    // Full width, top-aligned and horizontally centred, so the list sits in the middle on wide
    // windows.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SettingsList(
            uiState = uiState,
            onSettingsEvent = onSettingsEvent,
            onLogout = onLogout,
            onSwitch = onSwitch,
            windowSize = windowSize,
            uriHandler = uriHandler
        )
    }
}
