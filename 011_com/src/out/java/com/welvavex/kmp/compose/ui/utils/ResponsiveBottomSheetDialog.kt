package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

/**
 * A composable function that automatically adapts its presentation between a dialog on larger screens
 * and a bottom sheet on compact screens. The presentation mode is determined by the current window
 * width size class.
 *
 * @param shouldShow Controls whether the dialog or sheet is visible
 * @param sheetState The state object used to control the bottom sheet behavior
 * @param sheetDragHandleTitle Optional title text to display in the drag handle. If null, no title is shown
 * @param showCloseOnDragHandle Whether to show a close button in the drag handle (default: true)
 * @param dragHandleTestTag Optional test tag for the drag handle for UI testing
 * @param dialogProperties Properties for configuring the dialog when in dialog mode
 * @param onDismissRequest Callback invoked when the dialog/sheet is dismissed
 * @param content The content to display within the dialog/sheet. Receives a [Boolean] parameter:
 * - true when displayed in Dialog mode (larger screens)
 * - false when displayed as a ModalBottomSheet (compact screens)
 */
@Composable
fun ResponsiveBottomSheetDialog(
    shouldShow: Boolean,
    sheetState: SheetState,
    sheetDragHandleTitle: String?,
    showCloseOnDragHandle: Boolean = true,
    dragHandleTestTag: String? = null,
    dialogProperties: DialogProperties = DialogProperties(false, false),
    onDismissRequest: () -> Unit,
    content: @Composable (isDialog: Boolean) -> Unit,
) {
    // Dismissal callbacks only report the request; nothing hides until the caller sets shouldShow
    // to false.
    if (shouldShow) {
        // Calculate window size class
        val windowSizeClass: WindowSizeClass = calculateWindowSizeClass()

        when {
            // Only Compact width gets the sheet; Medium and Expanded use the dialog. The size
            // class is read on every recomposition, so a resize or rotation moves the content into
            // the other container and state remembered inside it starts over.
            windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact -> {
                // Only the top corners are rounded because the sheet sits against the bottom edge.
                ModalBottomSheet(
                    onDismissRequest = { onDismissRequest() },
                    // If sheet is edge-to-edge, we may be missing status bar padding. Adding it here prevents that overlap.
                    modifier = Modifier
                        .statusBarsPadding()
                        .displayCutoutPadding(),
                    sheetState = sheetState,
                    shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                    containerColor = ModusTheme.colors.surface,
                    scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                    dragHandle = {
                        sheetDragHandleTitle?.let {
                            // With a null title no handle or close button is drawn, even when
                            // showCloseOnDragHandle is true.
                            DragHandleWithTitleAndClose(
                                drawableId = null,
                                dragHandleTitle = sheetDragHandleTitle,
                                dragHandleSubtitle = null,
                                shouldShowClose = showCloseOnDragHandle,
                                isDisabled = false,
                                onCloseClick = { onDismissRequest() },
                                dragHandleTestTag = dragHandleTestTag
                            )
                        }
                    },
                    contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
                    properties = ModalBottomSheetProperties()
                ) {
                    // false tells the content it is inside the sheet, so it can lay itself out
                    // differently than in the dialog.
                    content(false)
                }
            }

            else -> {
                Dialog(
                    onDismissRequest = { onDismissRequest() },
                    properties = dialogProperties
                ) {
                    // The shadow and clip use the same 16dp radius so the shadow follows the
                    // rounded outline. The background comes after the clip so its fill is cut to
                    // those corners.
                    Column(
                        modifier = Modifier
                            .shadow(
                                elevation = 8.dp,
                                shape = RoundedCornerShape(16.dp)
                            )
                            .clip(RoundedCornerShape(16.dp))
                            .background(ModusTheme.colors.surface)
                    ) {
                        // Same rule as the sheet: a null title leaves no close button, so closing
                        // depends on dialogProperties and the content itself.
                        sheetDragHandleTitle?.let {
                            DragHandleWithTitleAndClose(
                                drawableId = null,
                                dragHandleTitle = sheetDragHandleTitle,
                                dragHandleSubtitle = null,
                                shouldShowClose = showCloseOnDragHandle,
                                isDisabled = false,
                                onCloseClick = { onDismissRequest() }
                            )
                        }
                        content(true)
                    }
                }
            }
        }
    }
}
