package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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

@Composable
fun DeveloperOptionsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onDemo: () -> Unit,
) {
    // The list is rebuilt on every recomposition and is not remembered, so each pass reads the
    // current uiState values. The order of the add calls is the order the rows are handed to
    // SettingsSubView.
    val settingsSubItemList = mutableListOf<SettingsSubItem>()

    // The dialog flags are remembered, so an open dialog survives the recompositions that rebuild
    // the list.
    val showDirectoryServerUrlDialog = remember {
        mutableStateOf(value = false)
    }
    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 1,
            title = stringResource(resource = SharedRes.strings.settings_dev_directory_server_url),
            data = uiState.value.developerOptionsSettings.directoryServerUrl
                ?: stringResource(resource = SharedRes.strings.settings_dev_not_set),
        ) {
            // Only the flag is set here. The dialog itself is composed in the when block below and
            // receives this same state object.
            showDirectoryServerUrlDialog.value = true
        },
    )

    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 2,
            title = stringResource(resource = SharedRes.strings.settings_dev_set_dev_directory_server),
            data = stringResource(
                resource = SharedRes.strings.settings_dev_directory_server_url_subtitle,
                "https://directory.services.dev.example/v1/",
            ),
        ) {
            // The URL in the subtitle is display text only. The event carries no URL.
            onSettingsEvent(SettingsEvent.DefaultDevDirectoryServerUrlEvent)
        },
    )

    // The click handler reads uiState.value when it runs, not when the row is built, so the event
    // always carries the negation of the latest stored value.
    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 3,
            title = stringResource(resource = SharedRes.strings.settings_dev_attachment_auto_download),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetAutoDownloadAttachmentsEvent(
                        autoDownloadAttachments = !uiState.value.developerOptionsSettings.autoDownloadAttachments,
                    ),
                )
            },
            toggle = uiState.value.developerOptionsSettings.autoDownloadAttachments,
        ),
    )

    // Ids 4 to 6 are not used. Ids in this list only need to match what SettingsSubView expects of
    // them, which is not shown here.
    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 7,
            title = stringResource(resource = SharedRes.strings.settings_dev_cache),
        ),
    )

    settingsSubItemList.add(
        element = SettingsButtonSubItem(
            id = 8,
            title = stringResource(resource = SharedRes.strings.settings_dev_clear_work_orders),
            subtitle = stringResource(resource = SharedRes.strings.settings_dev_clear_cached_work_orders_now),
            onClick = {
                onSettingsEvent(SettingsEvent.ClearWorkOrderEvent)
            },
            buttonText = stringResource(resource = SharedRes.strings.settings_app_logs_clear_backups),
        ),
    )
    settingsSubItemList.add(
        element = SettingsButtonSubItem(
            id = 9,
            title = stringResource(resource = SharedRes.strings.settings_dev_clear_offline_db),
            subtitle = stringResource(resource = SharedRes.strings.settings_dev_clear_offline_geo_db_now),
            onClick = {
                onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfigDataEvent)
            },
            buttonText = stringResource(resource = SharedRes.strings.settings_app_logs_clear_backups),
        ),
    )

    settingsSubItemList.add(
        element = SettingsButtonSubItem(
            id = 10,
            title = stringResource(resource = SharedRes.strings.settings_dev_dev_clear_artifacts),
            subtitle = stringResource(resource = SharedRes.strings.settings_dev_clear_all_artifacts_now),
            onClick = {
                onSettingsEvent(SettingsEvent.ClearArtifactsEvent)
            },
            buttonText = stringResource(resource = SharedRes.strings.settings_app_logs_clear_backups),
        ),
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 11,
            title = stringResource(resource = SharedRes.strings.settings_dev_logging),
        ),
    )

    val showLogLevelDialog = remember {
        mutableStateOf(value = false)
    }
    // If logLevel is null, data is null. Unlike the directory server row, there is no not-set
    // fallback text.
    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 12,
            title = stringResource(resource = SharedRes.strings.settings_dev_log_level),
            data = uiState.value.developerOptionsSettings.logLevel?.name,
        ) {
            showLogLevelDialog.value = true
        },
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 13,
            title = stringResource(resource = SharedRes.strings.settings_dev_appearance),
        ),
    )

    val showThemeDialog = remember {
        mutableStateOf(value = false)
    }
    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 14,
            title = stringResource(resource = SharedRes.strings.settings_dev_appearance_theme),
            data = uiState.value.developerOptionsSettings.theme?.toString(),
        ) {
            showThemeDialog.value = true
        },
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 15,
            title = stringResource(resource = SharedRes.strings.settings_welvavex_connect_login_header),
        ),
    )

    // This button is never added to the list on its own. It is nested inside row 16 as its
    // subItem, which is why it is built first and has id 17 although it comes after 16. Its title
    // is left empty.
    val loginButton = SettingsButtonSubItem(
        id = 17,
        title = "",
        onClick = {
            onSettingsEvent(SettingsEvent.WelvavexConnectLoginEvent)
        },
        buttonText = stringResource(resource = SharedRes.strings.settings_welvavex_connect_login),
    )
    // The switch and the login button share this single row. Its toggle reads
    // enableWelvavexConnectLogin, and its click sends the negated value.
    settingsSubItemList.add(
        element = SettingsSwitchSubItemWithSettingsButtonSubItem(
            id = 16,
            title = stringResource(resource = SharedRes.strings.settings_enable_welvavex_connect_login),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetWelvavexConnectLoginEnableEvent(
                        enable = !uiState.value.developerOptionsSettings.enableWelvavexConnectLogin,
                    ),
                )
            },
            toggle = uiState.value.developerOptionsSettings.enableWelvavexConnectLogin,
            subItem = loginButton,
        ),
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 18,
            title = stringResource(SharedRes.strings.settings_modus_ui_components_demo),
        ),
    )

    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 19,
            title = stringResource(SharedRes.strings.demo),
        ) {
            onDemo()
        },
    )

    // The header and switch 21 below use the same string resource for their titles.
    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 20,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_config_sync_option),
        ),
    )

    // As with the other switches, the enable value is computed from the current setting when the
    // click happens.
    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 21,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_config_sync_option),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetConfigSyncOptionEnableEvent(
                        enable = !uiState.value.developerOptionsSettings.enableConfigSyncOption,
                    ),
                )
            },
            toggle = uiState.value.developerOptionsSettings.enableConfigSyncOption,
        ),
    )

    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 22,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_field_validation_option),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetFieldValidationOptionEnableEvent(
                        enable = !uiState.value.developerOptionsSettings.enableFieldValidationOption,
                    ),
                )
            },
            toggle = uiState.value.developerOptionsSettings.enableFieldValidationOption,
        ),
    )

    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 23,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_field_validation_sync_option),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetFieldValidationSyncOptionEnableEvent(
                        enable = !uiState.value.developerOptionsSettings.enableFieldValidationSyncOption,
                    ),
                )
            },
            toggle = uiState.value.developerOptionsSettings.enableFieldValidationSyncOption,
        ),
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 24,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_smart_forms_option),
        ),
    )

    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 25,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_smart_forms_sync_option),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetSmartFormsSyncOptionEnableEvent(
                        enable = !uiState.value.developerOptionsSettings.enableSmartFormsSyncOption,
                    ),
                )
            },
            toggle = uiState.value.developerOptionsSettings.enableSmartFormsSyncOption,
        ),
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // onBackClick is null for this page. The same uiState and onSettingsEvent objects are
        // passed through unchanged.
        SettingsSubView(
            uiState,
            onBackClick = null,
            pageTitle = stringResource(
                resource = SharedRes.strings.settings_about_developer_settings,
            ),
            settingsSubItemList = settingsSubItemList,
            onSettingsEvent,
            windowSize,
        )

        // At most one dialog is shown, in this order of priority.
        when {
            // The flags are independent. If two are true, only the first matching branch is shown,
            // and the later flag stays set until the earlier one is cleared.
            showDirectoryServerUrlDialog.value -> {
                DirectoryServerUrlDialog(
                    showDirectoryServerUrlDialog,
                    currentUrl = uiState.value.developerOptionsSettings.directoryServerUrl ?: "",
                    { onSettingsEvent(it) },
                )
            }
            showLogLevelDialog.value -> {
                LogLevelDialog(
                    showLogLevelDialog,
                    currentLogLevel = uiState.value.developerOptionsSettings.logLevel,
                    logLevels = uiState.value.logLevels,
                    onSettingsEvent = { onSettingsEvent(it) },
                )
            }
            showThemeDialog.value -> {
                ThemeDialog(
                    showThemeDialog,
                    currentTheme = uiState.value.developerOptionsSettings.theme,
                    themes = arrayOf(Theme.Light, Theme.System, Theme.Dark),
                    { onSettingsEvent(it) },
                )
            }
        }
    }
}
