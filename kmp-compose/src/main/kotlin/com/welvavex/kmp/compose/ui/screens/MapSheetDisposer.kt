/*
 * Acts as a DisposableEffect cleanup that hides both map sheets and clears the sheet content when
 * the effect leaves.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class MapSheetDisposer(
    private val scope: CoroutineScope,
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
    private val modalBottomSheetState: SheetState,
    private val mapViewModel: MapViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // dispose cannot suspend, so the suspending hide is launched in the given scope and may
        // finish after dispose returns.
        scope.launch {
            hideBottomSheets(bottomSheetScaffoldState, modalBottomSheetState, mapViewModel)
        }
    }
}
