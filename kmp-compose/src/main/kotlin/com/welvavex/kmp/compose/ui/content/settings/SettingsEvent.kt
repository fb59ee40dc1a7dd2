/*
 * Defines every action the settings screen can raise as a subclass of one sealed type, so a `when`
 * over a `SettingsEvent` can cover all cases without an `else` branch. Each case carries only its
 * own payload: a callback, a target screen, a boolean toggle, a nullable interval option or
 * string, a settings object, or nothing at all. The `data object` cases are singletons, while the
 * plain classes are new instances each time.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.util.LogLevel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

sealed class SettingsEvent {
    /**
     * Holds a lambda supplied by whoever creates the event. Because this is not a data class, two
     * instances are equal only if they are the same object, even with the same lambda.
     */
    class CloseEvent(val onClose: () -> Unit) : SettingsEvent()
    class LogoutEvent(val onLogout: () -> Unit) : SettingsEvent()
    class SwitchEvent(val onSwitch: () -> Unit) : SettingsEvent()
    class SettingsItemSelectEvent(val screen: SettingsViewScreen) : SettingsEvent()
    /**
     * As a `data object` it has a single instance, a readable `toString`, and equality by type, so
     * it can be matched with `is` or with `==`.
     */
    data object SendAppLogsOnlyEvent : SettingsEvent()
    data object SendAppLogsWithBackupsEvent : SettingsEvent()
    data object ClearLogsEvent : SettingsEvent()
    data object ClearBackupsEvent : SettingsEvent()
    /**
     * `includeAttachments` defaults to true, so `SendBackupsEvent()` sets the flag to true. Pass
     * false explicitly to clear it.
     */
    class SendBackupsEvent(val includeAttachments: Boolean = true) : SettingsEvent()
    class EnableUseMetricUnitsEvent(val isEnabled: Boolean) : SettingsEvent()
    class EnableOnScreenKeyboard(val isEnabled: Boolean) : SettingsEvent()
    class ToggleWelvavexMobileManagerEvent(val isEnabled: Boolean) : SettingsEvent()
    class TogglePhotoTimestamp(val isEnabled: Boolean) : SettingsEvent()
    class SetAntennaHeightEvent(val heightMeters: Double) : SettingsEvent()
    class EnableAutoSyncEvent(val isEnabled: Boolean) : SettingsEvent()
    class EnableAutoSyncOnWiFiOnlyEvent(val isEnabled: Boolean) : SettingsEvent()
    class EnableLocationTrackingEvent(val isEnabled: Boolean) : SettingsEvent()
    /**
     * Data class equality compares `state`, so two events built from equal states are equal.
     */
    data class LocationPermissionEvent(val state: LocationPermissionState) : SettingsEvent()
    data object MappingEvent : SettingsEvent()
    data object CopyrightEvent : SettingsEvent()
    data object AccessHelpEvent : SettingsEvent()
    /**
     * Equality and hashing include `uriHandler`, so they depend on that handler's own `equals`.
     */
    data class PrivacyPolicyEvent(val uriHandler: UriHandler) : SettingsEvent()
    data object EnableDevSettingsEvent : SettingsEvent()
    /**
     * The option is nullable, so this event and the two after it can be sent with no interval
     * selected.
     */
    class SyncDownloadIntervalEvent(val selectedIntervalOption: IntervalOption?) : SettingsEvent()
    class SyncMaxUploadFrequencyEvent(val selectedIntervalOption: IntervalOption?) : SettingsEvent()
    class SyncRegularIntervalEvent(val selectedIntervalOption: IntervalOption?) : SettingsEvent()
    class SslTrustStoreEvent(val trustStore: String?) : SettingsEvent()
    class SslTrustStoreTypeEvent(val trustStoreType: String?) : SettingsEvent()
    class DevDirectoryServerUrl(val url: String): SettingsEvent()
    data object DefaultDevDirectoryServerUrlEvent: SettingsEvent()
    class SetAutoDownloadAttachmentsEvent(val isEnabled: Boolean): SettingsEvent()
    data object ClearOfflineMapAreasDataEvent : SettingsEvent()
    data object ClearWorkOrderEvent : SettingsEvent()
    data object ClearWorkflowsAndConfigDataEvent : SettingsEvent()
    data object ClearArtifactsEvent : SettingsEvent()
    class LogLevelEvent(val level: LogLevel) : SettingsEvent()
    class ThemeEvent(val theme: Theme) : SettingsEvent()
    /**
     * The default message is read from the shared string resource each time the argument is
     * omitted, not once when the class loads.
     */
    class ShowProgress(val showProgress: Boolean, val message: String = text(SharedRes.strings.empty_string)) : SettingsEvent()
    class ShowSnackbar(val message: String = text(SharedRes.strings.empty_string)) : SettingsEvent()
    class ToggleSecureWebmapPromptOnInitialLogin(val isEnabled: Boolean): SettingsEvent()
    class SecureWebmapLoginRequest(val clientId: String, val oAuthBaseUrl: String) : SettingsEvent()
    class SetWelvavexConnectLoginEnableEvent(val isEnabled: Boolean) : SettingsEvent()
    data object WelvavexConnectLoginEvent : SettingsEvent()
    class UpdateGpsSettingsEvent(val gpsSettings: GpsSettings) : SettingsEvent()
    data object TriggerMaintainConfigSyncEvent : SettingsEvent()
    class SetConfigSyncOptionEnableEvent(val isEnabled: Boolean) : SettingsEvent()
    class SetFieldValidationOptionEnableEvent(val isEnabled: Boolean) : SettingsEvent()
    class SetFieldValidationSyncOptionEnableEvent(val isEnabled: Boolean) : SettingsEvent()
    class SetSmartFormsSyncOptionEnableEvent(val isEnabled: Boolean) : SettingsEvent()
}
