/*
 * Builds the device settings screen from a title and a list of switch items, then hands both to
 * SettingsSubView inside a full-size Box. Off Windows the item list is empty.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.isWindows
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

// Device settings screen; the on-screen keyboard toggle is only offered on Windows.
@Composable
internal fun DeviceSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val title = stringResource(SharedRes.strings.settings_device_title)

    // listOfNotNull drops the null branch, so off Windows subItems is an empty list rather than
    // one holding null.
    val subItems = listOfNotNull(
        if (isWindows()) {
            // The click lambda is remembered on uiState and onSettingsEvent, so it is rebuilt only
            // when either of those changes.
            SettingsSwitchSubItem(
                id = 1,
                title = text(SharedRes.strings.settings_device_on_screen_keyboard),
                checked = uiState.value.deviceSettings.useOnScreenKeyboard,
                action = remember(uiState, onSettingsEvent) { {
                    // Reads the state at click time, not the captured checked value. If
                    // useOnScreenKeyboard is true, the event carries false.
                    val newValue = !uiState.value.deviceSettings.useOnScreenKeyboard
                    onSettingsEvent(SettingsEvent.EnableOnScreenKeyboard(newValue))
                } },
            )
        } else {
            null
        }
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // Arguments are passed by position, so their order must match SettingsSubView's
        // parameters.
        SettingsSubView(
            uiState,
            null,
            title,
            subItems,
            onSettingsEvent,
            windowSize
        )
    }
}
