/*
 * Holds the settings screen's state as one immutable value, so each change is a copy with some
 * fields replaced. The `lastSync` function wraps the raw `lastSync` text in a localized resource
 * string.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.kmp.util.LogLevel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.desc.StringDesc
import dev.icerock.moko.resources.format

/**
 * Only `isUserLoggedIn` and `logLevels` lack defaults and must always be passed. The default
 * `syncSettings` reads index 0 of three `SettingsOptions` lists, so those lists must be non-empty.
 * Because `logLevels` is an array, the generated `equals` compares it by reference, so two states
 * are equal only if they share one array instance.
 */
data class SettingsUiState(
    val lastSync: String = "",
    val app: App = App("Remote Monitoring"),

    val user: User = User("", ""),
    val isUserLoggedIn: Boolean,
    // Read once from the global preferences when the view model is built.
    val isGovSec: Boolean = false,
    val isNewInstall: Boolean = true,

    val backendType: BackendType? = null,

    val isOperations: Boolean = true,

    val currentScreen: SettingsViewScreen = SettingsViewScreen.MainSettingsScreen,

    val enableDevSettings: Boolean = false,

    val deviceSettings: DeviceSettings = DeviceSettings(false),
    val mediaAttachmentsSettings: MediaAttachmentsSettings = MediaAttachmentsSettings(true),
    val gpsSettings: GpsSettings = GpsSettings(true, false, 0.0),
    val syncSettings: SyncSettings = SyncSettings(
        true,
        false,
        SettingsOptions.downloadIntervalOptions[0].label,
        SettingsOptions.maxUploadFrequencyOptions[0].label,
        SettingsOptions.syncOnOpenOptions[0].label,
    ),
    val networkSettings: NetworkSettings = NetworkSettings(),
    val securedWebmapSettings: SecuredWebmapSettings = SecuredWebmapSettings(false, false),
    val version: String = "Version X.Y.Z (Build 123)",
    val backupSize: String = "1243 KB",
    val developerOptionsSettings: DeveloperOptionsSettings = DeveloperOptionsSettings(),

    val logLevels: Array<LogLevel>,

    val hasOneApp: Boolean = false,
    val isMobileClient: Boolean = false,

    val showProgressDialog: Boolean = false,
    val progressMessage: String = SharedRes.strings.empty_string.text(),

    val snackbarMessage: String = SharedRes.strings.empty_string.text(),
) {
    // Passes the stored text as the format argument of `settings_last_sync`. The `StringDesc` is
    // resolved to text later, when a caller reads it.
    fun lastSync(): StringDesc = SharedRes.strings.settings_last_sync.format(lastSync)
}
