/*
 * Suspends while asking the given Material 3 tooltip state to show its tooltip, which requires the
 * experimental API opt-in.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipState

@OptIn(ExperimentalMaterial3Api::class)
private suspend fun showTooltip(tooltipState: TooltipState) {
    tooltipState.show()
}
