/*
 * Declares the settings contract the presenters use. Most getters return a Flow, so a screen that
 * collects one also sees later changes. A few return plain values that are read once: the
 * language, the login state, the signed-in user and the organisation name. Writes return nothing,
 * so callers learn of a change only through the flows. SettingsConstants supplies typed keys for
 * getBooleanFlow, alongside the generic string-keyed readers and writers.
 */
package com.welvavex.presenter.settings

import com.welvavex.kmp.util.LogLevel
import kotlinx.coroutines.flow.Flow
import tables.user.UserAccount

/** Settings read as typed flags by some screens. */
sealed class SettingsConstants(val key: String) {
    /**
     * The key is SettingsManager's constant rather than a literal, so this typed key names the
     * same stored entry as any code that uses that constant.
     */
    data object IsUseMetricDataBoolean : SettingsConstants(SettingsManager.PK_UNITS_METRIC)
}

/**
 * The program's settings (receiver and GPS, network, sync intervals, media, secured web maps, developer
 * options, privacy), kept across restarts. Getters are flows that emit the stored value and every change.
 */
interface SettingsManagerInterface {
    // generic
    fun setSettingValue(key: String, value: Any?)
    /**
     * Values come back as String? whatever type setSettingValue was given as Any?, so callers must
     * parse them themselves.
     */
    fun getSettingValueFlow(key: String): Flow<String?>
    fun deleteSettingValue(key: String)
    fun setUserSettingValue(key: String, value: Any?)
    /**
     * It takes a SettingsConstants rather than a string, so only keys declared in that sealed
     * class can be read this way; the caller supplies the fallback value.
     */
    fun getBooleanFlow(key: SettingsConstants, defaultValue: Boolean): Flow<Boolean>

    // device and display
    fun getOnScreenKeyboard(): Flow<Boolean>
    fun saveOnScreenKeyboard(enabled: Boolean)
    fun getUseMetricUnits(): Flow<Boolean>
    fun getUseMetric(): Flow<Boolean>
    fun saveUseMetricUnits(useMetric: Boolean)
    fun setUseMetricUnits(useMetric: Boolean)
    fun getTheme(): Flow<String?>
    fun saveTheme(theme: String)
    /**
     * This is a plain String, not a flow, so callers get the value at the time of the call and see
     * no later change.
     */
    fun getLanguage(): String

    // receiver and GPS
    fun getUseWelvavexMobileManager(): Flow<Boolean>
    fun saveUseWelvavexMobileManager(enabled: Boolean)
    fun getAntennaHeight(): Flow<Double?>
    fun saveAntennaHeight(height: Long?)
    fun resetAntennaHeight()

    // sync
    fun getAutoSyncEnabled(): Flow<Boolean>
    fun saveAutoSyncEnabled(enabled: Boolean)
    fun setAutoSyncEnabled(enabled: Boolean)
    fun getAutoSyncOnWiFiOnly(): Flow<Boolean>
    fun saveAutoSyncOnWiFiOnly(enabled: Boolean)
    fun setAutoSyncOnWiFiOnly(enabled: Boolean)
    fun getDownloadInterval(): Flow<Long?>
    fun saveDownloadInterval(seconds: Long?)
    fun getMaxUploadFrequency(): Flow<Long?>
    fun saveMaxUploadFrequency(seconds: Long?)
    fun getRegularSyncInterval(): Flow<Long?>
    fun saveRegularSyncInterval(seconds: Long?)
    fun setRegularSyncInterval(seconds: Long?)
    fun getLastSyncTimestamp(userId: String, module: String): Flow<Long?>
    /**
     * The timestamp is keyed by both user and module; getLastSyncTimestamp with the same pair
     * reads it back as a flow.
     */
    fun setLastSyncTimestamp(userId: String, module: String, epochSeconds: Long)
    fun setOfflineMapsSyncSizeThreshold(sizeInMB: Int)
    fun getEnableConfigSyncOption(): Flow<Boolean>

    // media and attachments
    fun getPhotoTimestamp(): Flow<Boolean>
    fun savePhotoTimestamp(format: Int)
    fun getCopyPhotosToDevice(): Flow<Boolean>
    fun getAutoDownloadAttachments(): Flow<Boolean>
    fun saveAutoDownloadAttachments(enabled: Boolean)
    fun setAutoDownloadAttachments(enabled: Boolean)

    // network
    fun getNetworkSslTrustStore(): Flow<String?>
    fun saveNetworkSslTrustStore(path: String?)
    fun getNetworkSslTrustStoreType(): Flow<String?>
    fun saveNetworkSslTrustStoreType(type: String?)
    fun getDirectoryServerUrl(): Flow<String>

    // secured web maps
    fun getSecureWebmapPromptOnInitialLogin(): Flow<Boolean>
    fun setSecureWebmapPromptOnInitialLogin(enabled: Boolean)
    fun updateSecureWebmapPromptOnInitialLogin(enabled: Boolean)

    // developer options
    fun getEnableWelvavexConnectLogin(): Flow<Boolean>
    fun saveEnableWelvavexConnectLogin(enabled: Boolean)
    fun setEnableWelvavexConnectLogin(enabled: Boolean)
    fun setLogLevel(level: LogLevel)
    fun updateLogLevelNum(levelNumber: Int)

    // session and install
    fun isNewInstall(): Flow<Boolean>
    fun saveIsNewInstallFlag(isNewInstall: Boolean)
    /**
     * These are synchronous, unlike the flow getters, so they report the login state and account
     * as they are at the moment of the call.
     */
    fun isUserLoggedIn(): Boolean
    fun getLoggedInUser(): UserAccount?
    fun getOrganisationName(): String
    fun getUserTimeoutFlow(): Flow<Long?>
    fun getCacheCleared(): Flow<Boolean>
    fun clearArtifacts()
    fun clearLoginPreferences()
}
