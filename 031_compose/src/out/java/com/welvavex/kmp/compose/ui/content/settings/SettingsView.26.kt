/*
 * Two composables that each show a modal bottom sheet for choosing an interval setting by handing
 * an options list, a title and three callbacks to IntervalSelectionSheet. Picking an option sends
 * a matching SettingsEvent and then hides the sheet. The third callback sends the first option of
 * the list. The caller owns visibility through a MutableState flag, which is cleared only after
 * the hide animation finishes.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MaxUploadFrequencySheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showMaxUploadFrequencySheet: MutableState<Boolean>
) {
    // The same state drives the displayed sheet and dismissSheet, so hide() animates the sheet the
    // user is looking at.
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()

    // Hides the sheet, then clears the visibility flag once the animation is done
    fun dismissSheet() {
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            // invokeOnCompletion also runs if the coroutine is cancelled, so the isVisible check
            // leaves the flag set when the sheet did not actually finish hiding.
            if (!sheetState.isVisible) {
                showMaxUploadFrequencySheet.value = false
            }
        }
    }

    val maxUploadFrequencyOptions = SettingsOptions.maxUploadFrequencyOptions

    IntervalSelectionSheet(
        selectedInterval,
        maxUploadFrequencyOptions,
        stringResource(SharedRes.strings.settings_sync_max_upload_frequency),
        sheetState,
        { intervalOption ->
            onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(intervalOption))
            // The event is sent before the hide starts, so the choice is recorded even if the
            // animation is interrupted.
            dismissSheet()
        },
        { dismissSheet() },
        {
            // Falls back to the first available option
            val maxUploadFrequencyEvent = SettingsOptions.maxUploadFrequencyOptions.first()
            // first() throws NoSuchElementException if the options list is empty.
            onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(maxUploadFrequencyEvent))
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegularSyncIntervalSheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showRegularSyncIntervalSheet: MutableState<Boolean>
) {
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()

    // Hides the sheet, then clears the visibility flag once the animation is done
    fun dismissSheet() {
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            if (!sheetState.isVisible) {
                showRegularSyncIntervalSheet.value = false
            }
        }
    }

    // The regular sync interval reuses syncOnOpenOptions, so both settings offer the same choices.
    val syncOnOpenOptions = SettingsOptions.syncOnOpenOptions

    IntervalSelectionSheet(
        selectedInterval,
        syncOnOpenOptions,
        stringResource(SharedRes.strings.settings_sync_regular_sync_interval),
        sheetState,
        { intervalOption ->
            onSettingsEvent(SettingsEvent.SyncRegularIntervalEvent(intervalOption))
            dismissSheet()
        },
        { dismissSheet() },
        {
            // Falls back to the first available option
            val maxUploadFrequencyEvent = SettingsOptions.syncOnOpenOptions.first()
            // As above, this throws if syncOnOpenOptions is empty.
            onSettingsEvent(SettingsEvent.SyncRegularIntervalEvent(maxUploadFrequencyEvent))
        }
    )
}
