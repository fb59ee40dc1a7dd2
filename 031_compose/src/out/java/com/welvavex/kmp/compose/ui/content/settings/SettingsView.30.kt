/*
 * Two composable settings screens each build a one-item list of switch rows from the current
 * SettingsUiState and pass it to SettingsSubView inside a full-size Box. A switch reads its on/off
 * value from uiState.value, and a click only sends a toggle event through onSettingsEvent. The
 * switch shows the new value only after the caller updates uiState.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun ForceUserNamePasswordScreen(uiState: State<SettingsUiState>, windowSize: WindowWidthSizeClass, onSettingsEvent: (SettingsEvent) -> Unit) {
    // Reading uiState.value here during composition means the list is rebuilt when
    // forceUsernamePasswordSettings.isForceEnabled changes.
    val items = listOf(
        SettingsSwitchSubItem(
            0,
            title = SharedRes.strings.settings_force_username_password_description.text(),
            subtitle = SharedRes.strings.settings_force_username_password_subtitle.text(),
            onClick = { onSettingsEvent(SettingsEvent.ToggleForceUsernamePasswordLogin) },
            isToggleOn = uiState.value.forceUsernamePasswordSettings.isForceEnabled
        )
    )
    // The forwarded windowSize lets SettingsSubView adapt the same items to the current width
    // class.
    Box(modifier = Modifier.fillMaxSize()) {
        SettingsSubView(
            uiState,
            null,
            title = SharedRes.strings.settings_force_username_password.text(),
            items = items,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
    }
}

@Composable
fun DisplayAndLayoutScreen(uiState: State<SettingsUiState>, windowSize: WindowWidthSizeClass, onSettingsEvent: (SettingsEvent) -> Unit) {
    val title = SharedRes.strings.settings_display_layout_title.text()
    // The single switch mirrors displayAndLayoutSettings.showSplitView. The
    // ToggleShowSplitScreenOnTablet event sent on click is what must flip that flag.
    val items = listOf(
        SettingsSwitchSubItem(
            id = 3,
            title = stringResource(SharedRes.strings.settings_display_layout_show_split_screen_title),
            subtitle = stringResource(SharedRes.strings.settings_display_layout_show_split_screen_subtitle),
            isToggleOn = uiState.value.displayAndLayoutSettings.showSplitView,
            onClick = { onSettingsEvent(SettingsEvent.ToggleShowSplitScreenOnTablet) },
        )
    )
    Box(modifier = Modifier.fillMaxSize()) {
        SettingsSubView(
            uiState,
            null,
            title = title,
            items = items,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
    }
}
