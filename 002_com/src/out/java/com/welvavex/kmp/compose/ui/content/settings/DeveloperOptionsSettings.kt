package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.util.LogLevel

/**
 * Developer options settings.
 *
 * This model contains all developer-configurable options.
 */
@Suppress("unused")
data class DeveloperOptionsSettings(
    // Server URLs
    val directoryServerUrl: String? = null,    // Directory server URL
    val dataServerUrl: String? = null,         // Data server URL

    // Debug Features
    val autoDownloadAttachments: Boolean = true,  // Auto download attachments to device
    val enableBarcodeScanner: Boolean = false,  // Enable barcode scanner support

    // Artifact Server
    val artifactServerUrl: String? = null,      // Custom artifact server URL

    // Sync Configuration
    val clientProtocolVersion: String? = null,  // Client protocol version override
    val disableServerVersionCheck: Boolean = false,  // Disable server version check

    // ArcGIS Online (AGO)
    val arcgisOnlinePortalUrl: String? = null,  // ArcGIS Online portal URL
    val arcgisOnlineUsername: String? = null,   // ArcGIS Online username
    val arcgisOnlinePassword: String? = null,   // ArcGIS Online password

    // Application Configuration
    val logLevel: LogLevel? = null,            // Application log level override
    val theme: Theme? = null,                  // Theme override

    // Welvavex Connect Login
    val enableWelvavexConnectLogin: Boolean = false  // Enable Welvavex Connect login
)
