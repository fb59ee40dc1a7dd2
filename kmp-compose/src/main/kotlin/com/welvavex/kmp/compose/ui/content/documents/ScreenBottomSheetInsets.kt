package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

/**
 * Provides the window insets used by the bottom sheet of the document screen.
 * See [com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack] for details
 */
object ScreenBottomSheetInsets {
    /**
     * Reads the current value of [com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack].
     */
    @Composable
    operator fun invoke(): WindowInsets = modalBottomSheetWindowInsetsHack.current
}
