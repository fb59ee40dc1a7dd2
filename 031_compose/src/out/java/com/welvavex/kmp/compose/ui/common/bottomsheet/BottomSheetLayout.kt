package com.welvavex.kmp.compose.ui.common.bottomsheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * BottomSheetLayout is a composable that displays content in a bottom sheet.
 *
 * @param sheetState The state of the bottom sheet, which determines whether it is expanded, collapsed, or hidden.
 * The state can be created using rememberModalBottomSheetState.
 * @param sheetBackgroundColor The background color of the bottom sheet.
 * @param sheetShape the shape of the bottom sheet
 * @param scrimColor The color of the scrim that is displayed behind the bottom sheet when it is expanded. Defaults to 32% opacity On Surface.
 * can either set to Transparent or your desired color to match your app's theme.
 * @param sheetContent The content displayed in the bottom sheet
 * @param sheetGesturesEnabled Whether the bottom sheet can be interacted with by gestures. Defaults to true.
 * @param content The content displayed on the page
 */
@Deprecated(
    message = "Don't use material.ModalBottomSheetLayout",
    replaceWith = ReplaceWith("androidx.compose.material3.ModalBottomSheet"),
)
/**
 * Because content, not sheetContent, is the last parameter, a trailing lambda binds to content, so
 * sheetContent must be passed by name. The color and shape defaults are read from ModusTheme and
 * MaterialTheme where this is called, so they follow the surrounding theme.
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
    // Every argument is forwarded unchanged, so gesture, scrim and state behaviour come from the
    // material component.
    ModalBottomSheetLayout(
        sheetContent = sheetContent,
        sheetState = sheetState,
        sheetGesturesEnabled = sheetGesturesEnabled,
        sheetShape = sheetShape,
        sheetBackgroundColor = sheetBackgroundColor,
        scrimColor = scrimColor,
        content = content,
    )
}
