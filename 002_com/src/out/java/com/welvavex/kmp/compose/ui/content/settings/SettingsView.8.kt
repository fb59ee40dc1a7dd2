/*
 * Two composables build settings pages: one for device options and one for media attachment
 * options. Each reads the current SettingsUiState to build a list of switch items, then passes its
 * title and items to SettingsSubView inside a full-size box aligned top-start. Each toggle sends
 * onSettingsEvent an event carrying the inverse of the current state value, so the state change
 * happens outside these functions.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.isWindows
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DeviceSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val title = stringResource(SharedRes.strings.settings_device_title)

    // listOfNotNull drops the null branch, so subItems has one item when isWindows() is true and
    // is empty otherwise; SettingsSubView still receives the title in both cases.
    val subItems = listOfNotNull(
        // show enable on screen keyboard only on Windows
        if (isWindows()) {
            SettingsSwitchSubItem(
                id = 1,
                title = text(SharedRes.strings.settings_device_on_screen_keyboard),
                enabled = uiState.value.deviceSettings.useOnScreenKeyboard,
                onSwitchToggled = {
                    val isOn = !uiState.value.deviceSettings.useOnScreenKeyboard
                    onSettingsEvent(SettingsEvent.EnableOnScreenKeyboard(isOn))
                }
            )
        } else {
            null
        }
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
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

@Composable
fun MediaAttachmentsSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Unlike the device page, this list always holds its one item, which also has a description.
    val subItems = listOf(
        SettingsSwitchSubItem(
            id = 1,
            title = text(SharedRes.strings.settings_media_attachments_enable_photo_timestamp_title),
            description = text(SharedRes.strings.settings_media_attachments_enable_photo_timestamp_description),
            enabled = uiState.value.mediaAttachmentsSettings.enablePhotoTimestamp,
            onSwitchToggled = {
                val isOn = !uiState.value.mediaAttachmentsSettings.enablePhotoTimestamp
                onSettingsEvent(SettingsEvent.TogglePhotoTimestamp(isOn))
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
            text(SharedRes.strings.settings_media_attachments_title),
            subItems,
            onSettingsEvent,
            windowSize
        )
    }
}
