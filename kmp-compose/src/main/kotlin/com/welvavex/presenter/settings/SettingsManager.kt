/*
 * Stores application settings as strings in the global database's preference table, and per-user
 * settings in a user-scoped table, exposing most of them as flows that emit whenever the stored
 * value changes. Every write of a global setting goes through setSettingValue or
 * deleteSettingValue, which persist the change and then pass the new string to apply, so the
 * system properties, the platform server url and the log level follow the store at once. The same
 * effects are replayed from the stored values by applyStoredSettings when an instance is built.
 * Typed getters parse the stored strings into booleans, longs or doubles, and typed savers forward
 * to the generic setters.
 */
package com.welvavex.presenter.settings

import com.welvavex.data.GlobalState
import com.welvavex.data.PrefUtils
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.Prefs
import com.welvavex.data.UserPrefUtilsImpl
import com.welvavex.data.repository.DriverFactory
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.LogLevel
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.logLevelStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import tables.user.UserAccount
import java.io.File
import java.util.Locale

/**
 * The settings kept in the global database's preference table ([PrefUtils]), so they outlive a restart;
 * the per-user ones in the user's preferences. Settings that steer the program take effect when set and
 * when the manager starts: the log level, the TLS trust store (`javax.net.ssl.*`) and the platform server.
 */
class SettingsManager(
    private val globalDatabase: () -> GlobalDatabase,
    private val credentials: () -> CredentialsServiceInterface?,
    private val driverFactory: DriverFactory? = null,
) : SettingsManagerInterface {
    /**
     * Takes the database supplier rather than a database instance, so PrefUtils gets the database
     * from globalDatabase itself.
     */
    private val prefs: PrefUtilsInterface = PrefUtils(globalDatabase)
    /**
     * The user id is supplied by a lambda, so it reflects the credentials service at the moment
     * UserPrefUtilsImpl calls it rather than at construction.
     */
    private val userPrefs: PrefUtilsInterface = UserPrefUtilsImpl(globalDatabase) { credentials()?.userId ?: "" }

    init {
        // This block runs after prefs and userPrefs are initialised, because Kotlin runs property
        // initialisers and init blocks in declaration order; placing it above them would leave
        // prefs uninitialised here.
        applyStoredSettings()
    }

    /** Puts the stored values of the settings that steer the program into effect. */
    fun applyStoredSettings() {
        // Goes through updateLogLevelNum, which stores the same number again and, through apply,
        // sets logLevelStateFlow when some LogLevel has that intCode; a non-numeric stored value
        // is skipped.
        prefs.findByKey(PK_LOG_LEVEL)?.toIntOrNull()?.let { updateLogLevelNum(it) }
        prefs.findByKey(PK_TRUST_STORE)?.let { System.setProperty(PK_TRUST_STORE, it) }
        prefs.findByKey(PK_TRUST_STORE_TYPE)?.let { System.setProperty(PK_TRUST_STORE_TYPE, it) }
        // A blank stored url is ignored, so the url captured in DEFAULT_DIRECTORY_SERVER_URL stays
        // in effect.
        prefs.findByKey(Prefs.pk_directory_server_url.name)?.takeIf { it.isNotBlank() }?.let { UnityApiConfiguration.baseURL = it }
        // The developer option that shows the 3D model buttons (what loadWelvavexConnectSetting reads).
        GlobalState.welvavexConnectEnabled = prefs.findByKey(PK_WELVAVEX_CONNECT)?.toBooleanStrictOrNull() ?: false
    }

    /**
     * Maps a changed key to its effect on running code; keys not listed here are only stored and
     * have no immediate effect. A null value means the setting was deleted.
     */
    private fun apply(key: String, value: String?) {
        when (key) {
            // A null or blank path clears the system property instead of setting it to an empty
            // string.
            PK_TRUST_STORE, PK_TRUST_STORE_TYPE ->
                if (value.isNullOrBlank()) System.clearProperty(key) else System.setProperty(key, value)
            // Deleting or blanking the url restores the url captured before any stored choice was
            // applied.
            Prefs.pk_directory_server_url.name ->
                UnityApiConfiguration.baseURL = value?.takeIf { it.isNotBlank() } ?: DEFAULT_DIRECTORY_SERVER_URL
            // For example, a value of "3" selects the LogLevel whose intCode is 3; an unknown code
            // or non-numeric text leaves the current level as it is.
            PK_LOG_LEVEL -> value?.toIntOrNull()?.let { code ->
                LogLevel.entries.firstOrNull { it.intCode == code }?.let { logLevelStateFlow.value = it }
            }
        }
    }

    private fun boolFlow(key: String, default: Boolean) = prefs.getBooleanPrefFlow(key, default)

    /**
     * Stored numbers are read back as text, so "600" becomes 600 and an absent or non-numeric
     * value becomes null.
     */
    private fun longFlow(key: String): Flow<Long?> = prefs.getStringPrefFlow(key, "").map { it.toLongOrNull() }

    // generic
    override fun setSettingValue(key: String, value: Any?) {
        // A null value is routed to deleteSettingValue so that apply also sees the reset.
        // Otherwise the value is passed to apply as text, for example true becomes "true".
        if (value == null) deleteSettingValue(key) else {
            prefs.setPref(key, value)
            apply(key, value.toString())
        }
    }

    /**
     * NONE is a default that is not expected to be a stored value, so an absent key maps to null
     * while a stored empty string is still returned as "".
     */
    override fun getSettingValueFlow(key: String): Flow<String?> = prefs.getStringPrefFlow(key, NONE).map { it.takeUnless { v -> v == NONE } }

    override fun deleteSettingValue(key: String) {
        // The preference is removed first, then apply receives null so dependent state returns to
        // its default.
        prefs.removePref(key)
        apply(key, null)
    }

    override fun setUserSettingValue(key: String, value: Any?) {
        // Per-user settings skip apply, because none of them change running state.
        if (value == null) userPrefs.removePref(key) else userPrefs.setPref(key, value)
    }

    override fun getBooleanFlow(key: SettingsConstants, defaultValue: Boolean): Flow<Boolean> = boolFlow(key.key, defaultValue)

    // device and display
    override fun getOnScreenKeyboard() = boolFlow(PK_ON_SCREEN_KEYBOARD, false)
    override fun saveOnScreenKeyboard(enabled: Boolean) = setSettingValue(PK_ON_SCREEN_KEYBOARD, enabled)
    override fun getUseMetricUnits() = boolFlow(PK_UNITS_METRIC, true)
    override fun getUseMetric() = getUseMetricUnits()
    override fun saveUseMetricUnits(useMetric: Boolean) = setSettingValue(PK_UNITS_METRIC, useMetric)
    override fun setUseMetricUnits(useMetric: Boolean) = saveUseMetricUnits(useMetric)
    override fun getTheme(): Flow<String?> = getSettingValueFlow(PK_THEME)
    override fun saveTheme(theme: String) = setSettingValue(PK_THEME, theme)
    /**
     * Read once rather than as a flow; with nothing stored, it returns the JVM default locale's
     * language code, such as "en".
     */
    override fun getLanguage(): String = prefs.findByKey(PK_LANGUAGE) ?: Locale.getDefault().language

    // receiver and GPS
    override fun getUseWelvavexMobileManager() = boolFlow(PK_MOBILE_MANAGER, false)
    override fun saveUseWelvavexMobileManager(enabled: Boolean) = setSettingValue(PK_MOBILE_MANAGER, enabled)
    /**
     * The height is saved from a Long but parsed as a Double, so a stored "12" yields 12.0.
     */
    override fun getAntennaHeight(): Flow<Double?> = prefs.getStringPrefFlow(PK_ANTENNA_HEIGHT, "").map { it.toDoubleOrNull() }
    override fun saveAntennaHeight(height: Long?) = setSettingValue(PK_ANTENNA_HEIGHT, height)
    override fun resetAntennaHeight() = deleteSettingValue(PK_ANTENNA_HEIGHT)

    // sync
    override fun getAutoSyncEnabled() = boolFlow(PK_AUTO_SYNC, true)
    override fun saveAutoSyncEnabled(enabled: Boolean) = setSettingValue(PK_AUTO_SYNC, enabled)
    override fun setAutoSyncEnabled(enabled: Boolean) = saveAutoSyncEnabled(enabled)
    override fun getAutoSyncOnWiFiOnly() = boolFlow(PK_AUTO_SYNC_WIFI_ONLY, false)
    override fun saveAutoSyncOnWiFiOnly(enabled: Boolean) = setSettingValue(PK_AUTO_SYNC_WIFI_ONLY, enabled)
    override fun setAutoSyncOnWiFiOnly(enabled: Boolean) = saveAutoSyncOnWiFiOnly(enabled)
    override fun getDownloadInterval() = longFlow(PK_DOWNLOAD_INTERVAL)
    override fun saveDownloadInterval(seconds: Long?) = setSettingValue(PK_DOWNLOAD_INTERVAL, seconds)
    override fun getMaxUploadFrequency() = longFlow(PK_MAX_UPLOAD_FREQUENCY)
    override fun saveMaxUploadFrequency(seconds: Long?) = setSettingValue(PK_MAX_UPLOAD_FREQUENCY, seconds)
    override fun getRegularSyncInterval() = longFlow(PK_REGULAR_SYNC_INTERVAL)
    override fun saveRegularSyncInterval(seconds: Long?) = setSettingValue(PK_REGULAR_SYNC_INTERVAL, seconds)
    override fun setRegularSyncInterval(seconds: Long?) = saveRegularSyncInterval(seconds)
    /**
     * The key is per user and per module; for example user "u1" and module "forms" read
     * "pk_last_sync_timestamp_u1_forms".
     */
    override fun getLastSyncTimestamp(userId: String, module: String): Flow<Long?> = longFlow(lastSyncKey(userId, module))
    override fun setLastSyncTimestamp(userId: String, module: String, epochSeconds: Long) =
        setSettingValue(lastSyncKey(userId, module), epochSeconds)
    override fun setOfflineMapsSyncSizeThreshold(sizeInMB: Int) = setSettingValue(PK_OFFLINE_MAPS_SYNC_SIZE, sizeInMB)
    override fun getEnableConfigSyncOption() = boolFlow(PK_ENABLE_CONFIG_SYNC, false)

    // media and attachments
    override fun getPhotoTimestamp(): Flow<Boolean> = prefs.getStringPrefFlow(PK_PHOTO_TIMESTAMP, "false")
        .map { it == "true" || (it.toIntOrNull() ?: 0) > 0 }
    override fun savePhotoTimestamp(format: Int) = setSettingValue(PK_PHOTO_TIMESTAMP, format)
    override fun getCopyPhotosToDevice() = boolFlow(PK_COPY_PHOTOS, false)
    override fun getAutoDownloadAttachments() = boolFlow(PK_AUTO_DOWNLOAD_ATTACHMENTS, true)
    override fun saveAutoDownloadAttachments(enabled: Boolean) = setSettingValue(PK_AUTO_DOWNLOAD_ATTACHMENTS, enabled)
    override fun setAutoDownloadAttachments(enabled: Boolean) = saveAutoDownloadAttachments(enabled)

    // network
    override fun getNetworkSslTrustStore(): Flow<String?> = getSettingValueFlow(PK_TRUST_STORE)
    /**
     * Passing null deletes the stored path, which makes apply clear javax.net.ssl.trustStore.
     */
    override fun saveNetworkSslTrustStore(path: String?) = setSettingValue(PK_TRUST_STORE, path)
    override fun getNetworkSslTrustStoreType(): Flow<String?> = getSettingValueFlow(PK_TRUST_STORE_TYPE)
    override fun saveNetworkSslTrustStoreType(type: String?) = setSettingValue(PK_TRUST_STORE_TYPE, type)
    /**
     * The platform (directory) server chosen in the developer options; nothing while none is chosen. The settings
     * screen empties the device's tables when the url it is given differs from the stored one, so the server
     * used by default (with none stored) must not come from here.
     */
    override fun getDirectoryServerUrl(): Flow<String> =
        prefs.getStringPrefFlow(Prefs.pk_directory_server_url.name, "").filter { it.isNotBlank() }

    // secured web maps
    override fun getSecureWebmapPromptOnInitialLogin() = userPrefs.getBooleanPrefFlow(PK_SECURED_WEBMAP_PROMPT, true)
    /**
     * Stored in the signed-in user's preferences, so each user keeps their own answer.
     */
    override fun setSecureWebmapPromptOnInitialLogin(enabled: Boolean) = setUserSettingValue(PK_SECURED_WEBMAP_PROMPT, enabled)
    override fun updateSecureWebmapPromptOnInitialLogin(enabled: Boolean) = setSecureWebmapPromptOnInitialLogin(enabled)

    // developer options
    override fun getEnableWelvavexConnectLogin() = boolFlow(PK_WELVAVEX_CONNECT, false)
    override fun saveEnableWelvavexConnectLogin(enabled: Boolean) {
        setSettingValue(PK_WELVAVEX_CONNECT, enabled)
        // apply has no case for this key, so the global flag is set here and by
        // applyStoredSettings at start-up.
        GlobalState.welvavexConnectEnabled = enabled
    }
    override fun setEnableWelvavexConnectLogin(enabled: Boolean) = saveEnableWelvavexConnectLogin(enabled)
    /**
     * Stores the numeric intCode rather than the enum name, because apply and applyStoredSettings
     * both parse it as an Int.
     */
    override fun setLogLevel(level: LogLevel) = setSettingValue(PK_LOG_LEVEL, level.intCode)
    override fun updateLogLevelNum(levelNumber: Int) = setSettingValue(PK_LOG_LEVEL, levelNumber)

    // session and install
    override fun isNewInstall() = boolFlow(PK_NEW_INSTALL, true)
    override fun saveIsNewInstallFlag(isNewInstall: Boolean) = setSettingValue(PK_NEW_INSTALL, isNewInstall)
    override fun isUserLoggedIn(): Boolean = GlobalState.loggedIn

    /**
     * Returns null when there are no credentials or no account row exists for the user id.
     */
    override fun getLoggedInUser(): UserAccount? =
        credentials()?.userId?.let { globalDatabase().userAccountQueries.findById(it).executeAsOneOrNull() }

    /**
     * Uses the signed-in account's organisation first, then the device's last logged-in user, and
     * finally an empty string.
     */
    override fun getOrganisationName(): String =
        getLoggedInUser()?.organisation_name
            ?: globalDatabase().device_UsersQueries.selectLastLoggedIn().executeAsOneOrNull()?.organisation_name
            ?: ""

    override fun getUserTimeoutFlow(): Flow<Long?> = longFlow(PK_USER_TIMEOUT)
    override fun getCacheCleared() = boolFlow(PK_CACHE_CLEARED, false)

    /** Deletes the downloaded artifacts (files kept beside the databases) and flags the cache as cleared. */
    override fun clearArtifacts() {
        // Removes the artifacts directory under databaseRootDirectory only when a DriverFactory
        // was given. The cache-cleared flag below is set either way.
        driverFactory?.let { File(it.databaseRootDirectory, ARTIFACTS_DIRECTORY).deleteRecursively() }
        setSettingValue(PK_CACHE_CLEARED, true)
        info("Artifacts cleared")
    }

    /** Forgets who signed in last on this device, so the login screen starts empty. */
    override fun clearLoginPreferences() {
        globalDatabase().device_UsersQueries.clearLastLoggedIn()
        // These keys are removed directly through prefs, bypassing apply, since none of them
        // affects running state.
        LOGIN_KEYS.forEach { prefs.removePref(it) }
    }

    companion object {
        private const val NONE = "\u0000"
        // The platform server in use before any stored choice is applied.
        private val DEFAULT_DIRECTORY_SERVER_URL = UnityApiConfiguration.baseURL
        const val PK_UNITS_METRIC = "pk_units_metric"
        const val PK_ON_SCREEN_KEYBOARD = "pk_on_screen_keyboard"
        const val PK_THEME = "pk_theme"
        const val PK_LANGUAGE = "pk_language"
        const val PK_MOBILE_MANAGER = "pk_welvavex_mobile_manager"
        const val PK_ANTENNA_HEIGHT = "pk_antenna_height"
        const val PK_AUTO_SYNC = "pk_auto_sync_enable"
        const val PK_AUTO_SYNC_WIFI_ONLY = "pk_auto_sync_wifi_only"
        const val PK_DOWNLOAD_INTERVAL = "pk_auto_sync_download_interval_seconds"
        const val PK_MAX_UPLOAD_FREQUENCY = "pk_auto_sync_max_upload_frequency_seconds"
        const val PK_REGULAR_SYNC_INTERVAL = "pk_sync_regular_interval_secconds"
        const val PK_OFFLINE_MAPS_SYNC_SIZE = "pk_offline_maps_sync_size_threshold_mb"
        const val PK_ENABLE_CONFIG_SYNC = "pk_dev_enable_config_sync"
        const val PK_PHOTO_TIMESTAMP = "pk_welvavex_photo_timestamp"
        const val PK_COPY_PHOTOS = "pk_welvavex_copy_photos_to_device"
        const val PK_AUTO_DOWNLOAD_ATTACHMENTS = "pk_dev_attachment_auto_download"
        /**
         * The key is the JVM system property name itself, so apply and applyStoredSettings can
         * pass it straight to System.setProperty.
         */
        const val PK_TRUST_STORE = "javax.net.ssl.trustStore"
        const val PK_TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType"
        const val PK_SECURED_WEBMAP_PROMPT = "pk_secured_webmap_prompt_on_initial_login"
        const val PK_WELVAVEX_CONNECT = "pk_dev_enable_welvavex_connect"
        const val PK_LOG_LEVEL = "pk_log_level"
        const val PK_NEW_INSTALL = "pk_is_new_install"
        const val PK_USER_TIMEOUT = "pk_user_timeout_seconds"
        const val PK_CACHE_CLEARED = "pk_cache_cleared"
        const val ARTIFACTS_DIRECTORY = "artifacts"
        /**
         * Login form values that clearLoginPreferences removes. They have no typed accessor in
         * this class.
         */
        private val LOGIN_KEYS = listOf("pk_login_tenant", "pk_cw_employee_login_name")

        /**
         * User id and module are joined with underscores without escaping, so ids containing
         * underscores can produce the same key for different pairs.
         */
        fun lastSyncKey(userId: String, module: String) = "pk_last_sync_timestamp_${userId}_$module"
    }
}
