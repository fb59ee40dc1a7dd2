package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.kmp.util.LogLevel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.desc.StringDesc
import dev.icerock.moko.resources.format

/**
 * UI state for the Settings screen containing general app information and sub-settings states.
 *
 * @property lastSync The timestamp of when the app was last synchronised.
 * @property app The app information
 * @property user The current user information
 * @property isUserLoggedIn Whether the user is logged in
 * @property isGovSec Whether the user logged into the GovSec environment.
 * @property isNewInstall Whether it is a new installation of the app.
 * @property backendType The current backend type.
 * @property isOperations Whether the user has Operations permissions or not.
 * @property currentScreen The current screen to be displayed.
 * @property enableDevSettings Whether the developer settings are enabled.
 * @property deviceSettings The current device settings state.
 * @property mediaAttachmentsSettings The current media attachments settings state.
 * @property gpsSettings The current GPS settings state.
 * @property syncSettings The current synchronisation settings state.
 * @property networkSettings The current network settings state.
 * @property securedWebmapSettings The current secured web map settings state.
 * @property displayAndLayoutSettings The current display and layout settings state.
 * @property version The version of the application.
 * @property backupSize The size of the backup file.
 * @property developerOptionsSettings The current developer options settings state.
 * @property logLevels The log levels of the application.
 */
data class SettingsUiState(
    val lastSync: String = "",
    val app: App = App("Remote Monitoring"),
    val user: User = User(userNativeName = "", userUserName = ""),
    val isUserLoggedIn: Boolean,
    val isGovSec: Boolean,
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
    val displayAndLayoutSettings: DisplayAndLayoutSettings = DisplayAndLayoutSettings(true),
    val forceUsernamePasswordSettings: ForceUsernamePasswordSettings = ForceUsernamePasswordSettings(false),
    val version: String = "Version X.Y.Z (Build 123)",
    val backupSize: String = "1243 KB",
    val developerOptionsSettings: DeveloperOptionsSettings = DeveloperOptionsSettings(),
    val logLevels: Array<LogLevel>,
    val hasOneApp: Boolean = false,
    val isMobileClient: Boolean = false,
    val showProgressDialog : Boolean = false,
    val progressMessage : String = text(SharedRes.strings.empty_string),
    val snackbarMessage : String = text(SharedRes.strings.empty_string)
) {
    // Declared in the class body rather than the constructor, so it is left out of the generated
    // equals, hashCode, copy and toString; two states that differ only here cannot exist, because
    // the value is derived entirely from lastSync. It has no backing field and is rebuilt from the
    // current lastSync on every read, so a copy with a new lastSync yields a matching description
    // without any extra step. It returns a StringDesc instead of a String so the localized text is
    // resolved by the caller on its platform, with lastSync inserted as the format argument of
    // settings_last_sync.
    val lastSyncDesc: StringDesc
        get() = SharedRes.strings.settings_last_sync.format(lastSync)
}
