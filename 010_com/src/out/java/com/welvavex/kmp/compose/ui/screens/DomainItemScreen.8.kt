package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun DisplayGroupSheetHeader(
    onClose: () -> Unit,
) {
    DragHandleWithTitleAndClose(
        title = text(SharedRes.strings.menu),
        handleClose = true,
        onCloseClick = onClose,
    )
}

@Composable
private fun displayGroupSheetInsets(): WindowInsets {
    // Returns whatever modalBottomSheetWindowInsetsHack holds at this point in the composition,
    // unchanged.
    val metrics = modalBottomSheetWindowInsetsHack.current
    return metrics
}

@Composable
private fun ColumnScope.DisplayGroupSheetContent(
    state: AttributesUiState,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit,
) {
    // Padding comes after verticalScroll, so the 70.dp sits inside the scrolled content as space
    // below the last display group.
    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 70.dp)) {
        DisplayGroupList(
            state = state.displayGroupList,
            onDisplayGroupSelected = onDisplayGroupSelected,
        )
    }
}

// Ignores the full size and slides by the given offset.
private fun horizontalSlideOffset(offsetValue: Int): (Int) -> Int = { offsetValue }

@Composable
private fun AnimatedVisibilityScope.HorizontalSlideContent(
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // Runs content directly in the receiver scope, adding no animation or modifier of its own.
    content()
}

// Ignores the full size and slides by the given offset.
private fun verticalSlideOffset(offsetValue: Int): (Int) -> Int = { offsetValue }

@Composable
private fun AnimatedVisibilityScope.VerticalSlideContent(
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // Runs content directly in the receiver scope, adding no animation or modifier of its own.
    content()
}

private fun LazyListScope.attributesLoadingItems() {
    val firstItemKey = 1
    val lastItemKey = 20
    // Twenty placeholder rows, keys 1 through 20 inclusive. Index and key are both ignored, so
    // every row is the same AttributesLoadingItem.
    val itemKeys = (firstItemKey..lastItemKey).toList()
    itemsIndexed(itemKeys) { _, _ ->
        AttributesLoadingItem()
    }
}

@Composable
private fun AddCommentsFormSheetHeader(
    onClose: () -> Unit,
) {
    DragHandleWithTitleAndClose(
        title = text(SharedRes.strings.more_actions),
        handleClose = true,
        onCloseClick = onClose,
    )
}
