/*
 * Returns the current value of the modalBottomSheetWindowInsetsHack composition local.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

@Composable
fun moreActionsSheetWindowInsets(): WindowInsets {
    return modalBottomSheetWindowInsetsHack.current
}
