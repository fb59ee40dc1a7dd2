package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.tmm.isTMMInstalled
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.PLATFORM_NAME
import unnamed.PlatformName

private fun gpsSettingsItemsValue(items: State<List<SettingsSubItem>>): List<SettingsSubItem> = items.value

private fun forwardGpsSettingsEvent(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

private fun onSecuredWebmapLoginClick(
    uiState: State<SettingsUiState>,
    scope: CoroutineScope,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    onSettingsEvent(
        SettingsEvent.SecureWebmapLoginRequest(
            uiState.value.securedWebmapSettings.clientId,
            uiState.value.securedWebmapSettings.oAuthBaseUrl
        )
    )
    // The login request is sent before the coroutine starts, and launch returns at once, so the
    // event never waits on securedWebmapSetting.
    scope.launch { securedWebmapSetting() }
}

/**
 * listOfNotNull drops the null branches, so on desktop the list has no TMM switch, and it has no
 * antenna height row while TMM is on. The click handlers capture this gpsSettings snapshot, so
 * each toggle flips the value as it was when the list was built.
 */
private fun gpsSettingsItems(
    gpsSettings: GpsSettings,
    localisedAntennaHeight: String,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showTMMInstallationDialog: MutableState<Boolean>,
    showAntennaHeightDialog: MutableState<Boolean>
) = listOfNotNull(
    SettingsSwitchSubItem(
        id = 1,
        title = text(SharedRes.strings.settings_gps_use_metric_units),
        isChecked = gpsSettings.useMetricUnitsEnabled,
        onClick = {
            onSettingsEvent(SettingsEvent.EnableUseMetricUnitsEvent(!gpsSettings.useMetricUnitsEnabled))
        },
    ),
    if (PLATFORM_NAME != PlatformName.DESKTOP) {
        SettingsSwitchSubItem(
            id = 2,
            title = text(SharedRes.strings.settings_gps_welvavex_mobile_manager_title),
            subTitle = text(SharedRes.strings.settings_gps_welvavex_mobile_manager_subtitle),
            isChecked = gpsSettings.useWelvavexMobileManager,
            onClick = {
                val newValue = !gpsSettings.useWelvavexMobileManager
                onSettingsEvent(
                    SettingsEvent.UpdateGpsSettingsEvent(
                        gpsSettings.copy(useWelvavexMobileManager = newValue)
                    )
                )
                // Enabling TMM without the app installed asks the user to install it first
                if (newValue && !isTMMInstalled()) {
                    // In this branch the copied settings with TMM on have already been sent, but
                    // ToggleWelvavexMobileManagerEvent is not sent.
                    showTMMInstallationDialog.value = true
                } else {
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(newValue))
                }
            }
        )
    } else {
        null
    },
    if (!gpsSettings.useWelvavexMobileManager) {
        // The antenna height row only appears when TMM is off.
        SettingsTextSubItem(
            id = 3,
            title = text(SharedRes.strings.settings_gps_antenna_height),
            subTitle = localisedAntennaHeight,
            onClick = {
                showAntennaHeightDialog.value = true
            }
        )
    } else {
        null
    },
    SettingsTextSubItem(
        id = 5,
        title = text(SharedRes.strings.settings_gps_location_status),
        onClick = {
            onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.LocationStatusScreen))
        }
    )
)

private fun onSslTrustStoreDialogConfirm(
    showSslTrustStoreDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState
) {
    // The dialog is closed before the event is sent, and the field value is read after closing.
    showSslTrustStoreDialog.value = false
    onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value))
}

@Composable
private fun networkSslTrustStoreEditor(
    viewState: TextFieldState,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showSslTrustStoreDialog: MutableState<Boolean>
) {
    // Keyed on all three inputs, so a new callback is built when any of them changes. The text is
    // read when confirm is pressed, not at composition.
    val onConfirm: () -> Unit = remember(onSettingsEvent, viewState, showSslTrustStoreDialog) {
        {
            onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value))
            showSslTrustStoreDialog.value = false
        }
    }
    // Remembered without keys, so the same lambda, which returns an empty string for every input,
    // is kept across recompositions.
    val onValueChange: (String) -> String = remember { { "" } }
    EditTextView(
        viewState = viewState,
        onConfirm = onConfirm,
        onValueChange = onValueChange
    )
}

private fun onSslTrustStoreTypeDialogConfirm(
    showSslTrustStoreTypeDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState
) {
    showSslTrustStoreTypeDialog.value = false
    onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value))
}

@Composable
private fun networkSslTrustStoreTypeEditor(
    viewState: TextFieldState,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showSslTrustStoreTypeDialog: MutableState<Boolean>
) {
    val onConfirm: () -> Unit = remember(onSettingsEvent, viewState, showSslTrustStoreTypeDialog) {
        {
            onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value))
            showSslTrustStoreTypeDialog.value = false
        }
    }
    val onValueChange: (String) -> String = remember { { "" } }
    EditTextView(
        viewState = viewState,
        onConfirm = onConfirm,
        onValueChange = onValueChange
    )
}

private fun forwardOfflineCacheEvent1(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

private fun forwardOfflineCacheEvent2(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

// Location tracking runs while the location status screen is shown
private fun DisposableEffectScope.locationStatusDisposableEffect(
    onSettingsEvent: (SettingsEvent) -> Unit
): DisposableEffectResult {
    // Tracking is turned on when the effect enters composition, and the paired onDispose turns it
    // off. A key change disposes the old effect before the new one re-enables tracking.
    onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(true))
    return onDispose {
        onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(false))
    }
}

private fun forwardDeveloperOptionsEvent1(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

private fun forwardDeveloperOptionsEvent2(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

private fun forwardDeveloperOptionsEvent3(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}
