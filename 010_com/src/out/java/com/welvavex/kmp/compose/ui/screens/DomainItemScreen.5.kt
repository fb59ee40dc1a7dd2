package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

@Composable
fun DisplayGroupSheet(
    sheetState: SheetState,
    state: AttributesUiState,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit,
    onClose: () -> Unit = {},
) {
    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = { DisplayGroupSheetDragHandle(onClose) },
        contentWindowInsets = { DisplayGroupSheetWindowInsets() },
        content = { DisplayGroupSheetContent(state, onDisplayGroupSelected, this) },
    )
}

@Composable
fun HorizontalSlideAnimatedVisibility(
    visibilityValue: Boolean,
    offsetValue: Int,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // Both transitions last 100 ms with linear easing and no fade.
    AnimatedVisibility(
        visible = visibilityValue,
        enter =
            slideInHorizontally(tween(durationMillis = 100, easing = LinearEasing)) {
                HorizontalSlideEnterOffset(offsetValue, it)
            },
        exit =
            slideOutHorizontally(tween(durationMillis = 100, easing = LinearEasing)) {
                HorizontalSlideExitOffset(offsetValue, it)
            },
    ) {
        content()
    }
}

@Composable
fun VerticalSlideAnimatedVisibility(
    visibilityValue: Boolean,
    offsetValue: Int,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    AnimatedVisibility(
        visible = visibilityValue,
        enter =
            slideInVertically(tween(durationMillis = 100, easing = LinearEasing)) {
                VerticalSlideEnterOffset(offsetValue, it)
            },
        exit =
            slideOutVertically(tween(durationMillis = 100, easing = LinearEasing)) {
                VerticalSlideExitOffset(offsetValue, it)
            },
    ) {
        content()
    }
}

/**
 * Only the sign of offsetValue matters, and it is the full content width. Zero counts as negative.
 * Example: offsetValue 3 and width 300 start the content at x=300, past the right edge, while
 * offsetValue 0 starts it at -300.
 */
private fun HorizontalSlideEnterOffset(
    offsetValue: Int,
    it: Int,
): Int = if (offsetValue > 0) it else -it

/**
 * Mirrors the enter offset, so content leaves toward the opposite side: offsetValue 3 and width
 * 300 end at x=-300.
 */
private fun HorizontalSlideExitOffset(
    offsetValue: Int,
    it: Int,
): Int = if (offsetValue > 0) -it else it

/**
 * Unlike the horizontal variant, zero gets its own branch, so the content neither starts nor ends
 * displaced.
 */
private fun VerticalSlideEnterOffset(
    offsetValue: Int,
    it: Int,
): Int =
    if (offsetValue > 0) {
        it
    } else if (offsetValue < 0) {
        -it
    } else {
        0
    }

private fun VerticalSlideExitOffset(
    offsetValue: Int,
    it: Int,
): Int =
    if (offsetValue > 0) {
        -it
    } else if (offsetValue < 0) {
        it
    } else {
        0
    }
