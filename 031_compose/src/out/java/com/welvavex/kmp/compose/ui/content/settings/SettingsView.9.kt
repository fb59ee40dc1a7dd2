/*
 * Renders the media attachments settings screen: two switch rows built from the current uiState
 * are passed to SettingsSubView, and a permission dialog is drawn on top while
 * showPhotoLibraryPermissionDenied is true. The toggles and the dialog dismissal only send events
 * through onSettingsEvent and never change state here. Choosing to open app settings from the
 * dialog sets a local flag. The next app resume clears that flag and sends
 * CheckPhotoLibraryPermission from a coroutine, so the permission is rechecked only after a trip
 * to settings.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.ui.common.OnAppResumed
import com.welvavex.kmp.compose.ui.content.documents.showOpenSettingsDialog
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

@Composable
fun MediaAttachmentsSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    showPhotoLibraryPermissionDenied: State<Boolean>,
    permissionsController: PermissionsController,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Set when the user is sent to the app settings, so the permission is rechecked on return
    val openedSettings = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // The resume callback is remembered, so it is rebuilt only when the scope, the controller or
    // the event handler changes. It reads openedSettings when it is called, so an ordinary resume
    // without a settings trip does nothing.
    OnAppResumed(remember(coroutineScope, permissionsController, onSettingsEvent) {
        {
            if (openedSettings.value) {
                // The flag is cleared before launching, so a second resume does not send another
                // check for the same settings trip.
                openedSettings.value = false
                coroutineScope.launch {
                    onSettingsEvent(SettingsEvent.CheckPhotoLibraryPermission(permissionsController))
                }
            }
        }
    })
    // The list is rebuilt on each recomposition, so each row's checked value follows the latest
    // uiState.
    val items = listOf(
        SettingsSwitchSubItem(
            id = 1,
            title = SharedRes.strings.settings_media_attachments_enable_photo_timestamp_title.text(),
            description = SharedRes.strings.settings_media_attachments_enable_photo_timestamp_description.text(),
            checked = uiState.value.mediaAttachmentsSettings.enablePhotoTimestamp,
            action = remember(uiState, onSettingsEvent) {
                {
                    // The value is read when the row is tapped, not when it is composed, so the
                    // remembered lambda still sees the current value. For example, if
                    // enablePhotoTimestamp is true, TogglePhotoTimestamp(false) is sent.
                    val newValue = !uiState.value.mediaAttachmentsSettings.enablePhotoTimestamp
                    onSettingsEvent(SettingsEvent.TogglePhotoTimestamp(newValue))
                }
            }
        ),
        SettingsSwitchSubItem(
            id = 2,
            title = SharedRes.strings.settings_media_attachments_copy_photos_to_device_title.text(),
            description = SharedRes.strings.settings_media_attachments_copy_photos_to_device_description.text(),
            checked = uiState.value.mediaAttachmentsSettings.copyPhotosToDevice,
            action = remember(onSettingsEvent, uiState) {
                {
                    // This uses the same read-at-tap pattern: the inverse of the current
                    // copyPhotosToDevice is sent, and this view does not change the setting
                    // itself.
                    onSettingsEvent(SettingsEvent.CopyPhotosToDevice(!uiState.value.mediaAttachmentsSettings.copyPhotosToDevice))
                }
            }
        )
    )
    Box(modifier = Modifier.fillMaxSize()) {
        SettingsSubView(
            uiState,
            null,
            SharedRes.strings.settings_media_attachments_title.text(),
            items,
            onSettingsEvent,
            windowSize
        )
        // The dialog is drawn in the same Box after the sub view, so it sits over the settings
        // content.
        if (showPhotoLibraryPermissionDenied.value) {
            showOpenSettingsDialog(
                SharedRes.strings.photo_library_add_permission_required_header.text(),
                SharedRes.strings.photo_library_add_permission_required_body.text(),
                remember(onSettingsEvent) {
                    { onSettingsEvent(SettingsEvent.DismissPhotoLibraryPermissionDialog) }
                },
                true,
                remember(permissionsController) {
                    {
                        // The flag is set before leaving the app, so the resume handler above
                        // knows to recheck the permission on return.
                        openedSettings.value = true
                        permissionsController.openAppSettings()
                    }
                }
            )
        }
    }
}
