/*
 * Lists the settings screens as a closed set of singleton values, so a variable of this type holds
 * exactly one screen and compares equal only to that same object.
 */
package com.welvavex.kmp.compose.ui.content.settings

/**
 * Being sealed, a when over these cases can be exhaustive without an else, so adding a screen
 * flags every such when.
 */
sealed class SettingsViewScreen {

    data object MainSettingsScreen : SettingsViewScreen()

    data object GpsSettingsScreen : SettingsViewScreen()

    data object SecuredWebmapSettingsScreen : SettingsViewScreen()

    data object DeviceSettingsScreen : SettingsViewScreen()

    data object SyncSettingsScreen : SettingsViewScreen()

    data object OfflineCacheScreen : SettingsViewScreen()

    data object BackupDataSettingsScreen : SettingsViewScreen()

    data object NetworkSettingsScreen : SettingsViewScreen()

    data object PasswordSettingsScreen : SettingsViewScreen()

    data object MediaAttachmentsSettingsScreen : SettingsViewScreen()

    data object AboutSettingsScreen : SettingsViewScreen()

    data object LocationStatusScreen : SettingsViewScreen()

    data object DeveloperOptionsScreen : SettingsViewScreen()

    data object ForceUserNamePasswordScreen : SettingsViewScreen()

    data object DisplayAndLayoutScreen : SettingsViewScreen()
}
