/*
 * Immutable holder for developer-option choices. Every property has a default, so a no-argument
 * instance has attachment auto-download and the field validation option on, every other flag off,
 * and all URLs, credentials, log level and theme null.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.util.LogLevel

/**
 * As a data class, variants come from copy(...), and equality compares all seventeen properties.
 */
data class DeveloperOptionsSettings(
    val directoryServerUrl: String? = null,
    val dataServerUrl: String? = null,
    val autoDownloadAttachments: Boolean = true,
    val enableBarcodeScanner: Boolean = false,
    val artifactServerUrl: String? = null,
    val clientProtocolVersion: String? = null,
    val disableServerVersionCheck: Boolean = false,
    val arcgisOnlinePortalUrl: String? = null,
    val arcgisOnlineUsername: String? = null,
    val arcgisOnlinePassword: String? = null,
    val logLevel: LogLevel? = null,
    val theme: Theme? = null,
    val enableWelvavexConnectLogin: Boolean = false,
    val enableConfigSyncOption: Boolean = false,
    val enableFieldValidationOption: Boolean = true,
    val enableFieldValidationSyncOption: Boolean = false,
    val enableSmartFormsSyncOption: Boolean = false
)
