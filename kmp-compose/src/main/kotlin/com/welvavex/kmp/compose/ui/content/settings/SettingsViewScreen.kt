/*
 * Lists every settings destination as a sealed hierarchy of singleton objects. Because the
 * hierarchy is sealed, a `when` over a SettingsViewScreen value can be checked for exhaustiveness
 * at compile time.
 */
package com.welvavex.kmp.compose.ui.content.settings

/**
 * Each subtype is a data object, so each screen has one instance, equality depends on type alone,
 * and toString returns the object's simple name.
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
}
