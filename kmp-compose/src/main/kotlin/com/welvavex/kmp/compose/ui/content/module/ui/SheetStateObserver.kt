/*
 * Watches the bottom sheet's target value and passes each change to SheetValueCollector.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel

import moe.tlaster.precompose.navigation.Navigator

/**
 * Observer to monitor bottomSheet state and reset the features list when the sheet is hidden.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SheetStateObserver(
    private val sheetState: SheetState,
    private val expandableListViewModelState: MutableState<ExpandableListViewModel?>,
    private val bottomSheetNavigator: Navigator,
) {
    suspend fun observe() {
        // snapshotFlow emits only when targetValue differs from its last value, and targetValue
        // switches as an animation starts, so Hidden is seen when hiding begins; collect suspends
        // until the caller's scope is cancelled.
        snapshotFlow { sheetState.targetValue }
            .collect(
                SheetValueCollector(
                    expandableListViewModelState,
                    bottomSheetNavigator,
                ),
            )
    }
}
