/*
 * Lets the user pick a sync interval from a modal bottom sheet. One wrapper sets the maximum
 * upload frequency and the other sets the regular sync interval. Each wrapper keeps its own
 * coroutine scope and sheet state, and both hand SYNC_INTERVALS to IntervalSelectionSheet, which
 * draws the rows and highlights the current one. When a row is chosen, the wrapper sends a
 * SettingsEvent with that option and then animates the sheet away. The caller's Boolean flag is
 * cleared only after hiding finishes with the sheet no longer visible.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.theme.ModusTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/* ============================================================================
   Sheets
   ============================================================================ */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MaxUploadFrequencySheet(
    selectedInterval: String,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showMaxUploadFrequencySheet: MutableState<Boolean>
) {
    // The scope follows this composition, so the suspend hide() can be started from plain click
    // callbacks.
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState()
    // Hides the sheet, then drops the flag once it is no longer visible
    fun dismissSheet(scope: CoroutineScope, sheetState: SheetState) {
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            // invokeOnCompletion also runs if the hide is cancelled, so isVisible is checked to
            // avoid clearing the flag while the sheet is still on screen.
            if (!sheetState.isVisible) showMaxUploadFrequencySheet.value = false
        }
    }
    // With show fixed to true, the sheet stays shown for as long as this composable is called.
    IntervalSelectionSheet(
        show = true,
        sheetState = sheetState,
        intervals = SYNC_INTERVALS,
        currentSelection = selectedInterval,
        onSelect = {
            onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(it))
            dismissSheet(scope, sheetState)
        },
        onDismiss = { dismissSheet(scope, sheetState) }
    )
}

/**
 * Works like the upload-frequency sheet but sends SyncRegularIntervalEvent, and its scope and
 * sheet state are separate.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RegularSyncIntervalSheet(
    selectedInterval: String,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showRegularSyncIntervalSheet: MutableState<Boolean>
) {
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState()
    // Hides the sheet, then drops the flag once it is no longer visible
    fun dismissSheet(scope: CoroutineScope, sheetState: SheetState) {
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            if (!sheetState.isVisible) showRegularSyncIntervalSheet.value = false
        }
    }
    IntervalSelectionSheet(
        show = true,
        sheetState = sheetState,
        intervals = SYNC_INTERVALS,
        currentSelection = selectedInterval,
        onSelect = {
            onSettingsEvent(SettingsEvent.SyncRegularIntervalEvent(it))
            dismissSheet(scope, sheetState)
        },
        onDismiss = { dismissSheet(scope, sheetState) }
    )
}

/**
 * Holds no selection state: it only draws rows and passes taps and dismiss requests to the
 * caller's callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
private fun IntervalSelectionSheet(
    show: Boolean,
    sheetState: SheetState,
    intervals: List<IntervalOption>,
    currentSelection: String,
    onSelect: (IntervalOption) -> Unit,
    onDismiss: () -> Unit
) {
    if (show) {
        // onDismissRequest fires when the user swipes the sheet down or taps outside it.
        ModalBottomSheet(sheetState = sheetState, onDismissRequest = onDismiss) {
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                intervals.forEach { interval ->
                    // The selected interval is highlighted with the primary container colour
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The choice is reported before dismissal, so the event is sent
                                // while the sheet is still animating out.
                                onSelect(interval)
                                onDismiss()
                            },
                        color = if (currentSelection == interval.label) {
                            ModusTheme.colors.primaryContainer
                        } else {
                            Color.Transparent
                        }
                    ) {
                        // ListItem comes from the older material library, which is why
                        // ExperimentalMaterialApi is opted in. Its text stays onSurface whether or
                        // not the row is highlighted.
                        ListItem(
                            text = {
                                Text(
                                    text = interval.label,
                                    color = ModusTheme.colors.onSurface,
                                    style = ModusTheme.typography.body1
                                )
                            }
                        )
                    }
                }
            }
        }
    }
}
