package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.kmp.util.LogLevel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.desc.StringDesc
import dev.icerock.moko.resources.format

/**
 * UI State needed for Settings Screen
 */
data class SettingsUiState(
    val lastSync: String = "",
    val app: App = App("Remote Monitoring"),
    val user: User = User("", ""),
    val isUserLoggedIn: Boolean,
    val isNewInstall:Boolean = true,
    val backendType:BackendType? = null,
    val isOperations: Boolean = true,
    val currentScreen: SettingsViewScreen = SettingsViewScreen.MainSettingsScreen,
    val enableDevSettings: Boolean = false,
    val deviceSettings: DeviceSettings = DeviceSettings(false),
    val mediaAttachmentsSettings: MediaAttachmentsSettings = MediaAttachmentsSettings(true),
    val gpsSettings: GpsSettings = GpsSettings(true, false, 0.0),
    val syncSettings: SyncSettings = SyncSettings(
        true,
        false,
        downloadInterval = SettingsOptions.downloadIntervalOptions[0].label,
        maxUploadFrequency = SettingsOptions.maxUploadFrequencyOptions[0].label,
        syncOnOpen = SettingsOptions.syncOnOpenOptions[0].label
    ),
    val networkSettings: NetworkSettings = NetworkSettings(),
    val securedWebmapSettings: SecuredWebmapSettings = SecuredWebmapSettings(false, false),
    val displayAndLayoutSettings: DisplayAndLayoutSettings = DisplayAndLayoutSettings(true),
    val forceUsernamePasswordSettings: ForceUsernamePasswordSettings = ForceUsernamePasswordSettings(false),
    val version: String = "Version X.Y.Z (Build 123)",

    val backupSize: String = "1243 KB",
    val developerOptionsSettings: DeveloperOptionsSettings = DeveloperOptionsSettings(),
    val logLevels: Array<LogLevel>,
    val hasOneApp: Boolean = false,
    val isMobileClient: Boolean = false,

    val showProgressDialog: Boolean = false,
    val progressMessage: String = text(SharedRes.strings.empty_string),
    val snackbarMessage: String = text(SharedRes.strings.empty_string),
) {
    // Localized "last sync" label built from the raw lastSync value
    val getLastSync: StringDesc
        get() = SharedRes.strings.settings_last_sync.format(lastSync)
}
