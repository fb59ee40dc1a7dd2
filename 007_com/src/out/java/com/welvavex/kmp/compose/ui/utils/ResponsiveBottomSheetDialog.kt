/*
 * Shows the caller's content either as a modal bottom sheet or as a centered dialog, chosen from
 * the window's width size class, and only while shouldShow is true. The content lambda gets false
 * in the sheet and true in the dialog, so it can adapt its layout. Both paths send dismissal
 * through onDismissRequest, including the close action of the titled header. sheetState drives
 * only the sheet path.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

/**
 * The default dialogProperties turn off back-press and outside-tap dismissal, so on wider windows
 * the header close action or the caller must end the dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@ExperimentalMaterial3WindowSizeClassApi
@Composable
public fun ResponsiveBottomSheetDialog(
  shouldShow: Boolean,
  sheetState: SheetState,
  sheetDragHandleTitle: String?,
  showCloseOnDragHandle: Boolean = true,
  dialogProperties: DialogProperties = DialogProperties(
    dismissOnBackPress = false,
    dismissOnClickOutside = false,
  ),
  onDismissRequest: () -> Unit,
  content: @Composable (Boolean) -> Unit
) {
  // When false, nothing is composed and any open sheet or dialog leaves composition at once;
  // sheetState is not animated to hidden here.
  if (shouldShow) {
    // Compact width shows a modal bottom sheet, wider windows a centered dialog.
    val windowSizeClass = calculateWindowSizeClass()
    // Only Compact takes the sheet path; Medium and Expanded widths both fall through to the
    // dialog.
    if (windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact) {
      ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = Modifier
          .statusBarsPadding()
          .displayCutoutPadding(),
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = ModusTheme.colors.surface,
        scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
        dragHandle = {
          @OptIn(ExperimentalComposeUiApi::class)
          sheetDragHandleTitle?.let {
            // A null title leaves the sheet with no drag handle at all, and so with no close
            // button.
            DragHandleWithTitleAndClose(
              title = it,
              showDragHandle = showCloseOnDragHandle,
              onCloseDialog = onDismissRequest
            )
          }
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
        properties = ModalBottomSheetProperties(),
        content = { content(false) },
      )
    } else {
      Dialog(
        onDismissRequest = onDismissRequest,
        properties = dialogProperties,
      ) {
        // The shadow is applied before clip so it is drawn outside the rounded shape, while the
        // background after clip fills only inside the 16 dp corners.
        Column(
          modifier = Modifier
            .shadow(
              elevation = 8.dp,
              shape = RoundedCornerShape(16.dp),
            )
            .clip(
              shape = RoundedCornerShape(16.dp)
            )
            .background(
              color = ModusTheme.colors.surface
            )
        ) {
          @OptIn(ExperimentalComposeUiApi::class)
          sheetDragHandleTitle?.let {
            // Unlike the sheet header, this call sets skipPartiallyExpandedState to false
            // explicitly.
            DragHandleWithTitleAndClose(
              title = it,
              showDragHandle = showCloseOnDragHandle,
              skipPartiallyExpandedState = false,
              onCloseDialog = onDismissRequest
            )
          }
          content(true)
        }
      }
    }
  }
}
