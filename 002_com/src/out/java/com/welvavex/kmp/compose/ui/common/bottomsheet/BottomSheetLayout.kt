/*
 * Shows a Material 2 modal bottom sheet over screen content, filling in theme-based colors and
 * shape so callers need pass only sheet state and sheet content.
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

@Deprecated(
    message = "Don't use material.ModalBottomSheetLayout",
    replaceWith = ReplaceWith("androidx.compose.material3.ModalBottomSheet")
)
/**
 * The defaults are the theme's lowest surface-container color for the background, the Material 3
 * extra-small shape, and a scrim of onSurface at 32% opacity.
 */
@Composable
fun BottomSheetLayout(
    sheetState: ModalBottomSheetState,
    sheetBackgroundColor: Color = ModusTheme.colors.surfaceContainerLowest,
    sheetShape: Shape = MaterialTheme.shapes.extraSmall,
    scrimColor: Color = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
    sheetContent: @Composable ColumnScope.() -> Unit,
    sheetGesturesEnabled: Boolean = true,
    content: @Composable () -> Unit = {},
) {
    // Every argument passes straight through; sheetContent is wrapped in a lambda so it runs in
    // the sheet's ColumnScope, and content is drawn behind the sheet.
    ModalBottomSheetLayout(
        sheetContent = {
            sheetContent()
        },
        sheetState = sheetState,
        sheetGesturesEnabled = sheetGesturesEnabled,
        sheetShape = sheetShape,
        sheetBackgroundColor = sheetBackgroundColor,
        scrimColor = scrimColor,
        content = content
    )
}
