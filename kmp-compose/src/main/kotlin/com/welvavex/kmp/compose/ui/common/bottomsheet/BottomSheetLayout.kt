/*
 * Wraps the Material 2 modal bottom sheet layout, passing each argument through unchanged and
 * taking default colours and shape from the app theme. The caller owns the sheet state.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.welvavex.kmp.compose.theme.ModusTheme

@Suppress("LongParameterList")
@Composable
@Deprecated(
    "Don't use material.ModalBottomSheetLayout",
    ReplaceWith("androidx.compose.material3.ModalBottomSheet")
)
/**
 * Defaults are read from the theme during composition, so they follow the current theme. The scrim
 * is onSurface at 32% alpha. sheetContent has no default, so callers must supply it.
 */
fun BottomSheetLayout(
    sheetState: ModalBottomSheetState,
    sheetBackgroundColor: Color = ModusTheme.colors.surfaceContainerLowest,
    sheetShape: Shape = MaterialTheme.shapes.extraSmall,
    scrimColor: Color = ModusTheme.colors.onSurface.copy(alpha = .32f),
    sheetContent: @Composable ColumnScope.() -> Unit,
    sheetGesturesEnabled: Boolean = true,
    content: @Composable () -> Unit = {},
) {
    // This suppression lets the call compile even though the wrapped layout is deprecated at error
    // level.
    @Suppress("DEPRECATION_ERROR")
    ModalBottomSheetLayout(
        sheetContent = sheetContent,
        sheetState = sheetState,
        sheetGesturesEnabled = sheetGesturesEnabled,
        sheetShape = sheetShape,
        sheetBackgroundColor = sheetBackgroundColor,
        scrimColor = scrimColor,
        content = content
    )
}
