package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

/**
 * Window insets for the attachments bottom sheet, read from [modalBottomSheetWindowInsetsHack].
 */
internal object AttachmentsSheetWindowInsets {
    /**
     * Composable because it reads modalBottomSheetWindowInsetsHack.current, which can only be read
     * during composition.
     */
    @Composable
    operator fun invoke(): WindowInsets = modalBottomSheetWindowInsetsHack.current
}
