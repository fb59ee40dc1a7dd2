package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

/** Window insets for the DPD document tree modal bottom sheet, taken from [modalBottomSheetWindowInsetsHack]. */
object DpdDocumentTreeSheetInsets {
    /**
     * Reads a composition local, so this is callable only inside composition and returns the
     * nearest provided value.
     */
    @Composable
    operator fun invoke(): WindowInsets = modalBottomSheetWindowInsetsHack.current
}
