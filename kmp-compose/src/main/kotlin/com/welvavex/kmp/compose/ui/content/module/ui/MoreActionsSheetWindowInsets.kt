/*
 * Gives the more-actions sheet the WindowInsets currently provided by
 * modalBottomSheetWindowInsetsHack, the same source FooterWindowInsets reads; usable only inside
 * composition.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

internal object MoreActionsSheetWindowInsets {
    @Composable
    fun insets(): WindowInsets {
        return modalBottomSheetWindowInsetsHack.current
    }
}
