/*
 * Renders the settings screen as one centred column, at most 665dp wide, built from the current
 * SettingsUiState snapshot. Rows appear or hide depending on login state, the number of apps,
 * secured webmap configuration, platform, the isGovSec flag and the window width class. Every
 * click becomes a SettingsEvent passed to onSettingsEvent. The onSwitch and onLogout callbacks and
 * the UriHandler are never called here. They are wrapped into those events, so the event handler
 * decides when they run. Reading uiState.value during composition makes the list recompose
 * whenever that state changes.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.isDesktop
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes as Res
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

/**
 * The caller supplies the state holder, the event sink and the platform UriHandler. windowSize
 * only changes layout choices: the switch button label and whether the display row appears.
 */
@Composable
fun SettingsList(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler,
) {
    // spacedBy puts 8dp between every pair of children, so any Spacer below adds to that gap
    // rather than replacing it.
    Column(
        modifier = Modifier
            .kmpTestTag("settingsList")
            .widthIn(min = 0.dp, max = 665.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // User application choosing section
        if (uiState.value.isUserLoggedIn) {
            // The last-sync label is only shown to logged-in users, and lastSync is turned into
            // display text through localized() on each recomposition.
            LastSyncLabel(uiState.value.lastSync.localized(), windowSize)

            // The app chooser only appears when hasOneApp is false, since there is nothing to
            // switch to otherwise.
            if (!uiState.value.hasOneApp) {
                // isOperations picks both the header and the icon below. True gives the apps title
                // with the apps image, and false gives the projects title with cube_outline.
                val headerText =
                    stringResource(if (uiState.value.isOperations) Res.strings.settings_apps_title else Res.strings.settings_projects_title)
                HeaderText(headerText)
                val icon =
                    if (uiState.value.isOperations) Res.images.apps else Res.images.cube_outline
                // In Compact width the switch button gets an empty label, so only its styling
                // remains. The click wraps onSwitch in a SwitchEvent instead of invoking it
                // directly.
                SimpleOptionMenuRowItem(
                    SettingsItem(
                        0, icon,
                        uiState.value.app.appName,
                    ),
                    trailingContent = {
                        ModusButton(
                            text = if (windowSize == WindowWidthSizeClass.Compact) "" else stringResource(Res.strings.switch_app),
                            style = ButtonStyle.SECONDARY,
                            onButtonClick = {
                                onSettingsEvent(SettingsEvent.SwitchEvent(onSwitch))
                            },
                        )
                    },
                    testTag = "appChooserItem"
                )
                // With column spacing on both sides, the gap between the app row and the Settings
                // header is 8 + 8 + 8 = 24dp.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        // Other settings section
        HeaderText(headerText = stringResource(Res.strings.settings))

        // GPS settings
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                1,
                Res.images.map_marker_outline,
                stringResource(Res.strings.settings_gps_title),
                stringResource(Res.strings.settings_gps_description),
            ),
            onItemClick = {
                onSettingsEvent(SettingsEvent.OpenGpsSettings)
            }, testTag = "gpsSettingsItem"
        )

        // Both conditions must hold. A logged-out user never sees this row, even if a secure
        // webmap configuration exists.
        if (uiState.value.isUserLoggedIn && uiState.value.securedWebmapSettings.hasSecureWebmapConfig) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    1,
                    Res.images.secured_webmap,
                    stringResource(Res.strings.settings_secured_webmap_title),
                    stringResource(Res.strings.settings_secured_webmap_description),
                ),
                onItemClick = {
                    onSettingsEvent(SettingsEvent.OpenSecuredWebmapSettings)
                }, testTag = "securedWebmapSettingsItem"
            )
        }

        // The device settings row is only composed when isWindows() is true.
        if (isWindows()) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    1,
                    Res.images.device_settings,
                    stringResource(Res.strings.settings_device_title),
                    stringResource(Res.strings.settings_device_description)
                ),
                onItemClick = {
                    onSettingsEvent(SettingsEvent.OpenDeviceSettings)
                },
                testTag = "deviceSettingsItem"
            )
        }

        // The sync row is always shown. Its badge is shown for existing installs and hidden when
        // isNewInstall is true.
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                2,
                Res.images.sync,
                stringResource(Res.strings.settings_sync_title),
                stringResource(Res.strings.settings_sync_description),
                showBadge = !uiState.value.isNewInstall
            ),
            onItemClick = {
                onSettingsEvent(SettingsEvent.OpenSyncSettings)
            },
            testTag = "syncSettingsItem"
        )

        // The offline cache and legacy-login rows are only offered while no user is logged in, the
        // inverse of the app chooser and logout button.
        if (!uiState.value.isUserLoggedIn) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    2,
                    Res.images.database,
                    stringResource(Res.strings.settings_offline_cache_title),
                    stringResource(Res.strings.settings_offline_cache_description)
                ),
                onItemClick = {
                    onSettingsEvent(SettingsEvent.OpenOfflineCache)
                },
                testTag = "offlineCacheItem"
            )

            // This row's title and subtitle come from the text() extension rather than
            // stringResource like the other rows.
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    4,
                    Res.images.enable_legacy_login,
                    Res.strings.settings_force_username_password.text(),
                    Res.strings.settings_force_username_password_subtitle.text(),
                ),
                onItemClick = {
                    onSettingsEvent(SettingsEvent.OpenLegacyLoginFlow)
                },
                testTag = "forceUsernamePassword"
            )
        }

        // The app logs row is left out entirely when isGovSec is true. UI tests locate it by the
        // backupSettingsItem tag.
        if (!uiState.value.isGovSec) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    3,
                    Res.images.save_disk_outline,
                    stringResource(Res.strings.settings_app_logs_title),
                    stringResource(Res.strings.settings_app_logs_description)
                ),
                onItemClick = {
                    onSettingsEvent(SettingsEvent.OpenAppLogs)
                }, testTag = "backupSettingsItem"
            )
        }

        // The network row is only composed when isDesktop() is true, and it reuses the sync image.
        if (isDesktop()) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    2,
                    Res.images.sync,
                    stringResource(Res.strings.settings_network_title),
                    stringResource(Res.strings.settings_network_description)
                ),
                onItemClick = {
                    onSettingsEvent(SettingsEvent.OpenNetworkSettings)
                },
                testTag = "networkSettingsItem"
            )
        }

        // The media attachments row has no condition and appears in every state.
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                2,
                Res.images.attachment_icon,
                stringResource(Res.strings.settings_media_attachments_title),
                stringResource(Res.strings.settings_media_attachments_description)
            ),
            onItemClick = {
                onSettingsEvent(SettingsEvent.OpenMediaAttachmentsSettings)
            },
            testTag = "mediaAttachmentsSettingsItem"
        )

        // Display and layout settings are hidden at Compact width, so they only show for Medium
        // and Expanded window classes.
        if (windowSize != WindowWidthSizeClass.Compact) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    6,
                    Res.images.display_and_layout_icon,
                    stringResource(Res.strings.settings_display_layout_title),
                    stringResource(Res.strings.settings_display_layout_description)
                ),
                onItemClick = {
                    onSettingsEvent(SettingsEvent.OpenDisplayAndLayoutSettings)
                },
                testTag = "displayAndLayoutSettingsItem"
            )
        }

        // Help and support section
        HeaderText(stringResource(Res.strings.help))
        // backendType alone decides the help target. UNITY_MAINTAIN and UNITY_CONSTRUCT each get a
        // product-specific introduction page, and any other value falls back to the general
        // documentation root.
        val backendType = uiState.value.backendType
        val supportUri =
            if (backendType == BackendType.UNITY_MAINTAIN) {
                "https://docs.example/Field/Maintain/Content/Introduction.htm"
            } else if (backendType == BackendType.UNITY_CONSTRUCT) {
                "https://docs.example/Field/Construct/Content/Introduction.htm"
            } else "https://docs.example/"
        // The help row hands both the UriHandler and the chosen address to the event, so opening
        // the page happens in the event handler, not here.
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                5,
                Res.images.help_outline,
                stringResource(Res.strings.settings_help_documentation),
            ),
            onItemClick = {
                onSettingsEvent(SettingsEvent.OpenHelpSupport(uriHandler, supportUri))
            }, testTag = "helpSettingsItem"
        )

        // About
        HeaderText(stringResource(Res.strings.additional_info))
        // The About row is unconditional, so the Additional info section is never empty.
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                7,
                Res.images.info_outline,
                stringResource(Res.strings.settings_about_title),
            ),
            onItemClick = {
                onSettingsEvent(SettingsEvent.OpenAbout)
            }, testTag = "aboutSettingsItem"
        )

        // The logout button only exists for logged-in users. The 20dp spacer plus spacing on both
        // sides leaves a 36dp gap below the About row.
        if (uiState.value.isUserLoggedIn) {
            Spacer(modifier = Modifier.height(20.dp))
            // The button fills the width minus 16dp padding on each side. Its click wraps onLogout
            // in a LogoutEvent instead of logging out directly.
            ModusButton(
                text = stringResource(Res.strings.logout),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .kmpTestTag("logoutButton")
                    .fillMaxWidth(),
                image = Res.images.logout,
                style = ButtonStyle.SECONDARY,
                onButtonClick = {
                    onSettingsEvent(SettingsEvent.LogoutEvent(onLogout))
                },
            )
        }
    }
}
