/*
 * Private Compose helpers for the main settings screen. mainSettingsContent lays out a full-width
 * column that hosts SettingsList and passes every callback through to it. The select helpers turn
 * a tapped row into a SettingsEvent that names its target screen. The help helper reports access
 * and then opens the support address. The switch button sends a switch request instead of acting
 * on it directly. Navigation and side effects happen in whoever handles onSettingsEvent.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.content.settings.SettingsEvent.AccessHelpEvent
import com.welvavex.kmp.compose.ui.content.settings.SettingsEvent.SettingsItemSelectEvent
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * Holds no state of its own; uiState, the callbacks, windowSize and uriHandler reach SettingsList
 * unchanged, so any change to what the list receives belongs in SettingsList's signature.
 */
@Composable
private fun mainSettingsContent(uiState: State<SettingsUiState>,
                                onSettingsEvent: (SettingsEvent) -> Unit,
                                onLogout: () -> Unit,
                                onSwitch: () -> Unit,
                                windowSize: WindowWidthSizeClass,
                                uriHandler: UriHandler
) {

    // Content starts at the top and each child is centred horizontally across the full available
    // width.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SettingsList(uiState, onSettingsEvent, onLogout, onSwitch, windowSize, uriHandler)
    }
}

// Circle behind the settings header, sized to the larger side of the drawing area
private fun DrawScope.drawSettingsHeaderCircle(circleBackground: Color) {
    // drawCircle centres on the drawing area by default, so the circle extends past the edges; for
    // a 200x100 area the radius is 200, the diameter is 400, and it overflows both sides.
    drawCircle(
        color = circleBackground,
        radius = this.size.maxDimension
    )
}

/**
 * Each select helper sends exactly one SettingsItemSelectEvent naming a fixed SettingsViewScreen
 * and performs no navigation itself; to add a row, add a screen value and a matching helper of the
 * same shape.
 */
private fun selectGpsSettings(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.GpsSettingsScreen))
}

private fun selectSecuredWebmapSettings(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.SecuredWebmapSettingsScreen))
}

private fun selectDeviceSettings(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.DeviceSettingsScreen))
}

private fun selectSyncSettings(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.SyncSettingsScreen))
}

private fun selectOfflineCache(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.OfflineCacheScreen))
}

private fun selectForceUserNamePassword(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.ForceUserNamePasswordScreen))
}

private fun selectBackupData(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.BackupDataSettingsScreen))
}

private fun selectNetworkSettings(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.NetworkSettingsScreen))
}

private fun selectMediaAttachments(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.MediaAttachmentsSettingsScreen))
}

private fun selectDisplayAndLayout(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.DisplayAndLayoutScreen))
}

/**
 * AccessHelpEvent is sent before the URI is opened, so the help access is already reported even if
 * openUri throws for the given SUPPORT_URL.
 */
private fun openSupportHelp(onSettingsEvent: (SettingsEvent) -> Unit, uriHandler: UriHandler, SUPPORT_URL: String, it: Int) {
    onSettingsEvent(AccessHelpEvent)
    uriHandler.openUri(SUPPORT_URL)
}

private fun selectAboutSettings(onSettingsEvent: (SettingsEvent) -> Unit, it: Int) {
    onSettingsEvent(SettingsItemSelectEvent(SettingsViewScreen.AboutSettingsScreen))
}

@Composable
private fun settingsSwitchButton(windowSize: WindowWidthSizeClass,
                                 onSettingsEvent: (SettingsEvent) -> Unit,
                                 onSwitch: () -> Unit
) {
    // The "switchButton" tag is what UI tests use to locate this button, so renaming it breaks
    // those lookups.
    val modifier = Modifier
        .kmpTestTag("switchButton")
    // Compact widths show the icon only
    ModusButton(
        text = if (windowSize == WindowWidthSizeClass.Compact) "" else stringResource(SharedRes.strings.settings_switch_button),
        modifier = modifier,
        leadingIcon = SharedRes.images.ic_switch,
        iconSize = ButtonSize.SMALL,
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.SECONDARY) {
        // onSwitch is not called here; it travels inside SwitchEvent, so the event handler decides
        // whether and when the switch actually runs.
        onSettingsEvent(SettingsEvent.SwitchEvent(onSwitch))
    }
}
