/*
 * Turns settings-screen interactions into SettingsEvent values passed to the shared
 * onSettingsEvent callback. Most handlers either select a fixed sub-screen or forward a child's
 * event unchanged. Dialog confirm handlers first clear their dialog's MutableState flag and then
 * send the entered text. Switch handlers write the new checked value to state before running the
 * item's own click action. Location tracking is tied to a composition lifetime: it is enabled when
 * the effect starts and disabled when it is disposed.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// Navigation callback that ignores the requested route.
private fun ignoreNavigation(it: String) {
}

// Draws the header's circular background, sized to the larger side of the area.
private fun DrawScope.drawHeaderCircle(circleBackground: Color) {
    // drawCircle centres on the area by default, so a radius equal to the larger side always
    // reaches past every corner and fills the area; for 100 by 60 the farthest corner is about 58
    // away and the radius is 100.
    drawCircle(
        color = circleBackground,
        radius = size.maxDimension
    )
}

/**
 * The id is ignored. This handler and the other screen-selection handlers below always select the
 * same screen, whichever item id the click callback supplies.
 */
private fun onGpsSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.GpsSettingsScreen))
}

private fun onSecuredWebmapSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.SecuredWebmapSettingsScreen))
}

private fun onDeviceSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.DeviceSettingsScreen))
}

private fun onSyncSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.SyncSettingsScreen))
}

private fun onOfflineCacheSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.OfflineCacheScreen))
}

private fun onBackupDataSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.BackupDataSettingsScreen))
}

private fun onNetworkSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.NetworkSettingsScreen))
}

private fun onMediaAttachmentsSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.MediaAttachmentsSettingsScreen))
}

// Reports the help access and opens the support page.
private fun onHelpClick(onSettingsEvent: (SettingsEvent) -> Unit, uriHandler: UriHandler, supportUri: String, it: Int) {
    // The access event is sent before the support URI is handed to the UriHandler.
    onSettingsEvent(SettingsEvent.AccessHelpEvent)
    uriHandler.openUri(supportUri)
}

private fun onAboutSettingsClick(onSettingsEvent: (SettingsEvent) -> Unit, id: Int) {
    onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.AboutSettingsScreen))
}

/**
 * The event is passed on unchanged, so the child view decides what is sent.
 */
private fun forwardGpsSettingsEvent(onSettingsEvent: (SettingsEvent) -> Unit, it: SettingsEvent) {
    onSettingsEvent(it)
}

// Requests a secured webmap login with the configured client and OAuth base URL.
private fun onSecuredWebmapLogin(
    uiState: State<SettingsUiState>,
    scope: CoroutineScope,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // The client id and OAuth base URL are read from uiState's value when the click happens, not
    // when the handler was set up.
    with(uiState.value.securedWebmapSettings) {
        onSettingsEvent(SettingsEvent.SecureWebmapLoginRequest(clientId, oAuthBaseUrl))
    }
    scope.launch { }
}

// Closes the trust store dialog and submits the entered trust store.
private fun onSslTrustStoreConfirm(
    showSslTrustStoreDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState,
    it: StateFlow<*>
) {
    // The dialog flag is cleared before the event is built. If the field value is not a String,
    // the cast throws and the dialog is already closed. The StateFlow argument is not used.
    showSslTrustStoreDialog.value = false
    onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value as String))
}

// Closes the trust store type dialog and submits the entered trust store type.
private fun onSslTrustStoreTypeConfirm(
    showSslTrustStoreTypeDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState,
    it: StateFlow<*>
) {
    // This follows the same order as the trust store confirm: close the dialog first, then cast
    // and send the text.
    showSslTrustStoreTypeDialog.value = false
    onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value as String))
}

private fun forwardOfflineCacheEvent(onSettingsEvent: (SettingsEvent) -> Unit, it: SettingsEvent) {
    onSettingsEvent(it)
}

private fun forwardOfflineCacheAlertEvent(onSettingsEvent: (SettingsEvent) -> Unit, it: SettingsEvent) {
    onSettingsEvent(it)
}

// Keeps location tracking enabled while the location status is shown.
private fun DisposableEffectScope.trackLocationWhileShown(onSettingsEvent: (SettingsEvent) -> Unit): DisposableEffectResult {
    // Tracking is switched on when the effect enters composition. onDispose switches it off when
    // the effect leaves composition or its keys change, so on and off always come in pairs.
    onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(true))
    return onDispose {
        onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(false))
    }
}

private fun forwardDeveloperOptionsEvent(onSettingsEvent: (SettingsEvent) -> Unit, it: SettingsEvent) {
    onSettingsEvent(it)
}

private fun forwardDeveloperOptionsSecondEvent(onSettingsEvent: (SettingsEvent) -> Unit, it: SettingsEvent) {
    onSettingsEvent(it)
}

private fun forwardDeveloperOptionsThirdEvent(onSettingsEvent: (SettingsEvent) -> Unit, it: SettingsEvent) {
    onSettingsEvent(it)
}

private fun onSwitchCheckedChange(checked: MutableState<Boolean>, item: SettingsSwitchSubItem, it: Boolean) {
    // The new value is stored before item.onClick runs. onClick receives no argument.
    checked.value = it
    item.onClick()
}

// Toggles the switch and shows the settings button only while it is on.
private fun onSwitchWithSettingsButtonCheckedChange(
    checked: MutableState<Boolean>,
    item: SettingsSwitchSubItemWithSettingsButtonSubItem,
    showSettingsButtonSubItem: MutableState<Boolean>,
    it: Boolean
) {
    checked.value = it
    item.onClick()
    // The settings button's visibility follows the new checked value: true shows it and false
    // hides it.
    showSettingsButtonSubItem.value = it
}
