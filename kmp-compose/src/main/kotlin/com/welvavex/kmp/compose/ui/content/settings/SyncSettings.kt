/*
 * Holds the sync preferences as stored option labels and turns each interval label into a
 * localized description. Each description getter finds the SettingsOptions entry whose label
 * matches and passes that entry's toString() to a moko-resources format string, so the text is
 * rebuilt on every read.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.desc.StringDesc
import dev.icerock.moko.resources.format

data class SyncSettings(
    val autoSyncEnabled: Boolean,
    val autoSyncOnWiFiOnly: Boolean,
    val downloadInterval: String,
    val maxUploadFrequency: String,
    val regularSyncInterval: String,
) {

    val downloadIntervalDesc: StringDesc
        get() {
            // first throws NoSuchElementException when no option label equals downloadInterval
            // exactly, so the stored string must match a label.
            val option = SettingsOptions.downloadIntervalOptions.first { it.label == downloadInterval }
            return SharedRes.strings.settings_sync_download_interval_value.format(option.toString())
        }

    val maxUploadFrequencyDesc: StringDesc
        get() {
            // Does the same exact-label lookup in maxUploadFrequencyOptions, and throws the same
            // way when nothing matches.
            val option = SettingsOptions.maxUploadFrequencyOptions.first { it.label == maxUploadFrequency }
            return SharedRes.strings.settings_sync_max_upload_frequency_value.format(option.toString())
        }

    val regularSyncIntervalDesc: StringDesc
        get() {
            // Uses the same lookup against syncOnOpenOptions, and an unmatched label throws here
            // too.
            val option = SettingsOptions.syncOnOpenOptions.first { it.label == regularSyncInterval }
            return SharedRes.strings.settings_sync_regular_sync_interval_value.format(option.toString())
        }
}
