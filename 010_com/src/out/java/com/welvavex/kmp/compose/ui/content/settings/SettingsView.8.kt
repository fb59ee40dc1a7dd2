package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.isWindows
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

// Device settings screen; the on-screen keyboard switch is only offered on Windows.
@Composable
fun DeviceSettingsView(
    uiState: State<SettingsUiState>, 
    windowSize: WindowWidthSizeClass, 
    onSettingsEvent: (SettingsEvent) -> Unit
) {

    val deviceSettingsTitle = stringResource(SharedRes.strings.settings_device_title)
    // listOfNotNull drops the null entry, so on non-Windows platforms this list is empty and
    // SettingsSubView gets no items.
    val settingsItems = listOfNotNull(
        if (isWindows()) SettingsSwitchSubItem(
            id = 1,
            title = SharedRes.strings.settings_device_on_screen_keyboard.text(),
            checked = uiState.value.deviceSettings.useOnScreenKeyboard,
            onClick = remember(uiState, onSettingsEvent) {
                {
                    // The flag is read from the State at click time, not from the `checked` value
                    // built during composition. The remembered lambda therefore still inverts the
                    // current setting after later recompositions. It is rebuilt only when uiState
                    // or onSettingsEvent changes.
                    val newValue = !uiState.value.deviceSettings.useOnScreenKeyboard
                    onSettingsEvent(SettingsEvent.EnableOnScreenKeyboard(enable = newValue))
                }
            },
        ) else null
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState = uiState,
            selectedItem = null,
            title = deviceSettingsTitle,
            settingsItems = settingsItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
    }
}

/**
 * Shows a single switch that toggles the photo timestamp setting.
 */
@Composable
fun MediaAttachmentsSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    val settingsItems = listOf(SettingsSwitchSubItem(
        id = 1,
        title = SharedRes.strings.settings_media_attachments_enable_photo_timestamp_title.text(),
        description = SharedRes.strings.settings_media_attachments_enable_photo_timestamp_description.text(),
        checked = uiState.value.mediaAttachmentsSettings.enablePhotoTimestamp,
        onClick = remember(uiState, onSettingsEvent) {
            { 
                // This reads the current State just like the device toggle, so a remembered lambda
                // never sends a stale value.
                val newValue = !uiState.value.mediaAttachmentsSettings.enablePhotoTimestamp
                onSettingsEvent(SettingsEvent.TogglePhotoTimestamp(enable = newValue)) 
            }
        },
    ))

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState = uiState,
            selectedItem = null,
            title = SharedRes.strings.settings_media_attachments_title.text(),
            settingsItems = settingsItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
    }
}
