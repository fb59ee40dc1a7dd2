package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Preview container for rendering the expanded sheet UI as a center-screen dialog
 * with shadow, rounded corners, and a full-screen scrim.
 *
 * A [DragHandleWithTitleAndClose] is shown above the content when
 * [sheetDragHandleTitle] is provided.
 *
 * @param sheetDragHandleTitle Title displayed in the drag handle; if null, no handle is shown.
 * @param showCloseOnDragHandle Whether the drag handle renders a close icon.
 * @param onClose Callback invoked when the close icon is clicked.
 * @param content Composable content displayed inside the dialog surface.
 */
@Composable
fun DialogPreviewLayout(
    sheetDragHandleTitle: String?,
    showCloseOnDragHandle: Boolean = true,
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The scrim fills the screen with onSurface at 32% alpha and centers the dialog.
    Box(
        modifier =
            Modifier.fillMaxSize().background(
                ModusTheme.colors.onSurface.copy(alpha = 0.32f),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Shadow comes before clip so it is drawn outside the rounded outline; clipping first
        // would cut it off. Both use the same 16.dp shape so shadow and surface corners match. No
        // size modifier, so the surface wraps its content.
        Column(
            modifier =
                Modifier
                    .shadow(
                        8.dp,
                        RoundedCornerShape(16.dp),
                    ).clip(RoundedCornerShape(16.dp))
                    .background(ModusTheme.colors.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only null hides the handle; an empty title still renders it.
            if (sheetDragHandleTitle != null) {
                DragHandleWithTitleAndClose(
                    title = sheetDragHandleTitle,
                    showClose = showCloseOnDragHandle,
                    showDivider = false,
                    onClose = onClose,
                )
            }
            // Content always follows the handle, top-aligned.
            content()
        }
    }
}
