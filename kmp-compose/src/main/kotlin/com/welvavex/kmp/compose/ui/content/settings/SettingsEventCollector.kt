/*
 * Turns each settings event into its side effect on the view model: a value saved through its
 * settings manager, a new immutable UI state built with copy, a sync, tracking or file operation,
 * or a callback carried by the event itself. emit reports the event to analytics first and then
 * branches on its subtype inside with(viewModel), so view-model members resolve without
 * qualification. Some branches send new events back through onSettingsEvent, to publish a
 * permission state or a snackbar, so those nested events reach the view model while the outer one
 * is still being handled. The map-area and workflow clearing jobs run on viewModelScope instead of
 * holding up emit.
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
import com.welvavex.settings.UploadUtilsJvm
import com.welvavex.settings.getBackupFiles
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.WelvavexConnectApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.externalDocumentRoot
import unnamed.getCleanedString
import unnamed.tokenStoreWithKey

/**
 * Receives the view model's settings events as a FlowCollector, and every branch acts on the view
 * model passed in here.
 */
internal class SettingsEventCollector(
    private val viewModel: SettingsViewModel,
    private val scope: CoroutineScope
) : FlowCollector<SettingsEvent> {

    /**
     * Handles one event per call, and analytics tracking runs before the dispatch for every event
     * type, including those whose branch is empty.
     */
    override suspend fun emit(value: SettingsEvent) {
        // Inside this block, names such as _uiState, settingsManager, syncManager and
        // locationManager are members of the view model.
        with(viewModel) {
            trackAnalyticsSettingEvent(value)
            when (value) {
                is SettingsEvent.LogoutEvent -> value.onLogout()
                is SettingsEvent.CloseEvent -> {
                    // The message is logged before the event's callback runs, so it is written
                    // even if the callback throws.
                    debug("Closing Settings...")
                    value.onClose()
                }

                is SettingsEvent.SwitchEvent -> {
                    debug("Navigating to App Chooser...")
                    value.onSwitch()
                }

                is SettingsEvent.SettingsItemSelectEvent -> {
                    // update applies the copy through compare-and-set and retries on a concurrent
                    // change, so fields written by other branches at the same moment are kept.
                    _uiState.update {
                        it.copy(currentScreen = value.screen)
                    }
                }

                is SettingsEvent.MappingEvent -> {}
                is SettingsEvent.CopyrightEvent -> {}
                is SettingsEvent.PrivacyPolicyEvent -> {
                    // The page is opened through the UriHandler carried in the event, which comes
                    // from the composition that raised it.
                    value.uriHandler.openUri("https://www.vendor.example/data-privacy-center")
                }
                is SettingsEvent.AccessHelpEvent -> {}
                is SettingsEvent.EnableUseMetricUnitsEvent -> {
                    // Only the stored value changes here; uiState is not touched, unlike the
                    // auto-sync branches further down.
                    settingsManager.setSettingValue("pk_units_metric", value.isEnabled)
                }

                is SettingsEvent.EnableOnScreenKeyboard -> {
                    settingsManager.setSettingValue("pk_on_screen_keyboard", value.isEnabled)
                }

                is SettingsEvent.SendBackupsEvent -> {
                }

                is SettingsEvent.SendAppLogsOnlyEvent -> {
                    // Only the two log files are archived, into backup.zip under the database root
                    // directory; a null result means no archive was produced.
                    val backupZip = UploadUtilsJvm.zip(
                            listOf("$externalDocumentRoot/UnityField.txt", "$externalDocumentRoot/UnityFieldBackup.txt"),
                            "backup.zip",
                            driverFactory.databaseRootDirectory
                    )

                    // A null archive leads to the snackbar below instead of an email, so
                    // sendSupportEmail only ever gets an existing archive.
                    if (backupZip != null) {
                        sendSupportEmail(backupZip, uiState.value.user)
                    } else {
                        errorLog("Could not create a backup file!")
                        _uiState.update {
                            it.copy(
                                    snackbarMessage = text(SharedRes.strings.settings_app_logs_create_error)
                            )
                        }
                    }
                }

                is SettingsEvent.SendAppLogsWithBackupsEvent -> {
                    // A logged-in user contributes only their own directory; with no login, every
                    // user known on the device is included.
                    val pathsList = if (uiState.value.isUserLoggedIn) {
                        listOf(
                                databaseFactory.getUserDirectory(
                                        organisationName = uiState.value.user.organisation,
                                        userName = uiState.value.user.username
                                )
                        )
                    } else {
                        // Each entry is the cleaned organisation name, an underscore and the
                        // cleaned user name, so cleaned values "org1" and "jdoe" give "org1_jdoe".
                        globalDataRepository.queryDeviceUsers().map {
                            it.organisation_name.getCleanedString() +
                                    "_" +
                                    it.user_name.getCleanedString()
                        }
                    }
                    // The directory list from above is expanded into concrete files by
                    // getBackupFiles, and those files are archived under the same name and root as
                    // the logs-only case.
                    val backupZip = UploadUtilsJvm.zip(
                            getBackupFiles(
                                    driverFactory.databaseRootDirectory,
                                    pathsList,
                                    true
                            ),
                            "backup.zip",
                            driverFactory.databaseRootDirectory
                    )

                    // Error handling matches the logs-only branch: a null archive gives a log
                    // entry and the same snackbar text.
                    if (backupZip != null) {
                        sendSupportEmail(backupZip, uiState.value.user)
                    } else {
                        errorLog("Could not create a backup file!")
                        _uiState.update {
                            it.copy(
                                    snackbarMessage = text(SharedRes.strings.settings_app_logs_create_error)
                            )
                        }
                    }
                }

                is SettingsEvent.ClearLogsEvent -> {
                    info("Clearing UnityField.txt..")
                    // Only the log file is emptied; backups are removed by the separate
                    // ClearBackupsEvent branch.
                    clearLogFile("UnityField.txt")
                }

                is SettingsEvent.ClearBackupsEvent -> {
                    UploadUtilsJvm.clearBackups()
                }

                is SettingsEvent.UpdateGpsSettingsEvent -> {
                    // Saving and applying GPS settings is left entirely to the view model's
                    // updateGpsSettings.
                    updateGpsSettings(value.gpsSettings)
                }

                is SettingsEvent.ToggleWelvavexMobileManagerEvent -> {
                    settingsManager.setSettingValue("pk_welvavex_mobile_manager", value.isEnabled)
                }

                is SettingsEvent.TogglePhotoTimestamp -> {
                    settingsManager.setSettingValue("pk_welvavex_photo_timestamp", value.isEnabled)
                }

                is SettingsEvent.SetAntennaHeightEvent -> {
                    // The height is stored as given in heightMeters, with no range check here.
                    settingsManager.setSettingValue("pk_antenna_height", value.heightMeters)
                }

                is SettingsEvent.EnableLocationTrackingEvent -> {
                    // A false value does nothing in this branch; stopTracking is reached only
                    // through the permission exceptions below.
                    if (value.isEnabled) {
                        info("SettingsViewModel - Starting Location Tracking.")
                        try {
                            // Granted is published before startTracking runs. A denial exception
                            // from startTracking then sends a second permission event, and its
                            // assignment replaces the Granted state.
                            onSettingsEvent(SettingsEvent.LocationPermissionEvent(LocationPermissionState.Granted))
                            locationManager.startTracking()

                        } catch (e: DeniedAlwaysException) {
                            info("Location Permission - Always Denied by User")
                            // The more specific refusal is handled first and maps to DeniedAlways;
                            // in both catch branches tracking is stopped after the state is
                            // published.
                            onSettingsEvent(SettingsEvent.LocationPermissionEvent(LocationPermissionState.DeniedAlways))
                            locationManager.stopTracking()
                        } catch (e: DeniedException) {
                            info("Location Permission - Denied by User")
                            onSettingsEvent(SettingsEvent.LocationPermissionEvent(LocationPermissionState.Denied))
                            locationManager.stopTracking()
                        }
                    }
                }

                is SettingsEvent.LocationPermissionEvent -> {
                    info("SettingsViewModel - LocationPermissionEvent: ${value.state}")
                    // The new state is simply assigned, because it does not depend on the previous
                    // value.
                    _locationPermissionState.value = value.state
                }

                is SettingsEvent.EnableDevSettingsEvent -> {
                    // The flag is only ever set to true here; no branch in this collector turns
                    // developer settings off again.
                    _uiState.update {
                        it.copy(
                                enableDevSettings = true
                        )
                    }
                }

                is SettingsEvent.TriggerMaintainConfigSyncEvent -> {
                    // Connectivity is read once, as a snapshot, when the event arrives. With no
                    // connection no sync is started and only a snackbar appears.
                    if (connectivityUtil.isConnected().value) {
                        syncManager.configSyncForMaintain()
                    } else {
                        _uiState.update {
                            it.copy(
                                    snackbarMessage = text(SharedRes.strings.no_network_connection)
                            )
                        }
                    }
                }

                is SettingsEvent.EnableAutoSyncEvent -> {
                    // The setting is stored, then mirrored into syncSettings, and only then is
                    // auto-sync started or cancelled, so the stored value and the UI already agree
                    // when the sync manager acts.
                    settingsManager.setSettingValue("pk_auto_sync_enable", value.isEnabled)
                    _uiState.update {
                        it.copy(
                                syncSettings = it.syncSettings.copy(
                                        autoSyncEnabled = value.isEnabled
                                )
                        )
                    }
                    if (value.isEnabled) {
                        syncManager.startAutoSync()
                    } else {
                        syncManager.cancelAutoSync()
                    }
                }

                is SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent -> {
                    // Only the stored value and the UI copy change; the auto-sync already running
                    // is not restarted here.
                    settingsManager.setSettingValue("pk_auto_sync_wifi_only", value.isEnabled)
                    _uiState.update {
                        it.copy(
                                syncSettings = it.syncSettings.copy(
                                        autoSyncOnWiFiOnly = value.isEnabled
                                )
                        )
                    }
                }

                is SettingsEvent.SyncDownloadIntervalEvent -> {
                    // A null option removes the key instead of storing a value, so whatever
                    // default the reader uses applies. The property is a val, so Kotlin
                    // smart-casts it to non-null in the else branch.
                    if (value.selectedIntervalOption == null) {
                        settingsManager.deleteSettingValue("pk_auto_sync_download_interval_seconds")
                    } else {
                        settingsManager.setSettingValue(
                                "pk_auto_sync_download_interval_seconds",
                                value.selectedIntervalOption.durationInSeconds
                        )
                    }
                    // With no selection the label shown is that of the first download option, so
                    // that entry stands for the unset state; the options list must not be empty,
                    // or index 0 throws.
                    val label = value.selectedIntervalOption?.label
                        ?: SettingsOptions.downloadIntervalOptions[0].label
                    _uiState.update {
                        it.copy(
                                syncSettings = it.syncSettings.copy(
                                        downloadInterval = label
                                )
                        )
                    }
                }

                is SettingsEvent.SyncMaxUploadFrequencyEvent -> {
                    // Same pattern as the download interval: null deletes the stored seconds,
                    // otherwise durationInSeconds is written.
                    if (value.selectedIntervalOption == null) {
                        settingsManager.deleteSettingValue(
                                "pk_auto_sync_max_upload_frequency_seconds"
                        )
                    } else {
                        settingsManager.setSettingValue(
                                "pk_auto_sync_max_upload_frequency_seconds",
                                value.selectedIntervalOption.durationInSeconds
                        )
                    }
                    // The fallback label comes from the first entry of maxUploadFrequencyOptions.
                    val label = value.selectedIntervalOption?.label
                        ?: SettingsOptions.maxUploadFrequencyOptions[0].label
                    _uiState.update {
                        it.copy(
                                syncSettings = it.syncSettings.copy(
                                        maxUploadFrequency = label
                                )
                        )
                    }
                }

                is SettingsEvent.SyncRegularIntervalEvent -> {
                    // Same delete-or-store pattern, under the key spelled exactly as here; readers
                    // must use the same spelling.
                    if (value.selectedIntervalOption == null) {
                        settingsManager.deleteSettingValue("pk_sync_regular_interval_secconds")
                    } else {
                        settingsManager.setSettingValue(
                                "pk_sync_regular_interval_secconds",
                                value.selectedIntervalOption.durationInSeconds
                        )
                    }
                    // The fallback label for the regular interval is taken from syncOnOpenOptions,
                    // not from a separate list of regular-interval options.
                    val label = value.selectedIntervalOption?.label
                        ?: SettingsOptions.syncOnOpenOptions[0].label
                    _uiState.update {
                        it.copy(
                                syncSettings = it.syncSettings.copy(
                                        regularSyncInterval = label
                                )
                        )
                    }
                }

                is SettingsEvent.DevDirectoryServerUrl -> {
                    // The global preference tables are cleared for the new URL before the URL is
                    // stored, so both steps see the same value.
                    clearGlobalPreferenceDBTables(value.url)
                    settingsManager.setSettingValue("pk_directory_server_url", value.url)
                }

                is SettingsEvent.DefaultDevDirectoryServerUrlEvent -> {
                    // Toggles between the dev and the production directory server
                    val directoryServerURL =
                        if ("https://directory.dev.example/v1/" == uiState.value.developerOptionsSettings.directoryServerUrl) {
                            "https://directory.example/v1/"
                        } else {
                            "https://directory.dev.example/v1/"
                        }
                    // Any current value other than the dev address, including a custom one entered
                    // through DevDirectoryServerUrl, switches to the dev address. The choice reads
                    // the URL from uiState, not from stored settings.
                    clearGlobalPreferenceDBTables(directoryServerURL)
                    settingsManager.setSettingValue("pk_directory_server_url", directoryServerURL)
                }

                is SettingsEvent.SetAutoDownloadAttachmentsEvent -> {
                    settingsManager.setSettingValue("pk_dev_attachment_auto_download", value.isEnabled)
                }

                is SettingsEvent.ClearOfflineMapAreasDataEvent -> {
                    // The clearing job is launched so that emit returns at once. It runs in the
                    // view model's scope and ends with that scope, and it is not awaited here.
                    viewModelScope.launch {
                        SettingsViewModelClearMapAreas(viewModel = viewModel)()
                    }
                }

                is SettingsEvent.ClearArtifactsEvent -> {
                    // Unlike the two launched clearing jobs, this call runs inside emit itself.
                    settingsManager.clearArtifacts()
                }

                is SettingsEvent.ClearWorkOrderEvent -> {

                }

                is SettingsEvent.ClearWorkflowsAndConfigDataEvent -> {
                    viewModelScope.launch {
                        SettingsViewModelClearWorkflows(viewModel = viewModel)()
                    }

                }

                is SettingsEvent.LogLevelEvent -> {
                    // The global log level flow is replaced outright, so the change affects
                    // logging across the whole app, not just this screen.
                    logLevelStateFlow.update { value.level }
                }

                is SettingsEvent.ThemeEvent -> {
                    // The theme is stored as its toString form, so reading it back needs the same
                    // text.
                    settingsManager.setSettingValue("pk_theme", value.theme.toString())
                }

                is SettingsEvent.ShowProgress -> {
                    // The flag and the message are set in one update, so the dialog never shows
                    // with a message from an earlier call.
                    _uiState.update {
                        it.copy(
                                showProgressDialog = value.showProgress,
                                progressMessage = value.message
                        )
                    }
                }

                is SettingsEvent.ShowSnackbar -> {
                    // Nested ShowSnackbar events from other branches end up here and overwrite any
                    // pending message.
                    _uiState.update {
                        it.copy(snackbarMessage = value.message)
                    }
                }

                is SettingsEvent.ToggleSecureWebmapPromptOnInitialLogin -> {
                    // This one uses setUserSettingValue instead of setSettingValue, unlike the
                    // other toggles in this collector.
                    settingsManager.setUserSettingValue(
                            "pk_secured_webmap_prompt_on_initial_login",
                            value.isEnabled
                    )
                }

                is SettingsEvent.SecureWebmapLoginRequest -> {
                    // reset comes first; resetting after the assignments would discard the new
                    // client id and base URL.
                    loginAuthConfig.apply {
                        reset()
                        clientId = value.clientId
                        baseUrl = value.oAuthBaseUrl
                    }
                }

                is SettingsEvent.SslTrustStoreEvent -> {
                    // A null trust store removes the key; the key names here match the standard
                    // JSSE system property names.
                    if (value.trustStore == null) {
                        settingsManager.deleteSettingValue("javax.net.ssl.trustStore")
                    } else {
                        settingsManager.setSettingValue(
                                "javax.net.ssl.trustStore",
                                value.trustStore
                        )
                    }
                }

                is SettingsEvent.SslTrustStoreTypeEvent -> {
                    // Same delete-or-store pattern, applied to the trust store type.
                    if (value.trustStoreType == null) {
                        settingsManager.deleteSettingValue("javax.net.ssl.trustStoreType")
                    } else {
                        settingsManager.setSettingValue(
                                "javax.net.ssl.trustStoreType",
                                value.trustStoreType
                        )
                    }
                }

                is SettingsEvent.SetWelvavexConnectLoginEnableEvent -> {
                    // The flag is stored and also copied into GlobalState, so code reading the
                    // global sees the change without reading settings.
                    settingsManager.setSettingValue(
                            "pk_dev_enable_welvavex_connect",
                            value.isEnabled
                    )
                    GlobalState.welvavexConnectEnabled = value.isEnabled
                }

                is SettingsEvent.SetConfigSyncOptionEnableEvent -> {
                    settingsManager.setSettingValue(
                            "pk_dev_enable_config_sync",
                            value.isEnabled
                    )
                }

                is SettingsEvent.SetFieldValidationOptionEnableEvent -> {
                    settingsManager.setSettingValue(
                            "pk_dev_enable_field_validation",
                            value.isEnabled
                    )
                }

                is SettingsEvent.SetFieldValidationSyncOptionEnableEvent -> {
                    settingsManager.setSettingValue(
                            "pk_dev_enable_field_validation_sync",
                            value.isEnabled
                    )
                }

                is SettingsEvent.SetSmartFormsSyncOptionEnableEvent -> {
                    settingsManager.setSettingValue(
                            "pk_dev_enable_smart_forms_sync",
                            value.isEnabled
                    )
                }

                is SettingsEvent.WelvavexConnectLoginEvent -> {
                    // Login counts only when the repository reports SUCCESS. The token itself is
                    // then read from the credential store, not from the returned result.
                    val welvavexConnectAccessToken =
                        welvavexConnectRepository.getAccessToken()
                    if (welvavexConnectAccessToken.status == AuthenticationStatus.SUCCESS) {
                        val tokenStore =
                            credentials.tokenStoreWithKey("TC-OAuth-Key")
                        // The !! cannot throw, because a non-empty access token excludes a null
                        // store. The token is then written to the API's shared ACCESS_TOKEN used
                        // by later calls.
                        if (!tokenStore?.accessToken.isNullOrEmpty()) {
                            WelvavexConnectApi.ACCESS_TOKEN = tokenStore!!.accessToken
                        } else {
                            // A missing or empty token and a failed login both show the same error
                            // snackbar, sent as a nested event.
                            onSettingsEvent(
                                    settingsEvent = SettingsEvent.ShowSnackbar(
                                            message = text(SharedRes.strings.settings_welvavex_connect_login_error)
                                    )
                            )
                        }
                    } else {
                        onSettingsEvent(
                                settingsEvent = SettingsEvent.ShowSnackbar(
                                        message = text(SharedRes.strings.settings_welvavex_connect_login_error)
                                )
                        )
                    }
                }
            }
        }
    }
}
