/*
 * Suspending action that hides the given Material 3 sheet state, so it must be called from a
 * coroutine.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
private class SheetHideAction(private val modalState: SheetState) {
    suspend operator fun invoke() = modalState.hide()
}
