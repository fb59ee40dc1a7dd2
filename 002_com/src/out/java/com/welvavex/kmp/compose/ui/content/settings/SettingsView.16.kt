/*
 * Shows the developer settings screen by turning the fields of developerOptionsSettings into a
 * fixed list of row models and passing that list to SettingsSubView. A tap on a row does one of
 * two things: it sends a SettingsEvent through onSettingsEvent, or it sets one of three local
 * flags. A when block after the list then draws at most one dialog for the first flag that is set.
 * Each dialog gets its flag's state object and the same event callback, so any event it raises
 * goes to the same handler as the rows.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Developer options screen: builds the list of developer settings rows and shows whichever
// dialog is open on top of the settings sub view.
@Composable
fun DeveloperOptionsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onDemo: () -> Unit,
) {
    // These flags use remember, not rememberSaveable, and are not part of SettingsUiState, so they
    // reset to false when this composable leaves the composition.
    val showDirectoryServerUrlDialog = remember { mutableStateOf(false) }
    val showLogLevelDialog = remember { mutableStateOf(false) }
    val showThemeDialog = remember { mutableStateOf(false) }
    // Labels are resolved here in composable scope because stringResource cannot be called from
    // inside the click lambdas below.
    val title = stringResource(SharedRes.strings.settings_about_developer_settings)
    val directoryServerUrlTitle = stringResource(SharedRes.strings.settings_dev_directory_server_url)
    // A null URL shows the "not set" text as the subtitle, but the dialog further down gets an
    // empty string instead, so the two places treat a missing URL differently.
    val directoryServerUrlValue = uiState.value.developerOptionsSettings.directoryServerUrl ?: stringResource(SharedRes.strings.settings_dev_not_set)
    // The list is rebuilt on every recomposition. Ids are set by hand: 4 to 6 are skipped, and 17
    // belongs to the button nested in row 16. The lambdas for switch rows 3 and 16 read
    // uiState.value when clicked and send its negation, so a switch showing true sends false. Rows
    // 12 and 14 have no fallback text, so their subtitle is null when no log level or theme is
    // set. All three cache buttons use the same button label resource.
    val items = listOf<SettingsSubItem>(
        SettingsTextSubItem(
            id = 1,
            text = directoryServerUrlTitle,
            subtext = directoryServerUrlValue,
            onClick = { showDirectoryServerUrlDialog.value = true },
        ),
        SettingsTextSubItem(
            id = 2,
            text = stringResource(SharedRes.strings.settings_dev_set_dev_directory_server),
            subtext = stringResource(SharedRes.strings.settings_dev_directory_server_url_subtitle, "https://directory.services.dev.example/v1/"),
            onClick = { onSettingsEvent(SettingsEvent.DefaultDevDirectoryServerUrlEvent) },

        ),


        SettingsSwitchSubItem(
            id = 3,
            text = stringResource(SharedRes.strings.settings_dev_attachment_auto_download),
            onClick = {
                val value = !uiState.value.developerOptionsSettings.autoDownloadAttachments
                onSettingsEvent(SettingsEvent.SetAutoDownloadAttachmentsEvent(autoDownloadAttachments = value))
            },
            initialValue = uiState.value.developerOptionsSettings.autoDownloadAttachments,
        ),

        SettingsHeaderSubItem(
            id = 7,
            text = stringResource(SharedRes.strings.settings_dev_cache)

        ),
        SettingsButtonSubItem(
            id = 8,
            text = stringResource(SharedRes.strings.settings_dev_clear_work_orders),
            onClick = { onSettingsEvent(SettingsEvent.ClearWorkOrderEvent) },
            buttonLabel = stringResource(SharedRes.strings.settings_app_logs_clear_backups),
            subtext = stringResource(SharedRes.strings.settings_dev_clear_cached_work_orders_now)
        ),
        SettingsButtonSubItem(
            id = 9,
            text = stringResource(SharedRes.strings.settings_dev_clear_offline_db),
            onClick = { onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfigDataEvent) },
            buttonLabel = stringResource(SharedRes.strings.settings_app_logs_clear_backups),
            subtext = stringResource(SharedRes.strings.settings_dev_clear_offline_geo_db_now)
        ),
        SettingsButtonSubItem(
            id = 10,
            text = stringResource(SharedRes.strings.settings_dev_dev_clear_artifacts),
            onClick = { onSettingsEvent(SettingsEvent.ClearArtifactsEvent) },
            buttonLabel = stringResource(SharedRes.strings.settings_app_logs_clear_backups),
            subtext = stringResource(SharedRes.strings.settings_dev_clear_all_artifacts_now)
        ),
        SettingsHeaderSubItem(
            id = 11,
            text = stringResource(SharedRes.strings.settings_dev_logging)
        ),
        SettingsTextSubItem(
            id = 12,
            text = stringResource(SharedRes.strings.settings_dev_log_level),
            subtext = uiState.value.developerOptionsSettings.logLevel?.name,
            onClick = { showLogLevelDialog.value = true }
        ),
        SettingsHeaderSubItem(
            id = 13,
            text = stringResource(SharedRes.strings.settings_dev_appearance)
        ),
        SettingsTextSubItem(
            id = 14,
            text = stringResource(SharedRes.strings.settings_dev_appearance_theme),
            subtext = uiState.value.developerOptionsSettings.theme?.toString(),
            onClick = { showThemeDialog.value = true }
        ),
        SettingsHeaderSubItem(
            id = 15,
            text = stringResource(SharedRes.strings.settings_welvavex_connect_login_header)
        ),
        SettingsSwitchSubItemWithSettingsButtonSubItem(
            id = 16,
            onClick = { onSettingsEvent(SettingsEvent.SetWelvavexConnectLoginEnableEvent(!uiState.value.developerOptionsSettings.enableWelvavexConnectLogin)) },
            text = stringResource(SharedRes.strings.settings_enable_welvavex_connect_login),
            initialValue = uiState.value.developerOptionsSettings.enableWelvavexConnectLogin,
            settingsButton = SettingsButtonSubItem(id = 17, buttonLabel = stringResource(SharedRes.strings.settings_welvavex_connect_login), onClick = { onSettingsEvent(SettingsEvent.WelvavexConnectLoginEvent) }, text = "")

        ),
        SettingsHeaderSubItem(
            id = 18,
            text = stringResource(SharedRes.strings.settings_modus_ui_components_demo)
        ),
        SettingsTextSubItem(
            id = 19,
            text = stringResource(SharedRes.strings.demo),
            onClick = { onDemo() }
        ))

    // Children of a Box are drawn in order, so a dialog emitted after SettingsSubView is layered
    // over the list.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The second argument is passed as null.
        SettingsSubView(uiState, null, title = title, items = items, onSettingsEvent = onSettingsEvent, windowSize = windowSize)
        // Branches are checked in order and only the first true flag is drawn. For example, if the
        // log level and theme flags were both true, only LogLevelDialog would show, and
        // ThemeDialog would appear only after the log level flag went back to false.
        when {
            showDirectoryServerUrlDialog.value -> {
                // The flag's state object is passed, not its value, so the dialog receives the
                // same state that controls whether it is shown.
                DirectoryServerUrlDialog(
                    showDirectoryServerUrlDialog,
                    url = uiState.value.developerOptionsSettings.directoryServerUrl ?: "",
                    { onSettingsEvent(it) }
                )
            }

            showLogLevelDialog.value -> {
                // Both the current level and the list of choices come from uiState, so a change to
                // the available levels in state shows up here without any edit to this file.
                LogLevelDialog(showLogLevelDialog, uiState.value.developerOptionsSettings.logLevel, uiState.value.logLevels, { onSettingsEvent(it) })
            }

            showThemeDialog.value -> {
                // The theme choices are a fixed array in the order Light, System, Dark, not read
                // from uiState, so adding a theme means editing this array.
                ThemeDialog(showThemeDialog, uiState.value.developerOptionsSettings.theme, arrayOf(Theme.Light, Theme.System, Theme.Dark), { onSettingsEvent(it) })
            }
        }

    }
}
