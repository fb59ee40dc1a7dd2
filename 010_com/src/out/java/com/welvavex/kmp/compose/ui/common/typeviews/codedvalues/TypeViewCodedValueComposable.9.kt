package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
  listData: BottomSheetChoiceListContentData,
  onClose: () -> Unit,
  onValueSelected: (Any) -> Unit
) {
  // Skipping the partially expanded state opens the sheet at full height, so the 95% box below is
  // not cut to a half-height stop.
  val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
  val content = BottomSheetContent.CodedValueChoiceListContent(listData)
  // Handed to the list view as its close callback.
  val closeSheet = {onClose()}

  // Swipe-down, scrim tap and the header close button all call onClose; the sheet goes away only
  // when the caller stops composing it.
  ModalBottomSheet(
    onDismissRequest = {onClose()},
    sheetState = sheetState,
    dragHandle = {
      val sheetCloseTitle = listData.displayName ?: ""
      DragHandleWithTitleAndClose(
        title = sheetCloseTitle,
        showCloseSheetButton = true,
        onClick = onClose
      )
    },
    contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
  ) {
    // sheet height is set using closest parent's max height
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .fillMaxHeight(0.95f),
      contentAlignment = Alignment.TopStart
    ) {
      CodedValueChoiceListView(content, closeSheet, onValueSelected)
    }
  }
}
