/*
 * Holds the settings screen's state and turns user actions into stored preferences, cleared data
 * and sync pauses. At construction the init block starts one coroutine per stored setting, the
 * location flow, the theme and the log level, and each copies its latest value into the matching
 * part of SettingsUiState. UI code calls onSettingsEvent, which emits into uiEventFlow, and a
 * single collector tracks analytics and then handles the event. Most setting events only write
 * through settingsManager and rely on those collectors to show the new value. Collectors for user
 * details, last sync time, app counts and secured-webmap config start only if the user was logged
 * in at construction.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.BackendType
import com.welvavex.data.DatabaseUtil.safeExecuteAsOneOrNull
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.permissions.PermissionState
import com.welvavex.kmp.util.LogLevel
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.logLevelStateFlow
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.settings.UploadUtilsJvm
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectRepositoryInterface
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.lifecycle.Lifecycle
import moe.tlaster.precompose.lifecycle.LifecycleObserver
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.PLATFORM_NAME
import unnamed.PlatformName

class SettingsViewModel(
    private val settingsManager: SettingsManagerInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val repository: AppChooserRepositoryInterface,
    private val credentials: CredentialsServiceInterface,
    val locationManager: UnityLocationManagerInterface,
    val syncManager: SyncInterface,
    private val welvavexConnectRepository: WelvavexConnectRepositoryInterface,
) : ViewModel(), LifecycleObserver, DbClient, KoinComponent {

    /**
     * Koin resolves these `by inject()` fields lazily, on first access, so they are looked up only
     * when init or a handler first reads them.
     */
    private val globalDatabase: GlobalDatabase by inject()
    private val configDatabase: ConfigDatabase by injectDB()
    private val driverFactory: DriverFactory by inject()
    private val databaseFactory: DatabaseFactory by inject()
    private val analytics: AnalyticsInterface by inject()

    /**
     * Carries every user action to the collector in init. It has no replay or buffer, so emit
     * suspends until the collector takes the event, and an event emitted while no collector is
     * subscribed is lost.
     */
    val uiEventFlow = MutableSharedFlow<SettingsEvent>()

    /**
     * isUserLoggedIn is read once here and nothing in this class updates it, so both logged-in
     * branches of init decide their work from this single value.
     */
    private val _uiState = MutableStateFlow(
        SettingsUiState(
            isUserLoggedIn = settingsManager.isUserLoggedIn,
            availableLogLevels = LogLevel.entries.toTypedArray()
        )
    )

    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    private val _locationStatus = MutableStateFlow(LocationStatus())
    val locationStatus: StateFlow<LocationStatus> = _locationStatus.asStateFlow()

    /**
     * Starts as Granted. It changes only when a LocationPermissionEvent is handled, either sent by
     * the UI or produced by onStateChanged.
     */
    private val _locationPermissionState = MutableStateFlow<LocationPermissionState>(LocationPermissionState.Granted)
    val locationPermissionState: StateFlow<LocationPermissionState> = _locationPermissionState.asStateFlow()

    init {
        viewModelScope.launch {
            // Mirrors the stored new-install flag. PrivacyConfirmedEvent writes false through
            // saveIsNewInstallFlag, and any later value from this flow overwrites isNewInstall.
            settingsManager.isNewInstall().collect { isNewInstall ->
                _uiState.update { it.copy(isNewInstall = isNewInstall) }
            }
        }

        if (uiState.value.isUserLoggedIn) {
            viewModelScope.launch {
                // Reads user, organisation and backend type in sequence and stores them in one
                // update, so the UI never shows userDetails without the matching backendType.
                val loggedInUser = settingsManager.getLoggedInUser()!!
                val organisationName = settingsManager.getOrganisationName()
                val backendType = globalDataRepository.getBackendType()
                _uiState.update { current ->
                    current.copy(userDetails = User(
                        username = loggedInUser.username,
                        organisation = organisationName
                    ),
                        backendType = backendType)
                }

                // Picks the key that sync timestamps are stored under: the credentials' projectId
                // for a UNITY_CONSTRUCT backend that has one, otherwise the literal "config". A
                // UNITY_CONSTRUCT backend with a null projectId therefore also reads "config".
                val module = if (backendType == BackendType.UNITY_CONSTRUCT && credentials.projectId != null) {
                    credentials.projectId!!
                } else "config"
                // Null timestamps are skipped, so the last formatted value stays shown. Non-null
                // ones are formatted as two-digit day, full month name, four-digit year and
                // 24-hour time with seconds.
                settingsManager.getLastSyncTimestamp(loggedInUser._id, module).collect { lastSyncTimeStamp ->
                    lastSyncTimeStamp?.let {
                        _uiState.update { current ->
                            current.copy(deviceSettings = current.deviceSettings.copy(
                                lastSyncTimestamp = getDateInFormat(
                                    lastSyncTimeStamp,
                                    "dd MMMM yyyy HH:mm:ss"
                                )
                            ))
                        }
                    }
                }
            }

            // Counts the user's apps by provider type; see updateNumberOfApps.
            viewModelScope.launch { updateNumberOfApps() }

            viewModelScope.launch {
                // The async block is awaited at once, so the query result is ready before the
                // update below runs.
                val webmapConfig = async {
                    configDatabase.application_WebMapConfigQueries.selectAll().safeExecuteAsOneOrNull()
                }.await()
                // A missing config row gives hasClientId false and empty clientId and portalUrl.
                // hasClientId is true only for a non-null, non-empty clientId, because `== true`
                // turns a null comparison into false.
                _uiState.update { current ->
                    current.copy(
                        securedWebmapSettings = current.securedWebmapSettings.copy(
                            hasClientId = webmapConfig?.clientId?.isNotEmpty() == true,
                            clientId = webmapConfig?.clientId ?: "",
                            portalUrl = webmapConfig?.portalurl ?: ""
                        )
                    )
                }
            }
        }

        // Initialize deviceSettings
        viewModelScope.launch {
            // Each collector from here to the handler mirrors one stored device setting. The
            // matching events below only save through settingsManager, so the UI changes when
            // these flows emit the saved value.
            settingsManager.getAutoSyncEnabled().collect { isAutoSyncEnabled ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(isAutoSyncEnabled = isAutoSyncEnabled))
                }
            }
        }
        viewModelScope.launch {
            settingsManager.getAutoSyncOnWiFiOnly().collect { autoSyncOnWiFiOnly ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(autoSyncOnWiFiOnly = autoSyncOnWiFiOnly))
                }
            }
        }
        viewModelScope.launch {
            settingsManager.getDownloadInterval().collect { downloadInterval ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(downloadInterval = downloadInterval))
                }
            }
        }
        viewModelScope.launch {
            settingsManager.getMaxUploadFrequency().collect { maxUploadFrequency ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(maxUploadFrequency = maxUploadFrequency))
                }
            }
        }
        viewModelScope.launch {
            settingsManager.getRegularSyncInterval().collect { regularSyncInterval ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(regularSyncInterval = regularSyncInterval))
                }
            }
        }

        // ✅ Handle user-triggered UI events
        viewModelScope.launch {
            // Events are handled one at a time in emission order. A handler that suspends holds up
            // the next event, which is why SignOutEvent, LogoutRequested and
            // SecureWebmapPromptOnInitialLoginEvent move their work into child coroutines.
            uiEventFlow.collect { event ->
                trackAnalyticsSettingEvent(event, analytics)
                // Analytics runs first, so a tracked event is counted even when its branch returns
                // early, as ClearCacheEvent can.
                when (event) {
                    is SettingsEvent.LoginSettingsEvent -> {
                        // `x.takeIf { event.isEnabled } ?: false` equals `event.isEnabled && x`.
                        // With selectApp true and isSecuredWebmapEnabled false, turning auto login
                        // on gives autoLogin true, selectApp true and securedWebmapOnLogin false.
                        // Turning it off clears all three.
                        _uiState.update { current ->
                            current.copy(
                                loginSettings = current.loginSettings.copy(
                                    autoLoginEnabled = event.isEnabled,
                                    selectAppOnLoginEnabled = current.loginSettings.selectAppOnLoginEnabled.takeIf { event.isEnabled }
                                        ?: false,
                                    securedWebmapOnLoginEnabled = current.securedWebmapSettings.isSecuredWebmapEnabled.takeIf { event.isEnabled }
                                        ?: false
                                )
                            )
                        }
                    }

                    is SettingsEvent.EnableAutoSyncEvent -> {
                        // Only persisted here. uiState follows once getAutoSyncEnabled emits, and
                        // the same holds for the four interval and Wi-Fi events below.
                        settingsManager.saveAutoSyncEnabled(event.isEnabled)
                    }

                    is SettingsEvent.EnableAutoSyncOnWiFiEvent -> {
                        settingsManager.saveAutoSyncOnWiFiOnly(event.isEnabled)
                    }

                    is SettingsEvent.DownloadDataFrequencyEvent -> {
                        settingsManager.saveDownloadInterval(event.interval)
                    }

                    is SettingsEvent.MaxUploadFrequencyEvent -> {
                        settingsManager.saveMaxUploadFrequency(event.interval)
                    }

                    is SettingsEvent.AutoSyncIntervalEvent -> {
                        settingsManager.saveRegularSyncInterval(event.interval)
                    }

                    is SettingsEvent.LoadDeviceLogsEvent -> {
                        // Only stores the path. Reading or showing the log file is left to whoever
                        // observes logFilePath.
                        _uiState.update { it.copy(logFilePath = event.logFilePath) }
                    }

                    is SettingsEvent.AutoLoadLastUsedAppEvent -> {
                        // Off clears autoLogin together with autoLoadLastApp. On keeps autoLogin's
                        // current value, so enabling this never turns auto login on.
                        _uiState.update { current ->
                            current.copy(
                                loginSettings = current.loginSettings.copy(
                                    autoLoginEnabled = current.loginSettings.autoLoginEnabled.takeIf { event.isEnabled }
                                        ?: false,
                                    autoLoadLastAppEnabled = event.isEnabled
                                )
                            )
                        }
                    }

                    is SettingsEvent.SelectAppOnLoginEvent -> {
                        // When the event is off, all three login flags are cleared. When it is on,
                        // selectApp is set, autoLogin keeps its current value, and securedWebmap
                        // follows isSecuredWebmapEnabled.
                        _uiState.update { current ->
                            current.copy(
                                loginSettings = current.loginSettings.copy(
                                    autoLoginEnabled = current.loginSettings.autoLoginEnabled.takeIf { event.isEnabled }
                                        ?: false,
                                    selectAppOnLoginEnabled = event.isEnabled,
                                    securedWebmapOnLoginEnabled = current.securedWebmapSettings.isSecuredWebmapEnabled.takeIf { event.isEnabled }
                                        ?: false
                                )
                            )
                        }
                    }

                    is SettingsEvent.SecuredWebmapOnLoginEvent -> {
                        // Off clears all three flags, as in SelectAppOnLoginEvent; on keeps
                        // the current values and mirrors isSecuredWebmapEnabled.
                        _uiState.update { current ->
                            current.copy(
                                loginSettings = current.loginSettings.copy(
                                    autoLoginEnabled = current.loginSettings.autoLoginEnabled.takeIf { event.isEnabled }
                                        ?: false,
                                    securedWebmapOnLoginEnabled = current.securedWebmapSettings.isSecuredWebmapEnabled.takeIf { event.isEnabled }
                                        ?: false,
                                    selectAppOnLoginEnabled = current.loginSettings.selectAppOnLoginEnabled.takeIf { event.isEnabled }
                                        ?: false
                                )
                            )
                        }
                    }

                    is SettingsEvent.LogLevelEvent -> {
                        // The state is set before dispatchLevelNumberChangeEvent runs. The
                        // logLevelStateFlow collector in init can later overwrite
                        // selectedLevelNumber with the global level.
                        _uiState.update { current ->
                            current.copy(
                                deviceSettings = current.deviceSettings.copy(
                                    selectedLevelNumber = event.logLevelNum
                                )
                            )
                        }
                        dispatchLevelNumberChangeEvent(event.logLevelNum)
                    }

                    is SettingsEvent.PrivacyConfirmedEvent -> {
                        // isPrivacyConfirmed is set only in memory, while the persisted part is
                        // the cleared new-install flag.
                        _uiState.update { current -> current.copy(isPrivacyConfirmed = true) }
                        settingsManager.saveIsNewInstallFlag(false)
                    }

                    is SettingsEvent.EnableLocationTrackingEvent -> {
                        // Enabling and disabling both save the same update parameter. Disabling
                        // stops tracking first.
                        locationManager.saveLocationUpdatedParams(60)
                    }

                    is SettingsEvent.DisableLocationTrackingEvent -> {
                        locationManager.stopTracking()
                        locationManager.saveLocationUpdatedParams(60)
                    }

                    is SettingsEvent.ShowAcceptableUseDialogEvent -> {
                        _uiState.update { it.copy(showAcceptableUseDialog = event.show) }
                    }

                    is SettingsEvent.SignOutEvent -> {
                        // The child coroutine runs in the collector's scope, so the collector can
                        // move on to later events while clearing runs. Sync is paused before any
                        // table is cleared, and the finally block resumes it even if one of the
                        // clears throws, though the exception still ends the child.
                        launch {
                            syncManager.setPauseSync(true)
                            try {
                                settingsManager.clearLoginPreferences()
                                credentials.clearCredentials()
                                globalDataRepository.clearAllTables()
                                databaseFactory.clearTables(dbNamePrefix = "", tenantId = "", userId = "")
                            } finally {
                                syncManager.setPauseSync(false)
                            }
                        }
                    }

                    is SettingsEvent.SendSupportEmailEvent -> {
                        // Uses the user details held in uiState at the moment the event is
                        // handled.
                        sendSupportEmail(event.file, uiState.value.userDetails)
                    }

                    is SettingsEvent.MeasurementUnitsEvent -> {
                        settingsManager.saveUseMetricUnits(event.isMetricUnits)
                        // The measurementUnit label is recomputed only inside the
                        // extendedLocationsFlow collector, not from this saved flag directly.
                        locationManager.getExtendedLocations()
                    }

                    is SettingsEvent.DateTimeZoneFormatSelectedEvent -> {
                        settingsManager.savePhotoTimestamp(event.timestampFormatSelected)
                    }

                    is SettingsEvent.ToggleOnScreenKeyboardEvent -> {
                        settingsManager.saveOnScreenKeyboard(event.isEnabled)
                    }

                    is SettingsEvent.ToggleWelvavexMobileManagerEvent -> {
                        settingsManager.saveUseWelvavexMobileManager(event.isEnabled)
                    }

                    is SettingsEvent.AutoDownloadAttachmentsEvent -> {
                        settingsManager.saveAutoDownloadAttachments(event.isEnabled)
                    }

                    is SettingsEvent.ToggleEnableWelvavexConnectLoginEvent -> {
                        settingsManager.saveEnableWelvavexConnectLogin(event.isEnabled)

                        _uiState.update { current ->
                            current.copy(loginSettings = current.loginSettings.copy(isWelvavexConnectLoginEnabled = event.isEnabled))
                        }
                    }

                    is SettingsEvent.AccessHelpEvent -> {
                        _uiState.update { it.copy(showHelpDialog = event.show) }
                    }

                    is SettingsEvent.LocationPermissionEvent -> {
                        _locationPermissionState.value = event.status
                    }

                    is SettingsEvent.AntennaHeightEvent -> {
                        // A non-null height is saved as a Long, and null resets it through
                        // resetAntennaHeight rather than saving null.
                        if (event.height != null) {
                            settingsManager.saveAntennaHeight(event.height.toLong())
                        } else settingsManager.resetAntennaHeight()
                    }

                    is SettingsEvent.ShowClearCacheDialogEvent -> {
                        _uiState.update { it.copy(showClearCacheDialog = event.show) }
                    }

                    is SettingsEvent.ShowRestoreDefaultSettingsDialogEvent -> {
                        _uiState.update { it.copy(showRestoreDefaultSettingsDialog = event.show) }
                    }

                    is SettingsEvent.RestoreSavedSettingsEvent -> {
                        // Writes the default for each of these settings. The UI catches up through
                        // the matching collectors, for example getUseMetricUnits and getTheme.
                        settingsManager.saveUseMetricUnits(true)
                        settingsManager.savePhotoTimestamp(0)
                        settingsManager.saveUseWelvavexMobileManager(false)
                        settingsManager.saveAntennaHeight(null)
                        settingsManager.saveNetworkSslTrustStore(null)
                        settingsManager.saveNetworkSslTrustStoreType(null)
                        // Saves "system", the lowercased SYSTEM name. The theme collector matches
                        // only the exact LIGHT and DARK names, so "system" falls to its else
                        // branch and maps to SYSTEM.
                        settingsManager.saveTheme(ThemeType.SYSTEM.name.lowercase(Locale.getDefault()))
                    }

                    is SettingsEvent.ClearCacheEvent -> {
                        // return@collect ends handling of this one event only, and the collector
                        // keeps receiving later events.
                        if (!AppConfig.isImageBitmapCacheAvailable) return@collect
                        ClearCache()
                    }

                    is SettingsEvent.EnableLocationTrackingOnResumeEvent -> {
                        // Runs the same check as a lifecycle resume, which acts only when the
                        // Location Status screen is current.
                        onStateChanged(Lifecycle.State.Active)
                    }

                    is SettingsEvent.ResetLocalSettings -> {
                        // Unlike ClearCacheEvent, this calls ClearCache without checking
                        // AppConfig.isImageBitmapCacheAvailable, then clears the global tables.
                        resetSettings()
                        ClearCache()

                        // Clear the Global database
                        globalDataRepository.clearAllTables()
                    }

                    // Only raises shouldLogout. Acting on it is up to whoever observes uiState.
                    SettingsEvent.LogoutRequested -> {
                        launch {
                            _uiState.update { it.copy(shouldLogout = true) }
                        }
                    }

                    is SettingsEvent.NetworkSettings -> {}

                    is SettingsEvent.LogLevelNumChangeEvent -> {
                        // Persists the level number through settingsManager. LogLevelEvent instead
                        // updates uiState and dispatches the change.
                        settingsManager.updateLogLevelNum(event.logLevelNum)
                    }

                    is SettingsEvent.SelectedThemeEvent -> {
                        // Saves the enum's exact name, which the theme collector maps back to
                        // LIGHT, DARK or SYSTEM.
                        settingsManager.saveTheme(event.theme.name)
                    }

                    // Writes false, and getSecureWebmapPromptOnInitialLogin, collected only for
                    // logged-in users, carries it back to securedWebmapSettings.
                    SettingsEvent.SecureWebmapPromptOnInitialLoginEvent -> {
                        launch {
                            settingsManager.updateSecureWebmapPromptOnInitialLogin(false)
                        }
                    }

                    is SettingsEvent.UserLogout -> {
                        // Pause background syncing before logout.
                        syncManager.setPauseSync(true)
                    }
                }
            }
        }

        // Observe Location
        viewModelScope.launch {
            // Each location updates both uiState.deviceSettings and locationStatus. The unit label
            // is "ft" only when useMetricUnits is exactly false, so both true and null give "m".
            locationManager.extendedLocationsFlow.collect { extendedLocation ->
                _uiState.update { current ->
                    current.copy(
                        deviceSettings = current.deviceSettings.copy(
                            lastSyncTimestamp = current.deviceSettings.lastSyncTimestamp,
                            locationLatitude = (extendedLocation.latitude).toString(),
                            locationLongitude = (extendedLocation.longitude).toString(),
                            measurementUnit = if (current.deviceSettings.useMetricUnits == false) {
                                "ft"
                            } else "m"
                        )
                    )
                }
                // Copies the accuracy, satellite and dilution-of-precision values from each
                // location into locationStatus field by field.
                _locationStatus.update { currentLocationStatus ->
                    currentLocationStatus.copy(
                        locationLatitude = (extendedLocation.latitude).toString(),
                        locationLongitude = (extendedLocation.longitude).toString(),
                        heightEllipsoidal = (extendedLocation.altitude),
                        correctionAge = (extendedLocation.verticalAccuracy),
                        horizontalPrecision = (extendedLocation.horizontalAccuracy),
                        northingSD = (extendedLocation.northingAccuracy),
                        eastingSD = (extendedLocation.eastingAccuracy),
                        numberOfSatellites = (extendedLocation.numberOfSatellites),
                        heightSD = (extendedLocation.verticalAccuracy),
                        ageOfCorrections = (extendedLocation.ageOfCorrections),
                        pdop = (extendedLocation.pdop),
                        hdop = (extendedLocation.hdop),
                        vdop = (extendedLocation.vdop)
                    )
                }
            }
        }

        viewModelScope.launch {
            settingsManager.getOnScreenKeyboard().collect { onScreenKeyboard ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(useOnScreenKeyboard = onScreenKeyboard))
                }
            }
        }

        viewModelScope.launch {
            settingsManager.getUseMetricUnits().collect { useMetricUnits ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(useMetricUnits = useMetricUnits))
                }
            }
        }

        viewModelScope.launch {
            settingsManager.getPhotoTimestamp().collect { photoTimeStamp ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(dateTimeFormatSelected = photoTimeStamp))
                }
            }
        }

        viewModelScope.launch {
            settingsManager.getUseWelvavexMobileManager().collect { useWelvavexMobileManager ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(useWelvavexMobileManager = useWelvavexMobileManager))
                }
            }
        }

        viewModelScope.launch {
            settingsManager.getAntennaHeight().collect { height ->
                _uiState.update { current ->
                    current.copy(deviceSettings = current.deviceSettings.copy(antennaHeight = height))
                }
            }
        }

        viewModelScope.launch {
            settingsManager.getNetworkSslTrustStore().collect { truststore ->
                _uiState.update { current ->
                    current.copy(networkSettings = current.networkSettings.copy(networkSslTrustStore = truststore))
                }
            }
        }

        viewModelScope.launch {
            settingsManager.getNetworkSslTrustStoreType().collect { truststoreType ->
                _uiState.update { current ->
                    current.copy(networkSettings = current.networkSettings.copy(networkSslTrustStoreType = truststoreType))
                }
            }
        }
        viewModelScope.launch {
            settingsManager.getDirectoryServerUrl().collect { directoryServerUrl ->
                _uiState.update { current ->
                    current.copy(networkSettings = current.networkSettings.copy(directoryServerUrl = directoryServerUrl))
                }
            }
        }

        viewModelScope.launch {
            settingsManager.getAutoDownloadAttachments().collect { autoDownloadAttachments ->
                _uiState.update { current ->
                    current.copy(mediaAttachmentsSettings = current.mediaAttachmentsSettings.copy(autoDownloadAttachments = autoDownloadAttachments))
                }
            }
        }

        viewModelScope.launch {
            // Follows the process-wide log level, so level changes made outside this screen also
            // reach selectedLevelNumber.
            logLevelStateFlow.asStateFlow().collect { logLevel ->
                _uiState.update { current ->
                    current.copy(
                        deviceSettings = current.deviceSettings.copy(selectedLevelNumber = logLevel.levelNumber)
                    )
                }
            }
        }

        viewModelScope.launch {
            // A null theme is ignored and keeps the previous value. Any string other than the
            // exact LIGHT or DARK name maps to SYSTEM.
            settingsManager.getTheme().collect { theme ->
                theme?.let {
                    val defaultTheme = when (theme) {
                        ThemeType.LIGHT.name -> {
                            ThemeType.LIGHT
                        }

                        ThemeType.DARK.name -> {
                            ThemeType.DARK
                        }

                        else -> ThemeType.SYSTEM
                    }
                    _uiState.update { it.copy(theme = defaultTheme) }
                }
            }
        }

        // Starts a second updateNumberOfApps collector for logged-in users, plus the
        // prompt-on-initial-login collector, which is the only source of promptOnInitialLogin.
        if (uiState.value.isUserLoggedIn) {
            // Track the number of apps available to the user
            viewModelScope.launch { updateNumberOfApps() }
            viewModelScope.launch {
                settingsManager.getSecureWebmapPromptOnInitialLogin()
                    .collect { promptOnInitialLogin ->
                        _uiState.update { current ->
                            current.copy(
                                securedWebmapSettings = current.securedWebmapSettings.copy(
                                    promptOnInitialLogin = promptOnInitialLogin
                                )
                            )
                        }
                    }
            }
        }

        // The acceptable-use entry is hidden only on the desktop platform.
        viewModelScope.launch {
            _uiState.update { currentState ->
                currentState.copy(isAcceptableUseVisible = PLATFORM_NAME != PlatformName.DESKTOP)
            }
        }

        viewModelScope.launch {
            // A null stored value is shown as false. ToggleEnableWelvavexConnectLoginEvent also
            // sets this field directly, before the flow emits.
            settingsManager.getEnableWelvavexConnectLogin().collect { enableWelvavexConnectLogin ->
                _uiState.update { current ->
                    current.copy(loginSettings = current.loginSettings.copy(isWelvavexConnectLoginEnabled = enableWelvavexConnectLogin ?: false))
                }
            }
        }
    }

    /*
    Only clear tables if the directory URL has changed or doesn't exist
     */
    private fun clearGlobalPreferenceDBTables(url: String) {
        // Compares the stored directory URL with url. A missing row gives null, which never equals
        // url, so the tables with the "global.db" prefix are cleared. A matching stored value
        // leaves them untouched.
        viewModelScope.launch {
            val existingDirectoryUrlInDB =
                globalDatabase.globalPreferenceQueries.findByKey("pk_directory_server_url")
                    .safeExecuteAsOneOrNull()

            if (existingDirectoryUrlInDB?.value_ != url) {
                databaseFactory.clearTables(dbNamePrefix = "global.db", tenantId = "", userId = "")
            }
        }
    }

    /**
     * Emits from a new coroutine so callers need not suspend. Handling then happens in the init
     * collector.
     */
    fun onSettingsEvent(settingsEvent: SettingsEvent) {
        viewModelScope.launch {
            uiEventFlow.emit(settingsEvent)
        }
    }

    /**
     * Replaces the whole DeviceSettings block in one atomic update and logs the keyboard flag's
     * old and new values.
     */
    private fun updateDeviceSettings(newDeviceSettings: DeviceSettings) {
        _uiState.update { currentState ->
            info("Updating from ${currentState.deviceSettings.useOnScreenKeyboard} to ${newDeviceSettings.useOnScreenKeyboard}")
            currentState.copy(deviceSettings = newDeviceSettings)
        }
    }

    /**
     * Each update helper from here swaps one sub-state through update, which retries its lambda if
     * the state changed concurrently.
     */
    private fun updateMediaAttachmentSettings(newMediaAttachmentsSettings: MediaAttachmentsSettings) {
        _uiState.update { currentState ->
            currentState.copy(mediaAttachmentsSettings = newMediaAttachmentsSettings)
        }
    }

    private fun updateGpsSettings(newGpsSettings: GpsSettings) {
        _uiState.update { currentState ->
            currentState.copy(gpsSettings = newGpsSettings)
        }
    }

    private fun updateSyncSettings(newSyncSettings: SyncSettings) {
        _uiState.update { currentState ->
            currentState.copy(syncSettings = newSyncSettings)
        }
    }

    /**
     * Replaces locationStatus outright, ignoring its current value.
     */
    private fun updateLocationStatus(newLocationStatus: LocationStatus) {
        _locationStatus.update { newLocationStatus }
    }

    private fun updateNetworkSettings(newNetworkSettings: NetworkSettings) {
        _uiState.update { currentState ->
            currentState.copy(networkSettings = newNetworkSettings)
        }
    }

    private fun updateDeveloperOptionsSettings(newDeveloperOptionsSettings: DeveloperOptionsSettings) {
        _uiState.update { currentState ->
            currentState.copy(developerOptionsSettings = newDeveloperOptionsSettings)
        }
    }

    private fun updateSecuredWebmapSettings(settings: SecuredWebmapSettings) {
        _uiState.update { currentState ->
            currentState.copy(securedWebmapSettings = settings)
        }
    }

    /**
     * Returns at once when there is no userId. Otherwise it collects the app list on
     * Dispatchers.IO. For a list of 2 CONNECT, 1 DEFAULT and 3 other apps it stores 2 connect and
     * 3 unity apps, since DEFAULT apps are counted in neither group.
     */
    private suspend fun updateNumberOfApps() {
        val userID = credentials.userId ?: return
        withContext(Dispatchers.IO) {
            repository.getApplicationsListFLow(userID).collect { list ->
                val connectApps = list.count { it.providerType == ApplicationProviderType.CONNECT }
                val unityApps = list.count {
                    it.providerType != ApplicationProviderType.CONNECT && it.providerType != ApplicationProviderType.DEFAULT
                }
                _uiState.update { current ->
                    current.copy(
                        loginSettings = current.loginSettings.copy(
                            numberOfConnectApps = connectApps,
                            numberOfUnityApps = unityApps
                        )
                    )
                }
            }
        }
    }

    /**
     * Acts only on Active while the Location Status screen is shown. Granted sends
     * EnableLocationTrackingEvent. Denied or DeniedAlways becomes a LocationPermissionEvent that
     * sets _locationPermissionState, and any other state does nothing.
     */
    override fun onStateChanged(state: Lifecycle.State) {
        // Only react when the user is on the Location Status screen.
        if (state == Lifecycle.State.Active && uiState.value.currentScreen == SettingsViewScreen.LocationStatusScreen) {
            viewModelScope.launch {
                if (locationManager.getPermissionState() == PermissionState.Granted) {
                    onSettingsEvent(
                        SettingsEvent.EnableLocationTrackingEvent(isEnabled = true)
                    )
                } else {
                    // The permission state is queried a second time here rather than reusing the
                    // first result.
                    when (locationManager.getPermissionState()) {
                        PermissionState.DeniedAlways -> onSettingsEvent(
                            SettingsEvent.LocationPermissionEvent(
                                LocationPermissionState.DeniedAlways
                            )
                        )

                        PermissionState.Denied -> onSettingsEvent(
                            SettingsEvent.LocationPermissionEvent(
                                LocationPermissionState.Denied
                            )
                        )

                        PermissionState.Granted -> onSettingsEvent(
                            SettingsEvent.LocationPermissionEvent(
                                LocationPermissionState.Granted
                            )
                        )

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Uses the personalised body only when both username and organisation are non-blank, otherwise
     * the generic no-user body.
     */
    private fun sendSupportEmail(
        file: String,
        user: User
    ) {
        val subject: String = text(SharedRes.strings.settings_app_logs_email_subject)
        val body = if (user.username.isNotBlank() && user.organisation.isNotBlank()) {
            text(
                SharedRes.strings.settings_app_logs_email_body,
                user.username,
                user.organisation
            )
        } else {
            text(SharedRes.strings.settings_app_logs_email_body_no_user)
        }
        UploadUtilsJvm.sendFileByEmail(file, "", subject, body)
    }

    /**
     * Only auto sync toggles, mobile manager toggles and help access are tracked. Each toggle maps
     * to a separate enable or disable feature, and no properties are sent.
     */
    private fun trackAnalyticsSettingEvent(event: SettingsEvent, analytics: AnalyticsInterface) {
        when (event) {
            is SettingsEvent.EnableAutoSyncEvent -> {
                if (event.isEnabled) {
                    analytics.trackEvent(ProductArea.Settings, ProductFeature.EnableAutoSync, SubFeature.None, emptyMap())
                } else {
                    analytics.trackEvent(ProductArea.Settings, ProductFeature.DisableAutoSync, SubFeature.None, emptyMap())
                }
            }

            is SettingsEvent.ToggleWelvavexMobileManagerEvent -> {
                if (event.isEnabled) {
                    analytics.trackEvent(ProductArea.Settings, ProductFeature.EnableMobileManager, SubFeature.None, emptyMap())
                } else {
                    analytics.trackEvent(ProductArea.Settings, ProductFeature.DisableMobileManager, SubFeature.None, emptyMap())
                }
            }

            is SettingsEvent.AccessHelpEvent -> {
                analytics.trackEvent(ProductArea.Settings, ProductFeature.AccessHelp, SubFeature.None, emptyMap())
            }
            else -> {}
        }
    }
}
