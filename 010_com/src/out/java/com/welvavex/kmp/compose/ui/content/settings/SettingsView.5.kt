package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.isDesktop
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Main settings list: login-dependent rows, the device, sync, backup, network,
// media, help and about entries, and the logout button.
@Composable
fun SettingsList(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler
) {
    // Rows never grow wider than 665dp. The spacedBy(8.dp) also applies around every Spacer child,
    // so each explicit spacer adds to it.
    Column(
        modifier = Modifier
            .kmpTestTag("settingsList")
            .widthIn(min = 0.dp, max = 665.dp)
            .padding(bottom = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Every uiState.value read during composition subscribes this composable, so any change to
        // the state recomposes the whole list.
        if (uiState.value.isUserLoggedIn) {
            LastSyncLabel(uiState.value.lastSync.localized(), windowSize)
            // The app chooser only appears when the user is logged in and has more than one app.
            // With a single app there is nothing to switch to.
            if (!uiState.value.hasOneApp) {
                HeaderText(
                    stringResource(
                        if (uiState.value.isOperations) {
                            // The header and the icon below both switch on isOperations, so they
                            // must stay in agreement.
                            SharedRes.strings.settings_apps_title
                        } else {
                            SharedRes.strings.settings_projects_title
                        }
                    )
                )

                // The switch button drops its leading icon on Compact width to save space. The
                // onSwitch callback is handed to the event rather than called here, so the event
                // handler decides whether and when it runs.
                SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        itemType = 0,
                        icon = if (uiState.value.isOperations) {
                            SharedRes.images.apps
                        } else {
                            SharedRes.images.cube_outline
                        },
                        title = uiState.value.app.appName
                    ),
                    trailingContent = {
                        ModusButton(
                            text = stringResource(SharedRes.strings.settings_switch),
                            leadingIcon = if (windowSize == WindowWidthSizeClass.Compact) null else SharedRes.images.sync,
                            style = ButtonStyle.SECONDARY,
                            onClick = { onSettingsEvent(SettingsEvent.SwitchEvent(onSwitch)) }
                        )
                    },
                    testTag = "appChooserItem"
                )
                // This spacer sits between two 8dp gaps from the column's spacing, so the app row
                // and the Settings header end up 8 + 8 + 8 = 24dp apart. Removing it leaves only
                // 8dp.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        HeaderText(stringResource(SharedRes.strings.settings))
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                itemType = 1,
                icon = SharedRes.images.map_marker_outline,
                title = stringResource(SharedRes.strings.settings_gps_title),
                text = stringResource(SharedRes.strings.settings_gps_description)
            ),
            onItemClicked = {
                onSettingsEvent(SettingsEvent.EditGpsSettings)
            },
            testTag = "gpsSettingsItem"
        )
        if (uiState.value.isUserLoggedIn) {
            // Secured webmap settings need both a login and a secure webmap config. If either is
            // missing, the row is absent.
            if (uiState.value.securedWebmapSettings.hasSecureWebmapConfig) {
                SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        itemType = 1,
                        icon = SharedRes.images.secured_webmap,
                        title = stringResource(SharedRes.strings.settings_secured_webmap_title),
                        text = stringResource(SharedRes.strings.settings_secured_webmap_description)
                    ),
                    onItemClicked = {
                        onSettingsEvent(SettingsEvent.EditSecuredMapSettings)
                    },
                    testTag = "securedWebmapSettingsItem"
                )
            }
        }
        // The device settings row is shown only on Windows, while the network row below is shown
        // on every desktop platform.
        if (isWindows()) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    itemType = 1,
                    icon = SharedRes.images.device_settings,
                    title = stringResource(SharedRes.strings.settings_device_title),
                    text = stringResource(SharedRes.strings.settings_device_description)
                ),
                onItemClicked = {
                    onSettingsEvent(SettingsEvent.EditDeviceSettings)
                },
                testTag = "deviceSettingsItem"
            )
        }
        // On a new install the row is still clickable, but it is drawn without arrows.
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                itemType = 2,
                icon = SharedRes.images.sync,
                title = stringResource(SharedRes.strings.settings_sync_title),
                text = stringResource(SharedRes.strings.settings_sync_description),
                showArrows = !uiState.value.isNewInstall
            ),
            onItemClicked = {
                onSettingsEvent(SettingsEvent.EditSyncSettings)
            },
            testTag = "syncSettingsItem"
        )

        // The offline cache row and the logout button are mutually exclusive: one is shown when
        // logged out, the other only when logged in.
        if (!uiState.value.isUserLoggedIn) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    itemType = 2,
                    icon = SharedRes.images.database,
                    title = stringResource(SharedRes.strings.settings_offline_cache_title),
                    text = stringResource(SharedRes.strings.settings_offline_cache_description)
                ),
                onItemClicked = {
                    onSettingsEvent(SettingsEvent.EditOfflineCacheSettings)
                },
                testTag = "offlineCacheItem"
            )
        }

        SimpleOptionMenuRowItem(
            item = SettingsItem(
                itemType = 3,
                icon = SharedRes.images.save_disk_outline,
                title = stringResource(SharedRes.strings.settings_app_logs_title),
                text = stringResource(SharedRes.strings.settings_app_logs_description)
            ),
            onItemClicked = {
                onSettingsEvent(SettingsEvent.EditBackupSettings)
            },
            testTag = "backupSettingsItem"
        )

        if (isDesktop()) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    itemType = 2,
                    icon = SharedRes.images.sync,
                    title = stringResource(SharedRes.strings.settings_network_title),
                    text = stringResource(SharedRes.strings.settings_network_description)
                ),
                onItemClicked = {
                    onSettingsEvent(SettingsEvent.EditNetworkSettings)
                },
                testTag = "networkSettingsItem"
            )
        }

        SimpleOptionMenuRowItem(
            item = SettingsItem(
                itemType = 2,
                icon = SharedRes.images.attachment_icon,
                title = stringResource(SharedRes.strings.settings_media_attachments_title),
                text = stringResource(SharedRes.strings.settings_media_attachments_description)
            ),
            onItemClicked = {
                onSettingsEvent(SettingsEvent.EditMediaSettings)
            },
            testTag = "mediaAttachmentsSettingsItem"
        )

        HeaderText(stringResource(SharedRes.strings.help))
        // Help documentation link depends on the backend in use
        val backendType = uiState.value.backendType
        // This is recomputed on every recomposition, and the row's click lambda captures the
        // current value. The two listed backends get their own introduction page, and every other
        // backend, including any added later, falls through to the root page.
        val supportUri = when (backendType) {
            BackendType.UNITY_MAINTAIN -> "https://docs.example/Field/Maintain/Content/Introduction.htm"
            BackendType.UNITY_CONSTRUCT -> "https://docs.example/Field/Construct/Content/Introduction.htm"
            else -> "https://docs.example/"
        }
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                itemType = 5,
                icon = SharedRes.images.help_outline,
                title = stringResource(SharedRes.strings.settings_help_documentation)
            ),
            onItemClicked = {
                onSettingsEvent(SettingsEvent.OpenHelpDocumentation(supportUri, uriHandler))
            },
            testTag = "helpSettingsItem"
        )

        HeaderText(stringResource(SharedRes.strings.additional_info))
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                itemType = 7,
                icon = SharedRes.images.info_outline,
                title = stringResource(SharedRes.strings.settings_about_title)
            ),
            onItemClicked = {
                onSettingsEvent(SettingsEvent.OpenAbout)
            },
            testTag = "aboutSettingsItem"
        )

        if (uiState.value.isUserLoggedIn) {
            // The column spacing applies on both sides of this spacer, so the About row and the
            // logout button are 8 + 20 + 8 = 36dp apart.
            Spacer(Modifier.height(20.dp))
            // onLogout is wrapped in LogoutEvent rather than invoked directly, for the same reason
            // as the switch button.
            ModusButton(
                text = stringResource(SharedRes.strings.logout),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .kmpTestTag("logoutButton")
                    .fillMaxWidth(),
                leadingIcon = SharedRes.images.logout,
                style = ButtonStyle.SECONDARY,
                onClick = { onSettingsEvent(SettingsEvent.LogoutEvent(onLogout)) }
            )
        }
    }

}
