/*
 * Routes each settings screen event to its effect. Depending on the event, it stores a preference
 * through the settings manager, changes the view model's UI state flows, starts or stops sync and
 * location tracking, zips logs for a support email, or calls a callback the event carries. The
 * single collector method first records an analytics event for the incoming value and then picks a
 * branch by the event's type in one when block. Most state it touches belongs to the passed view
 * model and is reached through its underscore-prefixed mutable flows. A few process-wide objects
 * are also written, such as the log level flow, the login configuration and a static access token.
 * Most branches finish inside the emit call, but the two data-clearing branches launch in the view
 * model's scope instead.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.DeniedException
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionState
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
 * Collects SettingsEvent values from a flow and applies them to the given view model, which owns
 * all the flows, managers and repositories used below.
 */
private class SettingsEventCollector<T>(
    private val viewModel: SettingsViewModel,
    private val scope: CoroutineScope
) : FlowCollector<SettingsEvent> {
    /**
     * Handles one event per call, in collection order, so a branch that suspends holds back the
     * next event until it returns.
     */
    override suspend fun emit(value: SettingsEvent) {
        scope.apply {
            // Analytics is recorded before the event's type is examined, so every event is
            // tracked, including those whose branch below does nothing.
            viewModel.trackAnalyticsSettingEvent(value, viewModel.analytics)

            when (value) {
                is SettingsEvent.LogoutEvent -> {
                    // Logout, close and switch carry their own callbacks, so the caller decides
                    // what they do and this collector only invokes them.
                    value.onLogout()
                }

                is SettingsEvent.CloseEvent -> {
                    debug("Closing Settings...")
                    value.onClose()
                }

                is SettingsEvent.SwitchEvent -> {
                    debug("Navigating to App Chooser...")
                    value.onSwitch()
                }

                is SettingsEvent.SettingsItemSelectEvent -> {
                    // Only the screen field of the UI state changes; the copy keeps every other
                    // field as it was.
                    viewModel._uiState.update { currentState -> currentState.copy(screen = value.screen) }
                }

                is SettingsEvent.SendBackupsEvent -> {}
                is SettingsEvent.SendAppLogsOnlyEvent -> {
                    // Zips only the two text log files under the external document root into
                    // backup.zip inside the database root directory; no database backups are
                    // included.
                    UploadUtilsJvm.zip(
                        listOf(
                            "$externalDocumentRoot/UnityField.txt",
                            "$externalDocumentRoot/UnityFieldBackup.txt"
                        ),
                        "backup.zip",
                        viewModel.driverFactory.databaseRootDirectory
                    )?.let { attachmentFile ->
                        viewModel.sendSupportEmail(
                            attachment = attachmentFile,
                            user = viewModel.uiState.value.user
                        )
                    } ?: run {
                        // Reached when zip yields null. The failure is logged and a localized
                        // error is put in the snackbar message instead of sending an email.
                        errorLog("Could not create a backup file!")
                        viewModel._uiState.update {
                            it.copy(
                                snackbarMessage = text(SharedRes.strings.settings_app_logs_create_error)
                            )
                        }
                    }
                }

                is SettingsEvent.SendAppLogsWithBackupsEvent -> {
                    // Chooses whose backups to include. A logged-in user contributes only their
                    // own directory; with nobody logged in, every device user's directory is
                    // included.
                    val userDirectories =
                        if (viewModel.uiState.value.isUserLoggedIn) {
                            // getUserDirectory gets the organisation and user name from the
                            // current UI state, which is read again at this moment rather than
                            // captured earlier.
                            listOf(
                                viewModel.databaseFactory.getUserDirectory(
                                    organisationName = viewModel.uiState.value.user.organisation,
                                    userName = viewModel.uiState.value.user.username
                                )
                            )
                        } else {
                            // Each directory name is the cleaned organisation name, an underscore,
                            // then the cleaned user name. Two device users therefore yield two
                            // entries, and an empty user table yields an empty list.
                            viewModel.globalDataRepository.run {
                                queryDeviceUsers().map { orgUser ->
                                    "${getCleanedString(orgUser.organisation_name)}_${getCleanedString(orgUser.user_name)}"
                                }
                            }
                        }
                    // Same zip, email and error pattern as the logs-only branch, but the file list
                    // comes from getBackupFiles over the chosen user directories.
                    UploadUtilsJvm.zip(
                        getBackupFiles(
                            viewModel.driverFactory.databaseRootDirectory,
                            userDirectories,
                            true
                        ),
                        "backup.zip",
                        viewModel.driverFactory.databaseRootDirectory
                    )?.let { attachmentFile ->
                        viewModel.sendSupportEmail(
                            attachment = attachmentFile,
                            user = viewModel.uiState.value.user
                        )
                    } ?: run {
                        errorLog("Could not create a backup file!")
                        viewModel._uiState.update {
                            it.copy(
                                snackbarMessage = text(SharedRes.strings.settings_app_logs_create_error)
                            )
                        }
                    }
                }

                is SettingsEvent.ClearLogsEvent -> {
                    info("Clearing UnityField.txt..")
                    // Clears the same log file name that the logs-only upload zips from the
                    // external document root.
                    clearLogFile("UnityField.txt")
                }

                is SettingsEvent.ClearBackupsEvent -> {
                    UploadUtilsJvm.clearBackups()
                }

                is SettingsEvent.CopyrightEvent -> {}
                is SettingsEvent.MappingEvent -> {}
                is SettingsEvent.AccessHelpEvent -> {}
                is SettingsEvent.PrivacyPolicyEvent -> {
                    // Opens the privacy page through the platform URI handler supplied with the
                    // event.
                    value.uriHandler.openUri("https://www.vendor.example/data-privacy-center")
                }

                is SettingsEvent.EnableUseMetricUnitsEvent -> {
                    // Boolean preferences in this when block are written straight through the
                    // settings manager; the UI state is not updated here, unlike the sync branches
                    // further down.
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

                is SettingsEvent.UpdateGpsSettingsEvent -> {
                    viewModel.updateGpsSettings(value.gpsSettings)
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

                is SettingsEvent.CopyPhotosToDevice -> {
                    // Every path that enables copying sets the toggle on first. Only a failed
                    // permission request turns it back off, so an already-permitted or permanently
                    // denied state leaves it on.
                    if (value.isEnabled) {
                        // Check current permission state
                        val permissionState =
                            viewModel.permissionsController.getPermissionState(Permission.PHOTO_LIBRARY_ADD)

                        when (permissionState) {
                            // Clearing the denied-dialog flag here hides a dialog left from an
                            // earlier permanent denial once the permission has been granted.
                            PermissionState.Granted -> {
                                // Permission already granted, enable setting
                                viewModel.setCopyPhotosToDeviceToggle(true)
                                viewModel._showPhotoLibraryPermissionDenied.value = false
                            }

                            // The toggle stays on while the denied dialog is shown.
                            // DismissPhotoLibraryPermissionDialog is what turns the toggle off and
                            // hides the dialog again.
                            PermissionState.DeniedAlways -> {
                                // Permission permanently denied, show dialog
                                info("Photo Library Permission - Always Denied by User")
                                viewModel.setCopyPhotosToDeviceToggle(true)
                                viewModel._showPhotoLibraryPermissionDenied.value = true
                            }

                            else -> {
                                // Permission not yet requested or denied, request it
                                viewModel.setCopyPhotosToDeviceToggle(true)
                                // providePermission reports refusal by throwing. Any exception,
                                // not only the permission ones, reverts the toggle to off.
                                try {
                                    viewModel.permissionsController.providePermission(Permission.PHOTO_LIBRARY_ADD)
                                } catch (e: Exception) {
                                    info("Photo Library Permission - Denied by User: ${e.message}")
                                    viewModel.setCopyPhotosToDeviceToggle(false)
                                }
                            }
                        }
                    } else {
                        // Disabled, just update the setting
                        viewModel.setCopyPhotosToDeviceToggle(false)
                    }
                }

                is SettingsEvent.DismissPhotoLibraryPermissionDialog -> {
                    // Hides the permission dialog and turns the copy-photos toggle off together,
                    // so the setting does not stay enabled after a permanent denial.
                    viewModel._showPhotoLibraryPermissionDenied.value = false
                    viewModel.setCopyPhotosToDeviceToggle(false)
                }

                is SettingsEvent.SetAntennaHeightEvent -> {
                    // Stored as given in heightMeters, with no range check in this branch.
                    viewModel.settingsManager.setSettingValue(
                        "pk_antenna_height",
                        value.heightMeters
                    )
                }

                is SettingsEvent.EnableLocationTrackingEvent -> {
                    // Only enabling is handled; an event with isEnabled false does nothing in this
                    // branch.
                    if (value.isEnabled) {
                        info("SettingsViewModel - Starting Location Tracking.")
                        try {
                            // Reports Granted before tracking starts, so the permission state
                            // reads Granted unless startTracking throws. In that case one of the
                            // catch blocks below replaces the state.
                            viewModel.onSettingsEvent(
                                SettingsEvent.LocationPermissionEvent(
                                    LocationPermissionState.Granted
                                )
                            )
                            viewModel.locationManager.startTracking()
                        } catch (t: DeniedAlwaysException) {
                            info("Location Permission - Always Denied by User")
                            viewModel.onSettingsEvent(
                                SettingsEvent.LocationPermissionEvent(
                                    LocationPermissionState.DeniedAlways
                                )
                            )
                            viewModel.locationManager.stopTracking()
                        } catch (t: DeniedException) {
                            info("Location Permission - Denied by User")
                            viewModel.onSettingsEvent(
                                SettingsEvent.LocationPermissionEvent(
                                    LocationPermissionState.Denied
                                )
                            )
                            viewModel.locationManager.stopTracking()
                        }
                    }
                }

                is SettingsEvent.LocationPermissionEvent -> {
                    info("SettingsViewModel - LocationPermissionEvent: ${value.state}")
                    // The only place in this collector that writes the location permission flow;
                    // the tracking branch above sends its states here through onSettingsEvent.
                    viewModel._locationPermissionState.value = value.state
                }

                is SettingsEvent.EnableDevSettingsEvent -> {
                    // Only turns developer options on; no branch in this collector turns them off.
                    viewModel._uiState.update {
                        it.copy(developerOptionsEnabled = true)
                    }
                }

                is SettingsEvent.TriggerMaintainConfigSyncEvent -> {
                    // Reads the current value of the connectivity state once. When offline, no
                    // sync is started and a localized no-network message goes to the snackbar.
                    if (viewModel.connectivityUtil.isConnected().value) {
                        viewModel.syncManager.configSyncForMaintain()
                    } else {
                        viewModel._uiState.update {
                            it.copy(
                                snackbarMessage = text(SharedRes.strings.no_network_connection)
                            )
                        }
                    }
                }

                is SettingsEvent.EnableAutoSyncEvent -> {
                    // The preference, the UI state's sync settings and the running auto-sync are
                    // updated in that order, so the screen reflects the change even before the
                    // sync manager acts.
                    viewModel.settingsManager.setSettingValue(
                        "pk_auto_sync_enable", value.isEnabled
                    )
                    // Only autoSync inside syncSettings changes; the other sync fields keep their
                    // values.
                    viewModel._uiState.update {
                        it.copy(
                            syncSettings = it.syncSettings.copy(
                                autoSync = value.isEnabled
                            )
                        )
                    }

                    if (value.isEnabled) {
                        viewModel.syncManager.startAutoSync()
                    } else {
                        viewModel.syncManager.cancelAutoSync()
                    }
                }

                is SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent -> {
                    // Stores and mirrors the Wi-Fi-only flag but does not restart auto-sync, so
                    // any effect depends on the sync manager reading the setting later.
                    viewModel.settingsManager.setSettingValue(
                        "pk_auto_sync_wifi_only",
                        value.isEnabled
                    )
                    viewModel._uiState.update {
                        it.copy(
                            syncSettings = it.syncSettings.copy(
                                wifiOnly = value.isEnabled
                            )
                        )
                    }
                }

                is SettingsEvent.SyncDownloadIntervalEvent -> {
                    // A missing option or an option without a duration deletes the stored interval
                    // instead of writing null. For example, an option with durationInSeconds 3600
                    // stores 3600, and one with a null duration removes the key.
                    if (value.selectedIntervalOption?.durationInSeconds == null) {
                        viewModel.settingsManager.deleteSettingValue(
                            "pk_auto_sync_download_interval_seconds"
                        )
                    } else {
                        viewModel.settingsManager.setSettingValue(
                            "pk_auto_sync_download_interval_seconds",
                            value.selectedIntervalOption.durationInSeconds
                        )
                    }
                    // The label falls back to the first download interval option only when no
                    // option was chosen. An option with a null duration still shows its own label.
                    viewModel._uiState.update {
                        it.copy(
                            syncSettings = it.syncSettings.copy(
                                downloadIntervalLabel = value.selectedIntervalOption?.label ?: SettingsOptions.downloadIntervalOptions[0].label
                            )
                        )
                    }
                }

                is SettingsEvent.SyncMaxUploadFrequencyEvent -> {
                    // Same delete-or-store rule as the download interval, under the max upload
                    // frequency key.
                    if (value.selectedIntervalOption?.durationInSeconds == null) {
                        viewModel.settingsManager.deleteSettingValue(
                            "pk_auto_sync_max_upload_frequency_seconds"
                        )
                    } else {
                        viewModel.settingsManager.setSettingValue(
                            "pk_auto_sync_max_upload_frequency_seconds",
                            value.selectedIntervalOption.durationInSeconds
                        )
                    }
                    // Falls back to the first max upload frequency option's label when the
                    // selected option is null.
                    viewModel._uiState.update {
                        it.copy(
                            syncSettings = it.syncSettings.copy(
                                maxUploadFrequencyLabel = value.selectedIntervalOption?.label ?: SettingsOptions.maxUploadFrequencyOptions[0].label
                            )
                        )
                    }
                }

                is SettingsEvent.SyncRegularIntervalEvent -> {
                    // Same delete-or-store rule again, here for the regular sync interval key; its
                    // stored value is shown in the UI as the sync-on-open label.
                    if (value.selectedIntervalOption?.durationInSeconds == null) {
                        viewModel.settingsManager.deleteSettingValue(
                            "pk_sync_regular_interval_secconds"
                        )
                    } else {
                        viewModel.settingsManager.setSettingValue(
                            "pk_sync_regular_interval_secconds",
                            value.selectedIntervalOption.durationInSeconds
                        )
                    }
                    viewModel._uiState.update {
                        it.copy(
                            syncSettings = it.syncSettings.copy(
                                syncOnOpenLabel = value.selectedIntervalOption?.label ?: SettingsOptions.syncOnOpenOptions[0].label
                            )
                        )
                    }
                }

                is SettingsEvent.DevDirectoryServerUrl -> {
                    // The global preference tables are cleared before the new directory server URL
                    // is stored. Both happen on every change, even if the URL equals the current
                    // one.
                    viewModel.clearGlobalPreferenceDBTables(value.url)
                    viewModel.settingsManager.setSettingValue(
                        "pk_directory_server_url",
                        value.url
                    )
                }

                is SettingsEvent.DefaultDevDirectoryServerUrlEvent -> {
                    // Toggles between two built-in directory URLs. If the current setting equals
                    // the first literal, the other one is chosen; any other current value,
                    // including a custom one, switches to the first literal.
                    val url =
                        if ("https://directory.dev.service.example/v1/" == viewModel.uiState.value.developerOptionsSettings.directoryServerUrl) {
                            "https://directory.service.example/v1/"
                        } else {
                            "https://directory.dev.service.example/v1/"
                        }
                    // Follows the same clear-then-store order as a manually entered directory URL.
                    viewModel.clearGlobalPreferenceDBTables(url)
                    viewModel.settingsManager.setSettingValue(
                        "pk_directory_server_url",
                        url
                    )
                }

                is SettingsEvent.SetAutoDownloadAttachmentsEvent -> {
                    viewModel.settingsManager.setSettingValue(
                        "pk_dev_attachment_auto_download", value.isEnabled
                    )
                }

                // Some events here are matched without is, as single objects compared by equality
                // rather than by type.
                SettingsEvent.ClearArtifactsEvent -> {
                    viewModel.settingsManager.clearArtifacts()
                }

                is SettingsEvent.ClearOfflineMapAreasDataEvent -> {
                    // Launched in the view model's scope, so emit returns before clearing finishes
                    // and the next event may be handled meanwhile.
                    viewModel.viewModelScope.launch {
                        clearOfflineMapAreasData(viewModel)
                    }
                }
                SettingsEvent.ClearWorkflowsAndConfigDataEvent -> {
                    // Also launched without waiting, like the offline map clearing above; the two
                    // clears may run concurrently if both are triggered.
                    viewModel.viewModelScope.launch {
                        clearWorkflowsAndConfigData(viewModel)
                    }
                }

                SettingsEvent.ClearWorkOrderEvent -> {}

                is SettingsEvent.ThemeEvent -> {
                    // Stored as the theme's toString text, so reading it back depends on that text
                    // matching whatever parses the setting.
                    viewModel.settingsManager.setSettingValue(
                        "pk_theme", value.theme.toString()
                    )
                }

                is SettingsEvent.LogLevelEvent -> {
                    // Changes a process-wide log level flow instead of a stored setting, so it
                    // affects logging at once but is not persisted by this branch.
                    logLevelStateFlow.update { value.level }
                }

                is SettingsEvent.ShowProgress -> {
                    // Sets the progress flag and message together in one update, so observers
                    // never see one without the other.
                    viewModel._uiState.update {
                        it.copy(
                            showProgress = value.showProgress,
                            progressMessage = value.message
                        )
                    }
                }

                is SettingsEvent.ShowSnackbar -> {
                    viewModel._uiState.update {
                        it.copy(snackbarMessage = value.message)
                    }
                }

                is SettingsEvent.ToggleSecureWebmapPromptOnInitialLogin -> {
                    // Uses setUserSettingValue, unlike the other toggles that use setSettingValue.
                    viewModel.settingsManager.setUserSettingValue(
                        "pk_secured_webmap_prompt_on_initial_login",
                        value.isEnabled
                    )
                }

                is SettingsEvent.SecureWebmapLoginRequest -> {
                    // Changes the shared login configuration object, so any later login that reads
                    // it uses this client id and base URL.
                    loginAuthConfig.apply {
                        clientId = value.clientId
                        baseUrl = value.oAuthBaseUrl
                    }
                }

                is SettingsEvent.SslTrustStoreEvent -> {
                    // A null trust store path deletes the key rather than storing null. The key
                    // reuses the standard JVM system property name for the SSL trust store.
                    if (value.trustStore == null) {
                        viewModel.settingsManager.deleteSettingValue("javax.net.ssl.trustStore")
                    } else {
                        viewModel.settingsManager.setSettingValue(
                            "javax.net.ssl.trustStore",
                            value.trustStore
                        )
                    }
                }

                is SettingsEvent.SslTrustStoreTypeEvent -> {
                    // Same delete-on-null rule for the trust store type, also keyed by its
                    // standard JVM property name.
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
                    // Persists the flag and also sets the process-wide GlobalState field at once,
                    // so code that reads the field sees the change without reloading settings.
                    viewModel.settingsManager.setSettingValue(
                        "pk_dev_enable_welvavex_connect",
                        value.isEnabled
                    )
                    //Setting for global enable / disable flag of Welvavex Connect
                    GlobalState.welvavexConnectEnabled = value.isEnabled
                }

                is SettingsEvent.SetConfigSyncOptionEnableEvent -> {
                    // Each of the following developer flags is only persisted; none of these
                    // branches changes UI state or starts work.
                    viewModel.settingsManager.setSettingValue(
                        "pk_dev_enable_config_sync",
                        value.isEnabled
                    )
                }
                is SettingsEvent.SetFieldValidationOptionEnableEvent -> {
                    viewModel.settingsManager.setSettingValue(
                        "pk_dev_enable_field_validation",
                        value.isEnabled
                    )
                }
                is SettingsEvent.SetFieldValidationSyncOptionEnableEvent -> {
                    viewModel.settingsManager.setSettingValue(
                        "pk_dev_enable_field_validation_sync",
                        value.isEnabled
                    )
                }
                is SettingsEvent.SetSmartFormsSyncOptionEnableEvent -> {
                    viewModel.settingsManager.setSettingValue(
                        "pk_dev_enable_smart_forms_sync",
                        value.isEnabled
                    )
                }

                is SettingsEvent.WelvavexConnectLoginEvent -> {
                    // A successful authentication status alone does not count as logged in. A
                    // non-empty access token must also be found in the credentials token store
                    // under the fixed key below.
                    val tcAuthResponse = viewModel.welvavexConnectRepository.getAccessToken()
                    if (tcAuthResponse.status == AuthenticationStatus.SUCCESS) {
                        val OAuthKey = "TC-OAuth-Key"
                        val processedTokenInfo =
                            viewModel.credentials.tokenStoreWithKey(OAuthKey)
                        // isNullOrEmpty is false only when both the token info and its accessToken
                        // are non-null, which is what makes the non-null assertion below hold.
                        if (processedTokenInfo?.accessToken.isNullOrEmpty()) {
                            //Welvavex Connection Login Failed!
                            viewModel.onSettingsEvent(
                                SettingsEvent.ShowSnackbar(
                                    text(SharedRes.strings.settings_welvavex_connect_login_error)
                                )
                            )
                        } else {
                            //Set the Access token which will provide access to the TC data
                            WelvavexConnectApi.ACCESS_TOKEN =
                                processedTokenInfo!!.accessToken

                        }
                    } else {
                        //Welvavex Connection Login Failed!
                        viewModel.onSettingsEvent(
                            SettingsEvent.ShowSnackbar(
                                text(SharedRes.strings.settings_welvavex_connect_login_error)
                            )
                        )
                    }

                }
            }
        }
    }
}
