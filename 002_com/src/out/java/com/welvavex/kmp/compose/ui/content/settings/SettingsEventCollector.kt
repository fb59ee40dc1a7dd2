/*
 * Turns each settings event into its effect. Depending on the event, it runs a callback the event
 * carries, writes or deletes a keyed value in the settings manager, updates the view model's UI
 * state flow, or acts on logs, backups, location tracking, sync, directory URLs or login tokens.
 * The collector holds no state of its own. It reads and changes the view model's state holders,
 * such as `_uiState` and `_locationPermissionState`, directly. Every event is reported to
 * analytics first and then routed through one `when`. Some branches raise more events through
 * `viewModel.onSettingsEvent`, such as a permission state or a snackbar message, instead of
 * setting that state inline.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.DeniedException
import com.welvavex.kmp.util.clearLogFile
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.logLevelStateFlow
import com.welvavex.settings.clearBackups
import com.welvavex.settings.getBackupFiles
import com.welvavex.settings.zip
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.WelvavexConnectApi
import unnamed.getCleanedString
import unnamed.getExternalDocumentRoot
import unnamed.tokenStoreWithKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * A `FlowCollector`, so it is meant to be handed to a flow's `collect`. Collection is sequential:
 * `emit` runs once per event and finishes one event before the next is delivered. Slow suspending
 * work inside a branch therefore delays every later event, unless that branch launches it
 * elsewhere.
 */
private class SettingsEventCollector(
    private val viewModel: SettingsViewModel,
    val scope: CoroutineScope
) : FlowCollector<SettingsEvent> {

    /**
     * Analytics tracking comes before the dispatch, so events whose branches do nothing are still
     * recorded.
     */
    override suspend fun emit(value: SettingsEvent) {

        // Track Analytics Setting Event
        viewModel.trackAnalyticsSettingEvent(value, viewModel.analytics)

        // The branches without `is` match by equality, which means those events are singleton
        // objects rather than classes carrying data.
        when (value) {

            is SettingsEvent.LogoutEvent -> {
                // Logout is left entirely to the callback the event carries; the collector does no
                // clean-up of its own here.
                value.onLogout.invoke()
            }

            is SettingsEvent.CloseEvent -> {
                debug("Closing Settings...")
                value.onClose.invoke()
            }

            is SettingsEvent.SwitchEvent -> {
                debug("Navigating to App Chooser...")
                value.onSwitch.invoke()
            }

            is SettingsEvent.SettingsItemSelectEvent -> {
                // `update` does an atomic read-modify-write on the state flow, and `copy` keeps
                // every other UI field as it was.
                viewModel._uiState.update { currentState ->
                    currentState.copy(selectedSettingsScreen = value.screen)
                }
            }

            is SettingsEvent.SendAppLogsOnlyEvent -> {

                // Log Archive File
                zip(
                    listOf(
                        "${getExternalDocumentRoot()}/UnityField.txt",
                        "${getExternalDocumentRoot()}/UnityFieldBackup.txt"
                    ),
                    fileName = "backup.zip",
                    viewModel.driverFactory.databaseRootDirectory
                )?.let {
                    // `zip` returns a nullable archive. A non-null archive is mailed together with
                    // the user currently in UI state, and a null result falls through to the `run`
                    // block below.
                    viewModel.sendSupportEmail(it, viewModel.uiState.value.user)
                } ?: run {
                    // On failure the error is logged, and `snackBarText` is set so the screen can
                    // show the localized error message.
                    errorLog("Could not create a backup file!")
                    viewModel._uiState.update {
                        it.copy(
                            snackBarText = text(SharedRes.strings.settings_app_logs_create_error)
                        )
                    }
                }
            }

            is SettingsEvent.SendAppLogsWithBackupsEvent -> {
                // When someone is logged in, only that user's directory is archived. Otherwise
                // every user known on the device is included. Each directory name is built as
                // cleaned organisation name plus "_" plus cleaned user name, so organisation X and
                // user Y give "<cleaned X>_<cleaned Y>".
                val userDirectories = if (viewModel.uiState.value.isUserLoggedIn) {
                    listOf(
                        viewModel.databaseFactory.getUserDirectory(
                            viewModel.uiState.value.user.organisation,
                            viewModel.uiState.value.user.username
                        )
                    )
                } else {
                    viewModel.globalDataRepository.queryDeviceUsers().map {
                        "${it.organisation_name.getCleanedString()}_${it.user_name.getCleanedString()}"
                    }
                }
                // `getBackupFiles` gathers files under the database root for those user
                // directories, with the third argument passed positionally as `true`. The list is
                // packed into "backup.zip" in the same root directory the logs-only branch uses.
                zip(
                    getBackupFiles(
                        directoryPath = viewModel.driverFactory.databaseRootDirectory,
                        userDirectories,
                        true
                    ),
                    fileName = "backup.zip",
                    viewModel.driverFactory.databaseRootDirectory
                )?.let {
                    viewModel.sendSupportEmail(it, viewModel.uiState.value.user)
                } ?: run {
                    errorLog("Could not create a backup file!")
                    viewModel._uiState.update {
                        it.copy(
                            snackBarText = text(SharedRes.strings.settings_app_logs_create_error)
                        )
                    }
                }
            }

            is SettingsEvent.ClearLogsEvent -> {
                // Only UnityField.txt is cleared here; UnityFieldBackup.txt, which the logs-only
                // archive also includes, is left untouched.
                info("Clearing UnityField.txt..")
                clearLogFile("UnityField.txt")
            }

            is SettingsEvent.ClearBackupsEvent -> {
                // Called with no arguments, unlike `getBackupFiles` above, which was given the
                // database root and the user directories.
                clearBackups()
            }

            is SettingsEvent.SendBackupsEvent -> {
            }

            is SettingsEvent.EnableUseMetricUnitsEvent -> {
                // Stores the boolean under a fixed string key. The same key string has to be used
                // wherever this setting is read back.
                viewModel.settingsManager.setSettingValue(
                    "pk_units_metric",
                    value.isEnabled
                )
            }

            is SettingsEvent.EnableOnScreenKeyboard -> {
                viewModel.settingsManager.setSettingValue(
                    "pk_on_screen_keyboard",
                    value.isEnabled
                )
            }

            is SettingsEvent.ToggleWelvavexMobileManagerEvent -> {
                viewModel.settingsManager.setSettingValue(
                    "pk_welvavex_mobile_manager",
                    value.isEnabled
                )
            }

            is SettingsEvent.TogglePhotoTimestamp -> {
                viewModel.settingsManager.setSettingValue(
                    "pk_welvavex_photo_timestamp",
                    value.isEnabled
                )
            }

            is SettingsEvent.SetAntennaHeightEvent -> {
                // The value is stored as the event's `heightMeters`, so it is always in meters,
                // whatever unit setting is active.
                viewModel.settingsManager.setSettingValue(
                    "pk_antenna_height",
                    value.heightMeters
                )
            }

            is SettingsEvent.EnableLocationTrackingEvent -> {

                // Only enabling is handled. An event with `isEnabled` false changes nothing in
                // this branch, and tracking is not stopped here.
                if (value.isEnabled) {

                    info("SettingsViewModel - Starting Location Tracking.")

                    // The permission state is set to Granted before tracking starts. If
                    // `startTracking` throws one of the two denial exceptions, the state is then
                    // overwritten with the matching denial and tracking is stopped. Any other
                    // exception is not caught here and propagates out of `emit`.
                    try {
                        // Start the location tracking.
                        viewModel.onSettingsEvent(
                            SettingsEvent.LocationPermissionEvent(LocationPermissionState.Granted)
                        )

                        viewModel.locationManager.startTracking()
                    } catch (error: DeniedAlwaysException) {
                        info("Location Permission - Always Denied by User")
                        viewModel.onSettingsEvent(
                            SettingsEvent.LocationPermissionEvent(LocationPermissionState.DeniedAlways)
                        )
                        viewModel.locationManager.stopTracking()
                    } catch (error: DeniedException) {
                        info("Location Permission - Denied by User")
                        viewModel.onSettingsEvent(
                            SettingsEvent.LocationPermissionEvent(LocationPermissionState.Denied)
                        )
                        viewModel.locationManager.stopTracking()
                    }
                }
            }

            is SettingsEvent.LocationPermissionEvent -> {
                info("SettingsViewModel - LocationPermissionEvent: ${value.state}")
                // Plain assignment to the state flow's value, so the latest event wins and anyone
                // observing `_locationPermissionState` sees the new state.
                viewModel._locationPermissionState.value = value.state
            }

            is SettingsEvent.CopyrightEvent -> {
                //not implemented
            }

            is SettingsEvent.MappingEvent -> {
                //not implemented
            }

            is SettingsEvent.AccessHelpEvent -> {
                //not implemented
            }

            is SettingsEvent.PrivacyPolicyEvent -> {
                // The page opens through the platform URI handler that the event carries, not
                // through anything held by the view model.
                value.uriHandler.openUri("https://vendor.example/data-privacy-center")
            }

            is SettingsEvent.EnableDevSettingsEvent -> {
                // This branch can only switch developer options on; nothing in this collector sets
                // the flag back to false.
                viewModel._uiState.update { currentState ->
                    currentState.copy(
                        isDeveloperOptionsEnabled = true
                    )
                }
            }

            is SettingsEvent.EnableAutoSyncEvent -> {
                // The order is: persist the choice, mirror it into `syncSettings` so the screen
                // updates without rereading the store, then start or cancel automatic sync to
                // match.
                viewModel.settingsManager.setSettingValue(
                    "pk_auto_sync_enable",
                    value.isEnabled
                )
                viewModel._uiState.update {
                    it.copy(
                        syncSettings = it.syncSettings.copy(autoSyncEnabled = value.isEnabled)
                    )
                }
                if (value.isEnabled) {
                    viewModel.syncManager.startAutoSync()
                } else {
                    viewModel.syncManager.cancelAutoSync()
                }
            }

            is SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent -> {
                // The Wi-Fi-only flag is persisted and mirrored, but sync is not restarted here.
                // Any change in behaviour depends on how the sync manager reads this flag.
                viewModel.settingsManager.setSettingValue(
                    "pk_auto_sync_wifi_only",
                    value.isEnabled
                )
                viewModel._uiState.update {
                    it.copy(
                        syncSettings = it.syncSettings.copy(autoSyncWiFiOnlyEnabled = value.isEnabled)
                    )
                }
            }

            is SettingsEvent.SyncDownloadIntervalEvent -> {
                // A null option means the default. The key is deleted rather than stored, and the
                // UI shows the label of the first entry in `downloadIntervalOptions`. An option
                // whose `durationInSeconds` is 3600 stores 3600, and its own label is shown.
                if (value.selectedIntervalOption == null) {
                    viewModel.settingsManager.deleteSettingValue("pk_auto_sync_download_interval_seconds")
                } else {
                    viewModel.settingsManager.setSettingValue(
                        "pk_auto_sync_download_interval_seconds",
                        value.selectedIntervalOption.durationInSeconds
                    )
                }
                viewModel._uiState.update {
                    it.copy(
                        syncSettings = it.syncSettings.copy(
                            autoSyncDownloadInterval = value.selectedIntervalOption?.label
                                ?: SettingsOptions.downloadIntervalOptions[0].label
                        )
                    )
                }
            }

            is SettingsEvent.SyncMaxUploadFrequencyEvent -> {
                // Same null-means-default rule as the download interval. The fallback label comes
                // from the first entry of `maxUploadFrequencyOptions`.
                if (value.selectedIntervalOption == null) {
                    viewModel.settingsManager.deleteSettingValue("pk_auto_sync_max_upload_frequency_seconds")
                } else {
                    viewModel.settingsManager.setSettingValue(
                        "pk_auto_sync_max_upload_frequency_seconds",
                        value.selectedIntervalOption.durationInSeconds
                    )
                }
                viewModel._uiState.update {
                    it.copy(
                        syncSettings = it.syncSettings.copy(
                            autoSyncMaxUploadFrequency = value.selectedIntervalOption?.label
                                ?: SettingsOptions.maxUploadFrequencyOptions[0].label
                        )
                    )
                }
            }

            is SettingsEvent.SyncRegularIntervalEvent -> {
                // Same rule again. The stored key is used exactly as written here, and the default
                // label comes from the first entry of `syncOnOpenOptions`.
                if (value.selectedIntervalOption == null) {
                    viewModel.settingsManager.deleteSettingValue("pk_sync_regular_interval_secconds")
                } else {
                    viewModel.settingsManager.setSettingValue(
                        "pk_sync_regular_interval_secconds",
                        value.selectedIntervalOption.durationInSeconds
                    )
                }
                viewModel._uiState.update {
                    it.copy(
                        syncSettings = it.syncSettings.copy(
                            syncRegularInterval = value.selectedIntervalOption?.label
                                ?: SettingsOptions.syncOnOpenOptions[0].label
                        )
                    )
                }
            }

            is SettingsEvent.DevDirectoryServerUrl -> {
                // The global preference tables are cleared for the new URL before that URL is
                // saved as the directory server setting.
                viewModel.clearGlobalPreferenceDBTables(directoryServerUrl = value.url)
                viewModel.settingsManager.setSettingValue(
                    "pk_directory_server_url",
                    value.url
                )
            }

            is SettingsEvent.DefaultDevDirectoryServerUrlEvent -> {
                // Toggles between the development and the production directory service
                val directoryServerUrl =
                    if ("https://directory.dev.example/v1/" == viewModel.uiState.value.developerOptionsSettings.directoryServerUrl) {
                        "https://directory.example/v1/"
                    } else {
                        "https://directory.dev.example/v1/"
                    }

                // Any current value other than the development URL switches to development,
                // including a custom URL set through `DevDirectoryServerUrl`. The current value is
                // read from uiState, not from the settings store. The tables are then cleared and
                // the URL saved, in the same order as the custom-URL branch.
                viewModel.clearGlobalPreferenceDBTables(directoryServerUrl = directoryServerUrl)
                viewModel.settingsManager.setSettingValue(
                    "pk_directory_server_url",
                    directoryServerUrl
                )
            }

            is SettingsEvent.SetAutoDownloadAttachmentsEvent -> {
                viewModel.settingsManager.setSettingValue(
                    "pk_dev_attachment_auto_download",
                    value.isEnabled
                )
            }

            SettingsEvent.ClearArtifactsEvent -> {
                // The settings manager does the clearing, so which data counts as an artifact is
                // decided there.
                viewModel.settingsManager.clearArtifacts()
            }

            is SettingsEvent.ClearOfflineMapAreasDataEvent -> {
                // Launched in the view model's scope, not this collector's `scope`, so `emit`
                // returns at once and the clearing runs on its own. Because it is the `block` of
                // `launch`, `ClearOfflineMapAreasDataBlock` must be a suspending `CoroutineScope`
                // receiver function.
                viewModel.viewModelScope.launch(
                    block = ClearOfflineMapAreasDataBlock(
                        viewModel
                    )
                )
            }

            SettingsEvent.ClearWorkflowsAndConfigDataEvent -> {
                // Same pattern as the offline map areas: the work runs asynchronously in the view
                // model's scope, and no completion is awaited here.
                viewModel.viewModelScope.launch(
                    block = ClearWorkflowsAndConfigDataBlock(
                        viewModel
                    )
                )
            }

            SettingsEvent.ClearWorkOrderEvent -> {
            }

            is SettingsEvent.LogLevelEvent -> {
                // Replaces the global log level outright; the previous level is ignored.
                logLevelStateFlow.update { _ ->
                    value.level
                }
            }

            is SettingsEvent.ThemeEvent -> {
                // The theme is stored as its `toString()` text, so the code that reads it back
                // must parse that same text form.
                viewModel.settingsManager.setSettingValue(
                    "pk_theme",
                    value.theme.toString()
                )
            }

            is SettingsEvent.ShowProgress -> {
                // The progress text and its visibility are set in one update, so observers never
                // see one changed without the other.
                viewModel._uiState.update { currentValue ->
                    currentValue.copy(
                        loadDataText = value.message,
                        showLoadData = value.showProgress
                    )
                }
            }

            is SettingsEvent.ShowSnackbar -> {
                // Only sets the text. This collector never clears `snackBarText`, so clearing it
                // is left to whoever shows it.
                viewModel._uiState.update { currentValue ->
                    currentValue.copy(
                        snackBarText = value.message
                    )
                }
            }

            is SettingsEvent.ToggleSecureWebmapPromptOnInitialLogin -> {
                // Unlike the other toggles, this one goes through `setUserSettingValue` instead of
                // `setSettingValue`.
                viewModel.settingsManager.setUserSettingValue(
                    "pk_secured_webmap_prompt_on_initial_login",
                    value.isEnabled
                )
            }

            is SettingsEvent.SecureWebmapLoginRequest -> {
                // Changes the shared `loginAuthConfig` object in place. Nothing here starts a
                // login; code that reads this config later gets the new client id and base URL.
                loginAuthConfig.apply {
                    clientId = value.clientId
                    baseUrl = value.oAuthBaseUrl
                }
            }

            is SettingsEvent.SslTrustStoreEvent -> {
                // A null trust store deletes the key. The key names match the standard JSSE system
                // property names, but storing them here does not set any system property.
                if (value.trustStore == null) {
                    viewModel.settingsManager.deleteSettingValue("javax.net.ssl.trustStore")
                } else {
                    viewModel.settingsManager.setSettingValue("javax.net.ssl.trustStore", value.trustStore)
                }
            }

            is SettingsEvent.SslTrustStoreTypeEvent -> {
                // Same null-deletes rule as the trust store path, applied to its type.
                if (value.trustStoreType == null) {
                    viewModel.settingsManager.deleteSettingValue("javax.net.ssl.trustStoreType")
                } else {
                    viewModel.settingsManager.setSettingValue(
                        "javax.net.ssl.trustStoreType",
                        value.trustStoreType
                    )
                }
            }

            is SettingsEvent.SetWelvavexConnectLoginEnableEvent -> {
                // Persisted and also written to the `GlobalState` singleton, so code reading the
                // singleton sees the change without going to the settings store.
                viewModel.settingsManager.setSettingValue(
                    "pk_dev_enable_welvavex_connect",
                    value.isEnabled
                )
                //Update the Global Singleton.
                GlobalState.welvavexConnectEnabled = value.isEnabled
            }

            is SettingsEvent.WelvavexConnectLoginEvent -> {

                // After a successful token request, the access token is read back from the token
                // store keyed "TC-OAuth-Key" within the view model's credentials, and then written
                // to the static `WelvavexConnectApi.ACCESS_TOKEN`.
                val tokenResponse = viewModel.welvavexConnectRepository.getAccessToken()
                if (tokenResponse.status == AuthenticationStatus.SUCCESS) {

                    val tokenStore = tokenStoreWithKey(
                        viewModel.credentials, "TC-OAuth-Key"
                    )
                    // `?.` turns a missing store into a null token, and `isNullOrEmpty` counts
                    // that as empty. So the first branch runs only when the store exists and its
                    // token is non-empty.
                    if (tokenStore?.accessToken.isNullOrEmpty().not()
                    ) {
                        // The `!!` cannot throw, because the check above already proved that
                        // `tokenStore` is non-null.
                        WelvavexConnectApi.ACCESS_TOKEN = tokenStore!!.accessToken
                    } else {
                        // A missing store or an empty token shows the same error snackbar as a
                        // failed token request, via the ShowSnackbar event.
                        viewModel.onSettingsEvent(SettingsEvent.ShowSnackbar(text(SharedRes.strings.settings_welvavex_connect_login_error)))
                    }
                } else {
                    // Any status other than SUCCESS leaves `ACCESS_TOKEN` as it was and only
                    // reports the error.
                    viewModel.onSettingsEvent(SettingsEvent.ShowSnackbar(text(SharedRes.strings.settings_welvavex_connect_login_error)))
                }
            }
        }
    }
}
