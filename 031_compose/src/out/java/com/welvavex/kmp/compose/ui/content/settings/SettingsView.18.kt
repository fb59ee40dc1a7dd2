/*
 * Builds the developer options settings screen as one composable that turns the current settings
 * state into a list of rows and shows at most one dialog on top. Reading `uiState.value` in the
 * body means the screen recomposes whenever the settings state changes. Row actions either raise a
 * local flag that opens a dialog or send a `SettingsEvent` through `onSettingsEvent`. The rows and
 * the screen title go to `SettingsSubView`. The dialog branch below it picks the first raised
 * flag.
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
import com.welvavex.data.Prefs
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Developer options screen: the dialogs' state, the list of settings rows and the dialog shown.
@Composable
fun DeveloperOptionsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onDemo: () -> Unit
) {
    // The four dialog flags are remembered, so they survive recomposition. Each one is later
    // handed, as the same `MutableState`, to the dialog it opens.
    val showDirectoryServerUrlDialog = remember { mutableStateOf(false) }
    val showPreplannedMapUpdateMode = remember { mutableStateOf(false) }
    val showLogLevelDialog = remember { mutableStateOf(false) }
    val showThemeDialog = remember { mutableStateOf(false) }

    // `stringResource` is composable, so every label is resolved here during composition rather
    // than inside the click lambdas.
    val title = stringResource(SharedRes.strings.settings_about_developer_settings)
    val attachmentText = stringResource(SharedRes.strings.settings_dev_attachment_auto_download)
    val textOfflineMaps = stringResource(SharedRes.strings.settings_dev_auto_download_offline_maps)
    val textWelvavexConnect =
        stringResource(SharedRes.strings.settings_enable_welvavex_connect_login)
    val configSyncOption =
        stringResource(SharedRes.strings.settings_dev_enable_config_sync_option)
    val fieldValidationOption =
        stringResource(SharedRes.strings.settings_dev_enable_field_validation_option)
    val fieldValidationSyncOption =
        stringResource(SharedRes.strings.settings_dev_enable_field_validation_sync_option)
    val smartFormsSyncOption =
        stringResource(SharedRes.strings.settings_dev_enable_smart_forms_sync_option)
    val textDirectoryServerUrl = stringResource(SharedRes.strings.settings_dev_directory_server_url)
    // This literal is formatted into the subtitle of row 2. It is not the value that
    // `resetDirectoryServerUrlText` sends, because that event carries no argument.
    val urlAynchronous = "https://directory.dev.example/v1/"
    val textSetDevDirectoryServer = stringResource(SharedRes.strings.settings_dev_set_dev_directory_server)
    // The second argument fills the placeholder of the subtitle resource with the URL above.
    val textDirectoryServerUrlSubtitle =
        stringResource(SharedRes.strings.settings_dev_directory_server_url_subtitle, urlAynchronous)

    val textPreplannedMapUpdateModeTitle = stringResource(SharedRes.strings.settings_dev_download_offline_map_sync_mode)

    // Remembered without keys because it only captures the remembered flag, whose identity never
    // changes. The same holds for the other "open dialog" lambdas.
    val updatePreplannedMapUpdateModeText = remember {
        { showPreplannedMapUpdateMode.value = true }
    }

    val updateDirectoryServerUrlText = remember {
        {
            showDirectoryServerUrlDialog.value = true
        }
    }

    // `let` binds `onSettingsEvent` as `it`. Keying `remember` on it rebuilds the lambda if the
    // caller passes a different callback.
    val resetDirectoryServerUrlText = onSettingsEvent.let {
        remember(onSettingsEvent) {
            {
                it(SettingsEvent.DefaultDevDirectoryServerUrlEvent)
            }
        }
    }

    // A null URL shows the localized "not set" text in the row. The dialog at 326 receives an
    // empty string instead.
    val directoryServerUrlText =
        uiState.value.developerOptionsSettings.directoryServerUrl
            ?: stringResource(SharedRes.strings.settings_dev_not_set)

    val downloadOfflineMapDescription = uiState.value.developerOptionsSettings.downloadOfflineMapsMode.description

    val offlineMapDownlaod = uiState.value.developerOptionsSettings.autoDownloadOfflineMaps

    val attachmentDownload = uiState.value.developerOptionsSettings.autoDownloadAttachments

    // Each toggle reads `uiState.value` when clicked, not a value captured at composition time, so
    // it always negates the current setting. The `State` object keeps its identity while its value
    // changes, so keying on `uiState` does not rebuild the lambda on every update. For example, if
    // `autoDownloadOfflineMaps` is false, a click sends
    // `SetSettingBooleanValueEvent(pk_dev_auto_download_offline_maps, true)`.
    val toggleOfflineMap = remember(uiState, onSettingsEvent) {
        {
            val autoDownload = !uiState.value.developerOptionsSettings.autoDownloadOfflineMaps
            // Unlike the other toggles, offline map download goes through the generic
            // boolean-preference event keyed by a `Prefs` constant rather than a dedicated event.
            onSettingsEvent(
                SettingsEvent.SetSettingBooleanValueEvent(
                    Prefs.pk_dev_auto_download_offline_maps,
                    autoDownload
                )
            )
        }
    }

    // The same negate-and-send pattern as above. For example, with attachments currently `true`, a
    // click sends `SetAutoDownloadAttachmentsEvent(false)`.
    val toggleAttachmentDownload = remember(uiState, onSettingsEvent) {
        {
            val autoDownload = !uiState.value.developerOptionsSettings.autoDownloadAttachments
            onSettingsEvent(SettingsEvent.SetAutoDownloadAttachmentsEvent(autoDownload))
        }
    }

    val enableWelvavexConnectLogin =
        uiState.value.developerOptionsSettings.enableWelvavexConnectLogin

    val enableConfigSync = uiState.value.developerOptionsSettings.enableConfigSyncOption

    val enableFieldValidation = uiState.value.developerOptionsSettings.enableFieldValidationOption

    val enableFieldValidationSync = uiState.value.developerOptionsSettings.enableFieldValidationSyncOption

    val enableSmartFormsSync = uiState.value.developerOptionsSettings.enableSmartFormsSyncOption

    val toggleWelvavexConnectLogin = remember(uiState, onSettingsEvent) {
        {
            // The local name is `autoDownload`, but the value sent is the negated connect-login
            // flag.
            val autoDownload = !uiState.value.developerOptionsSettings.enableWelvavexConnectLogin
            onSettingsEvent(SettingsEvent.SetWelvavexConnectLoginEnableEvent(autoDownload))
        }
    }

    val toggleConfigSync = remember(uiState, onSettingsEvent) {
        {
            val autoSync = !uiState.value.developerOptionsSettings.enableConfigSyncOption
            onSettingsEvent(SettingsEvent.SetConfigSyncOptionEnableEvent(autoSync))
        }
    }

    val toggleFieldValidation = remember(uiState, onSettingsEvent) {
        {
            val autoSync = !uiState.value.developerOptionsSettings.enableFieldValidationOption
            onSettingsEvent(SettingsEvent.SetFieldValidationOptionEnableEvent(autoSync))
        }
    }

    val toggleFieldValidationSync = remember(uiState, onSettingsEvent) {
        {
            val autoSync = !uiState.value.developerOptionsSettings.enableFieldValidationSyncOption
            onSettingsEvent(SettingsEvent.SetFieldValidationSyncOptionEnableEvent(autoSync))
        }
    }

    val toggleSmartFormsSync = remember(uiState, onSettingsEvent) {
        {
            val autoSync = !uiState.value.developerOptionsSettings.enableSmartFormsSyncOption
            onSettingsEvent(SettingsEvent.SetSmartFormsSyncOptionEnableEvent(autoSync))
        }
    }


    // Configure Cache Settings
    val configureCacheTitleClearWrkOrders = stringResource(SharedRes.strings.settings_dev_clear_work_orders)
    // All three cache rows use the same button label resource. Only their titles, descriptions and
    // events differ.
    val configureCacheClearWrkOrders = stringResource(SharedRes.strings.settings_dev_clear_cached_work_orders_now)
    val configureCacheButtonTextWrkOrders = stringResource(SharedRes.strings.settings_app_logs_clear_backups)
    val configureCacheTitleOfflineDb = stringResource(SharedRes.strings.settings_dev_clear_offline_db)
    val configureCacheOfflineDb = stringResource(SharedRes.strings.settings_dev_clear_offline_geo_db_now)
    val configureCacheButtonTextOfflineDb = stringResource(SharedRes.strings.settings_app_logs_clear_backups)
    val configureCacheTitleArtifacts = stringResource(SharedRes.strings.settings_dev_dev_clear_artifacts)
    val configureCacheArtifacts = stringResource(SharedRes.strings.settings_dev_clear_all_artifacts_now)
    val configureCacheButtonTextAtifacts = stringResource(SharedRes.strings.settings_app_logs_clear_backups)

    // Cache-clearing clicks only emit an event and carry no state. They are keyed on
    // `onSettingsEvent` alone.
    val clearWrkOrdersClick = remember(onSettingsEvent) {
        {
            onSettingsEvent(SettingsEvent.ClearWorkOrderEvent)
        }
    }
    val clearOfflineDbClick = remember(onSettingsEvent) {
        {
            onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfigDataEvent)
        }
    }

    val clearArtifactsClick = remember(onSettingsEvent) {
        {
            onSettingsEvent(SettingsEvent.ClearArtifactsEvent)
        }
    }

    val textTheme = stringResource(SharedRes.strings.settings_dev_appearance_theme)

    // A null log level makes row 12's description null. A null theme does the same for row 14 at
    // 196.
    val logLevel = uiState.value.developerOptionsSettings.logLevel

    val updateLogLevelText = remember {
        {
            showLogLevelDialog.value = true
        }
    }

    val textLogLevel = stringResource(SharedRes.strings.settings_dev_log_level)

    val updateThemeText = remember {
        {
            showThemeDialog.value = true
        }
    }

    val theme = uiState.value.developerOptionsSettings.theme

    // Welvavex connect
    val loginWelvavexConnect = remember(onSettingsEvent) {
        {
            onSettingsEvent(SettingsEvent.WelvavexConnectLoginEvent)
        }
    }
    val buttonTextTarget = stringResource(SharedRes.strings.settings_welvavex_connect_login)
    // This nested button is built outside the list and attached to row 16. It therefore uses id
    // 17, which skips that number in the outer list.
    val settingsButton =
        SettingsButtonSubItem(
            id = 17,
            title = "",
            onClick = loginWelvavexConnect,
            buttonText = buttonTextTarget
        )
    // Demo
    val textDemo = stringResource(SharedRes.strings.demo)
    // Wraps `onDemo` in a remembered lambda. Row 19 then gets the same instance across
    // recompositions unless the caller changes `onDemo`.
    val demoClick = remember(onDemo) {
        { onDemo() }
    }
    // build settingsSub items
    val settingsSubItems = listOf(
        SettingsTextSubItem(
            id = 1,
            title = textDirectoryServerUrl,
            description = directoryServerUrlText,
            onClick = updateDirectoryServerUrlText,
        ),
        SettingsTextSubItem(
            id = 2,
            title = textSetDevDirectoryServer,
            description = textDirectoryServerUrlSubtitle,
            onClick = resetDirectoryServerUrlText,
        ),
        SettingsSwitchSubItem(id = 3, title = attachmentText, onClick = toggleAttachmentDownload, checked = attachmentDownload),
        SettingsSwitchSubItem(id = 26, title = textOfflineMaps, onClick = toggleOfflineMap, checked = offlineMapDownlaod),
        SettingsTextSubItem(
            id = 27,title = textPreplannedMapUpdateModeTitle, onClick = updatePreplannedMapUpdateModeText, description = downloadOfflineMapDescription),
        SettingsHeaderSubItem(
            id = 7,
            title = stringResource(SharedRes.strings.settings_dev_cache)
        ),
        SettingsButtonSubItem(
            id = 8,
            title = configureCacheTitleClearWrkOrders,
            buttonText = configureCacheButtonTextWrkOrders,
            description = configureCacheClearWrkOrders,
            onClick = clearWrkOrdersClick
        ),
        SettingsButtonSubItem(
            id = 9,
            title = configureCacheTitleOfflineDb,
            buttonText = configureCacheButtonTextOfflineDb,
            description = configureCacheOfflineDb,
            onClick = clearOfflineDbClick
        ),
        SettingsButtonSubItem(
            id = 10,
            title = configureCacheTitleArtifacts,
            buttonText = configureCacheButtonTextAtifacts,
            description = configureCacheArtifacts,
            onClick = clearArtifactsClick
        ),
        SettingsHeaderSubItem(
            id = 11,
            title = stringResource(SharedRes.strings.settings_dev_logging)
        ),
        SettingsTextSubItem(
            id = 12,
            title = textLogLevel,
            description = logLevel?.name,
            onClick = updateLogLevelText,
        ),
        SettingsHeaderSubItem(
            id = 13,
            title = stringResource(SharedRes.strings.settings_dev_appearance)
        ),
        SettingsTextSubItem(
            id = 14,
            title = textTheme,
            description = theme?.toString(),
            onClick = updateThemeText,
        ),
        SettingsHeaderSubItem(
            id = 15,
            title = stringResource(SharedRes.strings.settings_welvavex_connect_login_header)
        ),
        SettingsSwitchSubItemWithSettingsButtonSubItem(
            id = 16,
            title = textWelvavexConnect,
            onClick = toggleWelvavexConnectLogin,
            checked = enableWelvavexConnectLogin,
            settingsButton = settingsButton
        ),
        SettingsHeaderSubItem(
            id = 18,
            title = stringResource(SharedRes.strings.settings_modus_ui_components_demo)
        ),
        SettingsTextSubItem(
            id = 19,
            title = textDemo,
            onClick = demoClick,
        ),
        SettingsHeaderSubItem(
            id = 20,
            title = stringResource(SharedRes.strings.settings_dev_enable_config_sync_option)
        ),
        SettingsSwitchSubItem(id = 21, title = configSyncOption, onClick = toggleConfigSync, checked = enableConfigSync),
        SettingsSwitchSubItem(id = 22, title = fieldValidationOption, onClick = toggleFieldValidation, checked = enableFieldValidation),
        SettingsSwitchSubItem(id = 23, title = fieldValidationSyncOption, onClick = toggleFieldValidationSync, checked = enableFieldValidationSync),
        SettingsHeaderSubItem(
            id = 24,
            title = stringResource(SharedRes.strings.settings_dev_enable_smart_forms_option)
        ),
        SettingsSwitchSubItem(id = 25, title = smartFormsSyncOption, onClick = toggleSmartFormsSync, checked = enableSmartFormsSync),
    )

    // The dialogs are drawn as later children of the `Box`, so they are composed after the
    // settings list.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // `settingsProductType` is passed as null for this screen. The full `uiState` and event
        // callback are forwarded alongside the built rows.
        SettingsSubView(
            uiState = uiState,
            settingsProductType = null,
            title = title,
            settingsSubItems = settingsSubItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )

        // Only the first raised flag in this order gets a dialog: directory server, log level,
        // theme, then preplanned map mode. If both the log level and theme flags were true, only
        // the log level dialog would show until its flag became false.
        when {
            showDirectoryServerUrlDialog.value -> {
                // Falls back to an empty string because the dialog takes a non-null current URL.
                val url = uiState.value.developerOptionsSettings.directoryServerUrl ?: ""

                // The dialog is handed the flag itself rather than its value, so it works on the
                // same state that opened it.
                DirectoryServerUrlDialog(
                    showDialog = showDirectoryServerUrlDialog,
                    currentDirectoryServerUrl = url,
                    onSettingsEvent = remember(onSettingsEvent) {
                        {
                            // Forwards each dialog event unchanged. The wrapper is remembered
                            // inside this branch, so it is created again each time the branch
                            // re-enters composition.
                            onSettingsEvent(it)
                        }
                    }
                )
            }

            showLogLevelDialog.value -> {
                val ll = uiState.value.developerOptionsSettings.logLevel
                // The selectable levels come from the top-level `uiState.logLevels`, not from
                // `developerOptionsSettings`.
                val levels = uiState.value.logLevels

                LogLevelDialog(
                    showDialog = showLogLevelDialog,
                    currentLogLevel = ll,
                    supportedLogLevels = levels,
                    onSettingsEvent = remember(onSettingsEvent) {
                        {
                            onSettingsEvent(it)
                        }
                    }
                )
            }

            showThemeDialog.value -> {
                val th = uiState.value.developerOptionsSettings.theme
                // The theme choices are fixed here in the order Light, System, Dark, regardless of
                // state.
                val themes = arrayOf(Theme.Light, Theme.System, Theme.Dark)
                ThemeDialog(
                    showDialog = showThemeDialog,
                    currentTheme = th,
                    supportedThemes = themes,
                    onSettingsEvent = remember(onSettingsEvent) {
                        {
                            onSettingsEvent(it)
                        }
                    }
                )
            }
            // The preplanned map mode dialog is checked last. It shows only when none of the other
            // three flags is raised.
            showPreplannedMapUpdateMode.value -> {
                // The current mode is read at composition time and passed as the dialog's initial
                // selection. Row 27 shows the same mode through its `description`.
                val downloadOfflineMapsMode = uiState.value.developerOptionsSettings.downloadOfflineMapsMode

                DownloadOfflineMapsModeDialog(
                    showDialog = showPreplannedMapUpdateMode,
                    currentDevPreplannedMapUpdateMode = downloadOfflineMapsMode,
                    onSettingsEvent = remember(onSettingsEvent) {{ onSettingsEvent(it)}}
                )
            }
        }
    }
}
