/*
 * Shows a sheet for picking the regular sync interval, filled with the shared option list and a
 * localized title; the caller's MutableState controls whether the sheet is visible, and this code
 * only ever sets it to false.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Sheet for choosing the regular sync interval; the choice is reported through onSettingsEvent.
@Composable
fun RegularSyncIntervalSheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showRegularSyncIntervalSheet: MutableState<Boolean>
) {
    // Arguments are passed by position. Picking an option reports it and then closes the sheet,
    // while dismissing only closes it. The last callback needs a non-empty syncOnOpenOptions,
    // because first() throws NoSuchElementException on an empty list.
    IntervalSelectionSheet(
        selectedInterval,
        SettingsOptions.syncOnOpenOptions,
        stringResource(SharedRes.strings.settings_sync_regular_sync_interval),
        { option -> onSettingsEvent(SettingsEvent.SyncRegularIntervalEvent(option)); showRegularSyncIntervalSheet.value = false },
        { showRegularSyncIntervalSheet.value = false },
        // Falls back to the first available option.
        { onSettingsEvent(SettingsEvent.SyncRegularIntervalEvent(SettingsOptions.syncOnOpenOptions.first())) }
    )
}
