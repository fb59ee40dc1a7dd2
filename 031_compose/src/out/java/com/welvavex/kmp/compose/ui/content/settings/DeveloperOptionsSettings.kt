/*
 * Holds a set of developer option values as one immutable data class, where every property has a
 * default so a bare constructor call yields a complete settings object; as a data class it gets
 * value equality and copy, so one option can be changed by copying with a single named argument.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.PreplannedMapUpdateMode
import com.welvavex.kmp.util.LogLevel

/**
 * Every nullable property defaults to null; of the Boolean flags only autoDownloadAttachments,
 * enableFieldValidationOption and autoDownloadOfflineMaps default to true, and
 * downloadOfflineMapsMode defaults to SYNC_WITH_FEATURE_SERVICES.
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
    val enableSmartFormsSyncOption: Boolean = false,
    val autoDownloadOfflineMaps: Boolean = true,
    val downloadOfflineMapsMode: PreplannedMapUpdateMode = PreplannedMapUpdateMode.SYNC_WITH_FEATURE_SERVICES,
)
