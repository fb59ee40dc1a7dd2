/*
 * Builds the settings screen as one centered column of rows, headers and buttons, all driven by
 * the current value of `uiState` and by platform checks. When the user is logged in it first shows
 * the last sync label and, if there is more than one app, an app chooser with a switch button. It
 * then shows rows for GPS, sync, logs, media attachments, help and about, plus rows that depend on
 * login state, secure webmap config, Windows or desktop, and ends with a logout button for
 * logged-in users. Each row's click is a remembered lambda that forwards `onSettingsEvent` and the
 * row id to a top-level click function. Switch and logout do not call their callbacks directly;
 * they wrap them in `SettingsEvent` objects sent through `onSettingsEvent`.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.isDesktop
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.stringResource

/**
 * Reading `uiState.value` here subscribes this composable to the state, so any change re-runs the
 * whole list. `windowSize` only affects the sync label and the switch button text, and
 * `uriHandler` is only passed to the help click.
 */
@Composable
fun SettingsList(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler
) {


    // Width is capped at 665dp but may shrink to 0dp on narrow windows, and children are centered
    // with 8dp between each. The explicit spacers below add to that gap rather than replace it.
    Column(
        modifier = Modifier
            .kmpTestTag("settingsList")
            .widthIn(min = 0.dp, max = 665.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // For logged-out users this whole block is skipped, so there is neither a sync label nor
        // an app chooser.
        if (uiState.value.isUserLoggedIn) {

            // The last sync value is turned into display text here, and the window size is passed
            // along so the label can adapt its layout.
            LastSyncLabel(
                uiState.value.lastSync.localized(),
                windowSize
            )
            val hasOneApp = uiState.value.hasOneApp

            // The chooser appears only when `hasOneApp` is false; with a single app there is
            // nothing to switch to.
            if (!hasOneApp) {
                //App chooser
                val title = stringResource(
                    if (uiState.value.isOperations) SharedRes.strings.settings_apps_title
                    else SharedRes.strings.settings_projects_title
                )
                HeaderText(title)
                val icon =
                    if (uiState.value.isOperations) SharedRes.images.apps else SharedRes.images.cube_outline
                // The row label is the current app's name, and its trailing slot holds the switch
                // button instead of a plain click target.
                SimpleOptionMenuRowItem(
                    SettingsItem(
                        id = 0,
                        icon = icon,
                        label = uiState.value.app.appName
                    ),
                    trailingView = {
                        val switchClick = remember(
                            onSettingsEvent,
                            onSwitch
                        ) {
                            {
                                // `onSwitch` is carried inside the event instead of being called
                                // here, so whatever handles `onSettingsEvent` decides if and when
                                // the switch runs. The remember keys cover both callbacks, so a
                                // new `onSwitch` yields a new lambda.
                                onSettingsEvent(
                                    SettingsEvent.SwitchEvent(onSwitch)
                                )
                            }
                        }
                        ModusButton(
                            modifier = Modifier.kmpTestTag("switchButton"),
                            text = if (windowSize == WindowWidthSizeClass.Compact) "" else stringResource(
                                SharedRes.strings.settings_switch_button
                            ),
                            style = ButtonStyle.SECONDARY,
                            buttonType = ButtonType.PILL,
                            buttonSize = ButtonSize.SMALL,
                            leadingIcon = SharedRes.images.ic_switch,
                            onClick = switchClick
                        )
                    },
                    testTag = "appChooserItem"
                )

                // Together with the column's 8dp spacing on both sides, this leaves a 24dp gap (8
                // + 8 + 8) between the chooser row and the next header.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        // This header and the GPS, sync, logs, media and about rows are shown whether or not the
        // user is logged in.
        HeaderText(stringResource(SharedRes.strings.settings))

        // Keyed on `onSettingsEvent`, the same lambda instance is kept across recompositions while
        // the callback is unchanged. A new callback instance creates a new lambda that captures
        // it.
        val gpsItemClick = remember(
            onSettingsEvent
        ) {
            { id: Int ->
                gpsSettingsItemClick(onSettingsEvent, id)
            }
        }
        SimpleOptionMenuRowItem(
            SettingsItem(
                id = 1,
                icon = SharedRes.images.map_marker_outline,
                label = stringResource(SharedRes.strings.settings_gps_title),
                subText = stringResource(SharedRes.strings.settings_gps_description)
            ),
            onOptionMenuClick = gpsItemClick,
            testTag = "gpsSettingsItem"
        )

        // Both checks must hold: logged out hides the row even when a secure webmap config exists.
        if (uiState.value.isUserLoggedIn && uiState.value.securedWebmapSettings.hasSecureWebmapConfig) {
            val securedWebmapClick = remember(
                onSettingsEvent
            ) {
                { id: Int ->
                    securedWebmapItemClick(onSettingsEvent, id)
                }
            }
            SimpleOptionMenuRowItem(
                SettingsItem(
                    id = 1,
                    icon = SharedRes.images.secured_webmap,
                    label = stringResource(SharedRes.strings.settings_secured_webmap_title),
                    subText = stringResource(SharedRes.strings.settings_secured_webmap_description)
                ),
                onOptionMenuClick = securedWebmapClick,
                testTag = "securedWebmapSettingsItem"
            )
        }

        // This row depends only on `isWindows()`. The network row further down uses the separate
        // `isDesktop()` check.
        if (isWindows()) {
            val deviceItemClick = remember(
                onSettingsEvent
            ) {
                { id: Int ->
                    deviceSettingsItemClick(onSettingsEvent, id)
                }
            }
            SimpleOptionMenuRowItem(
                SettingsItem(
                    id = 1,
                    icon = SharedRes.images.device_settings,
                    label = stringResource(SharedRes.strings.settings_device_title),
                    subText = stringResource(SharedRes.strings.settings_device_description)
                ),
                onOptionMenuClick = deviceItemClick,
                testTag = "deviceSettingsItem"
            )
        }

        val syncItemClick = remember(
            onSettingsEvent
        ) {
            { id: Int ->
                syncSettingsItemClick(onSettingsEvent, id)
            }
        }
        // On a new install the sync row is still shown but built with `enabled = false`.
        SimpleOptionMenuRowItem(
            SettingsItem(
                id = 2,
                icon = SharedRes.images.sync,
                label = stringResource(SharedRes.strings.settings_sync_title),
                subText = stringResource(SharedRes.strings.settings_sync_description),
                enabled = !uiState.value.isNewInstall
            ),
            onOptionMenuClick = syncItemClick,
            testTag = "syncSettingsItem"
        )
        // Offline cache is offered only when logged out, the opposite condition from the block at
        // the top.
        if (!uiState.value.isUserLoggedIn) {
            val offlineCacheClick = remember(
                onSettingsEvent
            ) {
                { id: Int ->
                    offlineCacheItemClick(
                        onSettingsEvent, id
                    )
                }
            }
            SimpleOptionMenuRowItem(
                SettingsItem(
                    id = 2,
                    icon = SharedRes.images.database,
                    label = stringResource(SharedRes.strings.settings_offline_cache_title),
                    subText = stringResource(SharedRes.strings.settings_offline_cache_description)
                ),
                onOptionMenuClick = offlineCacheClick,
                testTag = "offlineCacheItem"
            )
        }

        val backupClick = remember(
            onSettingsEvent
        ) {
            { id: Int ->
                backupSettingsItemClick(onSettingsEvent, id)
            }
        }
        // This row shows the app logs title and description, while its click goes to
        // `backupSettingsItemClick`.
        SimpleOptionMenuRowItem(
            SettingsItem(
                id = 3,
                icon = SharedRes.images.save_disk_outline,
                label = stringResource(SharedRes.strings.settings_app_logs_title),
                subText = stringResource(SharedRes.strings.settings_app_logs_description)
            ),
            onOptionMenuClick = backupClick,
            testTag = "backupSettingsItem"
        )

        if (isDesktop()) {
            val networkClick = remember(
                onSettingsEvent
            ) {
                { id: Int ->
                    networkSettingsItemClick(onSettingsEvent, id)
                }
            }
            // The network row reuses the sync icon and appears only when `isDesktop()` is true.
            SimpleOptionMenuRowItem(
                SettingsItem(
                    id = 2,
                    icon = SharedRes.images.sync,
                    label = stringResource(SharedRes.strings.settings_network_title),
                    subText = stringResource(SharedRes.strings.settings_network_description)
                ),
                onOptionMenuClick = networkClick,
                testTag = "networkSettingsItem"
            )
        }

        val mediaAttachmentsClick = remember(
            onSettingsEvent
        ) {
            { id: Int ->
                mediaAttachmentsItemClick(onSettingsEvent, id)
            }
        }
        SimpleOptionMenuRowItem(
            SettingsItem(
                id = 2,
                icon = SharedRes.images.attachment_icon,
                label = stringResource(SharedRes.strings.settings_media_attachments_title),
                subText = stringResource(SharedRes.strings.settings_media_attachments_description)
            ),
            onOptionMenuClick = mediaAttachmentsClick,
            testTag = "mediaAttachmentsSettingsItem"
        )

        HeaderText(stringResource(SharedRes.strings.help))
        // The help documentation link depends on the backend in use
        val backendType = uiState.value.backendType
        // Three cases: `UNITY_MAINTAIN` gets the maintain intro page, `UNITY_CONSTRUCT` gets the
        // construct intro page, and any other backend type gets the documentation root.
        val supportUri = if (backendType == BackendType.UNITY_MAINTAIN) {
            "https://docs.example/maintain/intro.htm"
        } else if (backendType == BackendType.UNITY_CONSTRUCT) {
            "https://docs.example/construct/intro.htm"
        } else {
            "https://docs.example/"
        }

        // `supportUri` is part of the remember key, so a change of backend type rebuilds the
        // lambda with the new address. Without it, the first captured address would stay in use.
        val helpClick = remember(
            onSettingsEvent, uriHandler, supportUri
        ) {
            { id: Int ->
                helpItemClick(onSettingsEvent, uriHandler, supportUri, id)
            }
        }
        // Unlike most rows, the help item has no sub text.
        SimpleOptionMenuRowItem(
            SettingsItem(
                id = 5,
                icon = SharedRes.images.help_outline,
                label = stringResource(SharedRes.strings.settings_help_documentation),
            ),
            onOptionMenuClick = helpClick,
            testTag = "helpSettingsItem"
        )

        // The additional info section holds only the about row.
        HeaderText(stringResource(SharedRes.strings.additional_info))

        val aboutClick = remember(
            onSettingsEvent
        ) {
            { id: Int ->
                aboutItemClick(onSettingsEvent, id)
            }
        }
        SimpleOptionMenuRowItem(
            SettingsItem(
                id = 7,
                icon = SharedRes.images.info_outline,
                label = stringResource(SharedRes.strings.settings_about_title)
            ),
            onOptionMenuClick = aboutClick,
            testTag = "aboutSettingsItem"
        )

        // The logout button appears only for logged-in users. The 20dp spacer plus the column
        // spacing on each side gives a 36dp gap (8 + 20 + 8) below the about row.
        if (uiState.value.isUserLoggedIn) {
            Spacer(
                modifier = Modifier.height(20.dp)
            )
            val logoutClick = remember(
                onSettingsEvent, onLogout
            ) {
                {
                    // As with switching, `onLogout` travels inside `LogoutEvent`, so the event
                    // handler controls when the logout callback is run.
                    onSettingsEvent(
                        SettingsEvent.LogoutEvent(onLogout)
                    )
                }
            }
            // Because padding is applied before `fillMaxWidth`, the button fills the column width
            // minus 16dp on each side. At the 665dp cap, for example, it is 633dp wide.
            ModusButton(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .kmpTestTag("logoutButton")
                    .fillMaxWidth(),
                text = stringResource(SharedRes.strings.logout),
                style = ButtonStyle.SECONDARY,
                leadingIcon = SharedRes.images.logout,
                onClick = logoutClick
            )
        }
    }
}
