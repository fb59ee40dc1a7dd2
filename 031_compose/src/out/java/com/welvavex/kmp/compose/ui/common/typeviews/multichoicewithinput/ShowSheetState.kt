/*
 * Wraps SheetState.show() in a top-level suspend function, so callers must invoke it from a
 * coroutine.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multichoicewithinput

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun showSheetState(sheetState: SheetState){
    sheetState.show()
}
