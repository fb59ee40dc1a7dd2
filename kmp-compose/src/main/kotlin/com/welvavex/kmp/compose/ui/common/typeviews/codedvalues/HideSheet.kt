/*
 * Hides a Material 3 sheet through its state, and because it is a suspend function it needs a
 * coroutine caller.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideSheet(sheetState: SheetState) = sheetState.hide()
