/*
 * Draws a bottom sheet look-alike for previews: a full-size box dimmed with the theme's onSurface
 * colour at 32% alpha, and a surface column with rounded top corners pinned to the bottom. An
 * optional titled drag handle sits above the caller's content.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
fun BottomSheetPreviewLayout(
    sheetDragHandleTitle: String?,
    showCloseOnDragHandle: Boolean = true,
    onClose: () -> Unit,
    content: @Composable () -> Unit
) {
    Box(
        Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.onSurface.copy(alpha = 0.32f)),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(ModusTheme.colors.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Without a title no handle is drawn, so onClose and showCloseOnDragHandle go unused.
            if (sheetDragHandleTitle != null) {
                DragHandleWithTitleAndClose(
                    title = sheetDragHandleTitle,
                    onClose = onClose,
                    showClose = showCloseOnDragHandle
                )
            }
            // Content follows the handle in the same column, so it starts directly below it.
            content()
        }
    }
}
