/*
 * Backs the settings screens with one SettingsUiState flow, plus separate flows for location
 * status, location permission and a photo-library flag. Its init block starts one coroutine per
 * preference flow from the settings manager, global prefs, the location manager and the log level,
 * and each new value replaces one sub-object of the state through a small update helper. UI
 * actions enter through onSettingsEvent, which re-emits them on uiEventFlow for the
 * SettingsEventCollector started in init. Lifecycle changes on the location status screen become
 * permission or tracking events the same way, and logged-in users also get account, last-sync, app
 * and secured web map data.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.BackendType
import com.welvavex.data.DatabaseUtil
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
import com.welvavex.data.Prefs
import com.welvavex.data.PreplannedMapUpdateMode
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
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
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.util.LogLevel
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.logLevelStateFlow
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.settings.UploadUtilsJvm
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectRepositoryInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Instant
import moe.tlaster.precompose.lifecycle.Lifecycle
import moe.tlaster.precompose.lifecycle.LifecycleObserver
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import tables.apps.Application_WebMapConfig
import unnamed.PLATFORM_NAME
import unnamed.PlatformName

class SettingsViewModel(
    internal val settingsManager: SettingsManagerInterface,
    internal val globalDataRepository: GlobalDataRepositoryInterface,
    private val repository: AppChooserRepositoryInterface,
    internal val credentials: CredentialsServiceInterface,
    val locationManager: UnityLocationManagerInterface,
    val syncManager: SyncInterface,
    internal val welvavexConnectRepository: WelvavexConnectRepositoryInterface,
    internal val connectivityUtil: ConnectivityUtil,
) : ViewModel(),LifecycleObserver, DbClient {
    // Not one of the eight arguments the Koin definition passes: taken from Koin like the members below.
    val permissionsController: PermissionsController by inject()

    /**
     * No replay and no buffer: emit suspends until the collector launched in init takes the event,
     * and an event emitted while nothing collects is dropped.
     */
    val uiEventFlow = MutableSharedFlow<SettingsEvent>()
    /**
     * Koin's inject delegate is lazy, so the database is resolved on first use, which here is the
     * directory-url check in clearGlobalPreferenceDBTables.
     */
    private val globalDatabase : GlobalDatabase by inject()
    internal val configDatabase: ConfigDatabase by injectDB()

    // For tracking analytics events
    internal val analytics : AnalyticsInterface by inject()
    /**
     * The GLOBAL qualifier selects the global preference store. It is read while _uiState is
     * built, so it is resolved during construction.
     */
    private val globalPrefsUtil: PrefUtilsInterface by inject(named(PreferenceType.GLOBAL))


    /**
     * Built synchronously when the view model is created. The login flag is read only here, so it
     * stays fixed for the view model's lifetime. isGovSec uses String.toBoolean, so "TRUE" gives
     * true, any other text gives false, and a missing key gives false.
     */
    internal val _uiState = MutableStateFlow(
        SettingsUiState(
            isUserLoggedIn = settingsManager.isUserLoggedIn(),
            logLevels = LogLevel.entries.toTypedArray(),
            isGovSec = globalPrefsUtil.findByKey(Prefs.pk_is_gov_sec.name)?.toBoolean() ?: false
        )
    )
    val uiState = _uiState.asStateFlow()

    /**
     * Replaced whole on each location fix, separately from _uiState, so fix updates do not copy
     * the larger settings state.
     */
    private val _locationStatus = MutableStateFlow(LocationStatus())
    val locationStatus = _locationStatus.asStateFlow()


    /**
     * Starts as Granted until a LocationPermissionEvent carries another state.
     */
    internal val _locationPermissionState =
        MutableStateFlow<LocationPermissionState>(LocationPermissionState.Granted)
    val locationPermissionState = _locationPermissionState.asStateFlow()

    private val _showPhotoLibraryPermissionDenied = MutableStateFlow(false)
    val showPhotoLibraryPermissionDenied = _showPhotoLibraryPermissionDenied.asStateFlow()

    internal val driverFactory: DriverFactory by inject()
    /**
     * Used by clearGlobalPreferenceDBTables to wipe global.db when the directory server url
     * changes.
     */
    internal val databaseFactory: DatabaseFactory by inject()
    init {
        viewModelScope.launch {
            // Each value from isNewInstall overwrites only the isNewInstall field; the other
            // fields keep their values.
            settingsManager.isNewInstall().collect {
                _uiState.update { currentState ->
                    currentState.copy(
                        isNewInstall = it
                    )
                }
            }

        }
        // Account data is loaded only when the initial state reports a logged-in user; otherwise
        // user, backendType and lastSync keep their defaults.
        if (uiState.value.isUserLoggedIn) {
            viewModelScope.launch {
                // The !! requires getLoggedInUser to return a user whenever isUserLoggedIn was
                // true at construction; a null here throws inside this coroutine.
                val user = settingsManager.getLoggedInUser()!!
                val organisation: String = settingsManager.getOrganisationName()
                val backendType: BackendType? = globalDataRepository.getBackendType()

                _uiState.update { currentState ->
                    currentState.copy(
                        user = User(
                            username = user.username,
                            organisation = organisation
                        ),
                        backendType = backendType

                    )
                }
                // Example: backend UNITY_CONSTRUCT with projectId "p1" reads the timestamp under
                // "p1". Any other backend, or a null projectId, reads it under "config".
                var subModule : String = "config"
                if(backendType == BackendType.UNITY_CONSTRUCT && credentials.projectId != null) {
                    // Unity Construct keys the last sync timestamp by project id
                    subModule = credentials.projectId!!
                }
                // The collect keeps this coroutine alive, so any code placed after it in this
                // launch would run only once the timestamp flow completes.
                settingsManager.getLastSyncTimestamp(user._id, subModule).collect {
                    _uiState.update { currentState ->
                        currentState.copy(
                            lastSync = it?.let { seconds -> Instant.fromEpochSeconds(seconds).toString() } ?: ""
                        )
                    }
                }
            }
            viewModelScope.launch {
                updateNumberOfApps()
            }
            viewModelScope.launch{
                // Get the first secured webmap configuration
                val firstSecuredWebMapConfig: Application_WebMapConfig? = async {
                    WebMapConfigLoader(this@SettingsViewModel).load()
                }.await()
                // A null config, or one with a null or empty clientId, leaves
                // hasSecureWebmapConfig false; the client id and portal url then fall back to
                // empty strings.
                _uiState.update { currentState ->
                    currentState.copy(
                        securedWebmapSettings = currentState.securedWebmapSettings.copy(

                            hasSecureWebmapConfig = firstSecuredWebMapConfig?.clientId?.isNotEmpty() == true,
                            clientId = firstSecuredWebMapConfig?.clientId ?: "",
                            oAuthBaseUrl = firstSecuredWebMapConfig?.portalurl ?: ""
                        )
                    )

                }
            }
        }

        viewModelScope.launch {
            // Each setting gets its own launch because collect suspends while its flow is active.
            // Two collects in one coroutine would start the second only after the first flow
            // completes.
            settingsManager.getAutoSyncEnabled().collect(AutoSyncEnabledFlagCollector(this@SettingsViewModel))
        }

        viewModelScope.launch {
            settingsManager.getAutoSyncOnWiFiOnly().collect(AutoSyncOnWiFiOnlyFlagCollector(this@SettingsViewModel))
        }
        viewModelScope.launch {
            settingsManager.getDownloadInterval().collect(DownloadIntervalCollector(this@SettingsViewModel))
        }
        viewModelScope.launch {
            settingsManager.getMaxUploadFrequency().collect(MaxUploadFrequencyCollector(this@SettingsViewModel))
        }

        viewModelScope.launch {
            settingsManager.getRegularSyncInterval().collect(RegularSyncIntervalCollector(this@SettingsViewModel))
        }

        viewModelScope.launch {
            // The location status page shows the receiver's latest position while it tracks.
            locationManager.extendedLocationsFlow.collect { fix ->
                val position = fix?.latestPosition
                // A null fix or a fix without a latest position resets the page to an empty
                // LocationStatus. Antenna height is taken from the current GPS settings at each
                // fix, so a changed height shows from the next fix on.
                updateLocationStatus(
                    if (position == null) LocationStatus() else LocationStatus(
                        receiver = position.source, numberOfSatellites = position.satellites, fixType = position.fixType,
                        latitude = position.y, longitude = position.x, height = position.z, verticalAccuracy = position.verticalAccuracy,
                        horizontalAccuracy = position.horizontalAccuracy, antennaHeight = uiState.value.gpsSettings.antennaHeight,
                        tiltCompensatedPosition = position.tiltCompensatedPosition, tilt = position.tilt,
                    )
                )
            }
        }

        viewModelScope.launch {
            // The collector gets this coroutine's scope as well as the view model, so the work it
            // starts is tied to this collecting coroutine.
            uiEventFlow.collect(SettingsEventCollector(this@SettingsViewModel, this))
        }

        viewModelScope.launch {
            // Each of these collectors copies the current sub-settings object with one field
            // changed and hands the whole object to its update helper, leaving the other fields of
            // that object as they were.
            settingsManager.getOnScreenKeyboard().collect {isOnScreenKeyboardEnabled ->
                updateDeviceSettings(uiState.value.deviceSettings.copy(useOnScreenKeyboard = isOnScreenKeyboardEnabled))
            }
        }
        viewModelScope.launch {
            settingsManager.getUseMetricUnits().collect {useMetricValue ->
                updateGpsSettings(uiState.value.gpsSettings.copy(useMetricUnitsEnabled = useMetricValue))
            }
        }

        viewModelScope.launch {
            settingsManager.getPhotoTimestamp().collect {savePhotoTimestamp ->
                updateMediaAttachmentSettings(uiState.value.mediaAttachmentsSettings.copy(enablePhotoTimestamp = savePhotoTimestamp))
            }
        }

        viewModelScope.launch {
            settingsManager.getUseWelvavexMobileManager().collect {useWelvavexMobileManager ->
                updateGpsSettings(uiState.value.gpsSettings.copy(useWelvavexMobileManager = useWelvavexMobileManager))
            }
        }
        viewModelScope.launch {
            // A null antenna height is stored as 0.0, so the GPS settings always hold a number.
            settingsManager.getAntennaHeight().collect {antennaHeight->
                updateGpsSettings(uiState.value.gpsSettings.copy(antennaHeight = antennaHeight ?: 0.0))
            }
        }

        viewModelScope.launch {
            settingsManager.getNetworkSslTrustStore().collect {networkSslTrustStore ->
                updateNetworkSettings(uiState.value.networkSettings.copy(sslTrustStore = networkSslTrustStore))
            }
        }
        viewModelScope.launch {
            settingsManager.getNetworkSslTrustStoreType().collect {networkSslTrustStoreType ->
                updateNetworkSettings(uiState.value.networkSettings.copy(sslTrustStoreType = networkSslTrustStoreType))
            }
        }
        viewModelScope.launch {
            // clearGlobalPreferenceDBTables clears at once, before the developer options update
            // below.
            settingsManager.getDirectoryServerUrl().collect { directoryServerUrl ->
                // First sync up to 'clearGlobalPreferenceDBTables' and then update
                clearGlobalPreferenceDBTables(directoryServerUrl)
                // Runs after the clear, so the comparison in clearGlobalPreferenceDBTables still
                // sees the previously stored url rather than the new one.
                updateDeveloperOptionsSettings(uiState.value.developerOptionsSettings.copy(directoryServerUrl = directoryServerUrl))
            }
        }
        viewModelScope.launch {
            settingsManager.getAutoDownloadAttachments().collect { autoDownloadAttachments ->
                updateDeveloperOptionsSettings(uiState.value.developerOptionsSettings.copy(autoDownloadAttachments = autoDownloadAttachments))
            }
        }
        viewModelScope.launch {
            // asStateFlow gives a read-only view of the shared log level flow; every log level
            // change, from anywhere in the app, is pushed into the developer options.
            logLevelStateFlow.asStateFlow().collect(DeveloperOptionsLogLevelCollector(this@SettingsViewModel))
        }
        viewModelScope.launch {
            settingsManager.getTheme().collect { theme ->
                DeveloperOptionsThemeCollector(this@SettingsViewModel).emit(theme ?: "")
            }
        }
        // Checks the same construction-time login flag as the block above; logged-out users get
        // neither the app count nor the secured web map prompt flag.
        if (uiState.value.isUserLoggedIn) {
            viewModelScope.launch {
                updateNumberOfApps()
            }
            viewModelScope.launch {
                settingsManager.getSecureWebmapPromptOnInitialLogin().collect(SecuredWebmapFlagCollector(this@SettingsViewModel))
            }
        }
        viewModelScope.launch {
            settingsManager.getEnableWelvavexConnectLogin().collect { enableWelvavexConnectLogin ->
                updateDeveloperOptionsSettings(uiState.value.developerOptionsSettings.copy(enableWelvavexConnectLogin = enableWelvavexConnectLogin))
            }
        }
        viewModelScope.launch {
            settingsManager.getEnableConfigSyncOption().collect { enableConfigSyncOption ->
                updateDeveloperOptionsSettings(uiState.value.developerOptionsSettings.copy(enableConfigSyncOption = enableConfigSyncOption))
            }
        }

        // Defaults: field validation is on, while field validation sync and smart forms sync are
        // off until their preferences say otherwise.
        collectDevPrefBoolean(Prefs.pk_dev_enable_field_validation, true) { value ->
            uiState.value.developerOptionsSettings.copy(enableFieldValidationOption = value)
        }
        collectDevPrefBoolean(Prefs.pk_dev_enable_field_validation_sync, false) { value ->
            uiState.value.developerOptionsSettings.copy(enableFieldValidationSyncOption = value)
        }
        collectDevPrefBoolean(Prefs.pk_dev_enable_smart_forms_sync, false) { value ->
            uiState.value.developerOptionsSettings.copy(enableSmartFormsSyncOption = value)
        }
    }

    /**
     * Starts a coroutine that follows one boolean global preference. The default is passed to
     * getBooleanPrefFlow, and each value goes through updateBlock, which builds a full
     * DeveloperOptionsSettings from the current state with one field changed.
     */
    private fun collectDevPrefBoolean(
        pref: Prefs,
        defaultValue: Boolean,
        updateBlock: (Boolean) -> DeveloperOptionsSettings
    ) {
        viewModelScope.launch {
            globalPrefsUtil.getBooleanPrefFlow(pref.name, defaultValue).collect { value ->
                updateDeveloperOptionsSettings(updateBlock(value))
            }
        }
    }

    /**
     * Runs on the calling coroutine. run only groups the statements and starts no coroutine of its
     * own.
     */
    internal fun clearGlobalPreferenceDBTables(url: String) {
        // At once, not in a coroutine of its own: the caller stores the new url right after, and a
        // launched clear ran only then, found the url stored and cleared nothing.
        run {
            // Delete the existing tables if directory url is changed
            val existingDirectoryUrlInDB = DatabaseUtil.safeExecuteAsOneOrNull(globalDatabase.globalPreferenceQueries.findByKey(Prefs.pk_directory_server_url.name))
            // A missing row gives null, which never equals the url, so the tables are also cleared
            // when no directory url was stored before. Example: stored "a", new "a" keeps the
            // data; stored "a", new "b" clears it.
            if( existingDirectoryUrlInDB?.value_ != url){
                databaseFactory.clearTables("global.db", "", "")
            }
        }
    }

    /**
     * The when has only an else branch, so every event is forwarded unchanged to uiEventFlow.
     * Launching keeps callers from suspending while emit waits for the collector.
     */
    fun onSettingsEvent(settingsEvent: SettingsEvent) {
        viewModelScope.launch {
            when (settingsEvent) {
                else -> uiEventFlow.emit(settingsEvent)
            }
        }
    }

    /**
     * Logs the old and new keyboard flags from inside the update, so the old value is the one
     * actually being replaced.
     */
    private fun updateDeviceSettings(newDeviceSettings: DeviceSettings) {
        _uiState.update { currentState ->
            info("Updating from ${currentState.deviceSettings.useOnScreenKeyboard} to ${newDeviceSettings.useOnScreenKeyboard}")
            currentState.copy(
                deviceSettings = newDeviceSettings
            )
        }
    }

    private fun updateMediaAttachmentSettings(newMediaAttachmentsSettings: MediaAttachmentsSettings) {
        _uiState.update { currentState ->
            currentState.copy(
                mediaAttachmentsSettings = newMediaAttachmentsSettings
            )
        }
    }

    internal fun updateGpsSettings(newGpsSettings: GpsSettings) {
        _uiState.update { currentState ->
            currentState.copy(
                gpsSettings = newGpsSettings
            )
        }
    }


    internal fun updateSyncSettings(newSyncSettings: SyncSettings) {
        _uiState.update { currentState ->
            currentState.copy(
                syncSettings = newSyncSettings
            )
        }
    }

    /**
     * Ignores the previous status: each fix fully replaces what the page shows.
     */
    private fun updateLocationStatus(newLocationStatus: LocationStatus) {
        _locationStatus.update { _ ->
            newLocationStatus
        }
    }

    private fun updateNetworkSettings(newNetworkSettings: NetworkSettings) {
        _uiState.update { currentState ->
            currentState.copy(
                networkSettings = newNetworkSettings
            )
        }
    }

    internal fun updateDeveloperOptionsSettings(newDeveloperOptionsSettings: DeveloperOptionsSettings) {
        _uiState.update { currentState ->
            currentState.copy(
                developerOptionsSettings = newDeveloperOptionsSettings
            )
        }
    }

    internal fun updateSecuredWebmapSettings(settings: SecuredWebmapSettings) {
        _uiState.update { currentState ->
            currentState.copy(
                securedWebmapSettings = settings
            )
        }
    }
    /**
     * Returns at once when no user id is set. Otherwise it collects the app list on the IO
     * dispatcher for as long as the repository flow emits.
     */
    private suspend fun updateNumberOfApps(){
        val userId = credentials.userId
        if(userId == null) return
        withContext(Dispatchers.IO) {
            repository.getApplicationsListFLow(userId).collect {
                _uiState.update { currentState ->
                    currentState.copy(
                        hasOneApp = it.size == 1,
                        // The app open in the module, as the app chooser marks it.
                        app = it.firstOrNull { app -> app.isSelected }?.let { app -> App(app.title) } ?: currentState.app
                    )
                }
                // Skipped for GovSec users and for an empty app list; in those cases the secured
                // web map flag is left as it was.
                if (!uiState.value.isGovSec && it.isNotEmpty()) {
                    // Fetch Secured Webmap Configs with non-custom credentials
                    val securedWebmapConfigs = configDatabase.application_WebMapConfigQueries.selectAll().executeAsList()
                        .filter { config -> config.clientId.isNullOrEmpty() }
                    _uiState.update { currentState ->
                        currentState.copy(
                            securedWebmapSettings = currentState.securedWebmapSettings.copy(
                                // A web map with a client id of its own, found by the loader, keeps the page.
                                hasSecureWebmapConfig = securedWebmapConfigs.isNotEmpty() ||
                                    currentState.securedWebmapSettings.clientId.isNotEmpty()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Acts only when the lifecycle becomes Active while the location status screen is showing. Any
     * other state or screen does nothing.
     */
    override fun onStateChanged(state: Lifecycle.State) {
        if (state == Lifecycle.State.Active &&
            uiState.value.currentScreen == SettingsViewScreen.LocationStatusScreen ) {
            viewModelScope.launch {
                val permissionState = locationManager.getPermissionState()
                val permissionEnabled = permissionState == PermissionState.Granted
                if(permissionEnabled) {
                    // With permission granted, tracking is switched on through the same event path
                    // the UI uses.
                    onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(isEnabled = true))
                }
                else {
                    // Asks the location manager again and maps its state onto the screen's
                    // permission states; a state outside these three sends no event.
                    val locationPermissionState : PermissionState = locationManager.getPermissionState()
                    when(locationPermissionState) {
                        PermissionState.DeniedAlways -> {
                            // Denied forever
                           onSettingsEvent(SettingsEvent.LocationPermissionEvent(LocationPermissionState.DeniedAlways))
                        }

                        PermissionState.Denied -> {
                            onSettingsEvent(SettingsEvent.LocationPermissionEvent(LocationPermissionState.Denied))
                        }

                        PermissionState.Granted -> {
                            onSettingsEvent(SettingsEvent.LocationPermissionEvent(LocationPermissionState.Granted))
                        }

                        else -> {

                        }
                    }
                }
            }
        }
    }

    /**
     * The username and organisation go into the email body only when both are non-blank; otherwise
     * the body template without user details is used.
     */
    internal fun sendSupportEmail(file: String, user : User) {
        val subject = text(SharedRes.strings.settings_app_logs_email_subject)
        val body = if(user.username.isNotBlank() && user.organisation.isNotBlank()) {
            text(SharedRes.strings.settings_app_logs_email_body, user.username, user.organisation)
        } else {
            text(SharedRes.strings.settings_app_logs_email_body_no_user)
        }
        // The file path, subject and body go to UploadUtilsJvm.sendFileByEmail, which composes the
        // email.
        UploadUtilsJvm.sendFileByEmail(file, "", subject, body)
    }

    /**
     * Only auto-sync toggles, mobile manager toggles and help access are tracked, each toggle as
     * separate enable and disable features. Every other event type records nothing.
     */
    internal fun trackAnalyticsSettingEvent(analyticsEvent: SettingsEvent) {
        if (analyticsEvent is SettingsEvent.EnableAutoSyncEvent) {
            if (analyticsEvent.isEnabled) {
                analytics.trackEvent(ProductArea.Settings, ProductFeature.EnableAutoSync, SubFeature.None, emptyMap())
            } else {
                analytics.trackEvent(ProductArea.Settings, ProductFeature.DisableAutoSync, SubFeature.None, emptyMap())
            }
        } else if (analyticsEvent is SettingsEvent.ToggleWelvavexMobileManagerEvent) {
            if (analyticsEvent.isEnabled) {
                analytics.trackEvent(ProductArea.Settings, ProductFeature.EnableMobileManager, SubFeature.None, emptyMap())
            } else {
                analytics.trackEvent(ProductArea.Settings, ProductFeature.DisableMobileManager, SubFeature.None, emptyMap())
            }
        } else if(analyticsEvent is SettingsEvent.AccessHelpEvent) {
            analytics.trackEvent(ProductArea.Settings, ProductFeature.AccessHelp, SubFeature.None, emptyMap())
        }
    }
}
