package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.ui.UiComposable
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

// Window insets for the modal bottom sheet, read from the current composition.
internal val ModalBottomSheetWindowInsets:
        @Composable @UiComposable
        () -> WindowInsets = { modalBottomSheetWindowInsetsHack.current }
