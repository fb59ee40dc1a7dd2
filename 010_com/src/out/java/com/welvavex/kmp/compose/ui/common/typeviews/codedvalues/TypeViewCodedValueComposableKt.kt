/*
 * Shows a coded-value choice list in a modal bottom sheet that opens straight to full height.
 * Selections go to onValueSelected, and the content is given a close action that hides the sheet
 * before calling onClose, while an outside dismissal calls onClose directly.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch

/** Hides the bottom sheet and triggers a callback. */
private suspend fun SheetState.bottomSheetCloseSheet(onClose: () -> Unit) {
    // hide() suspends until the hide animation ends, so onClose runs only once the sheet is off
    // screen.
    hide()
    onClose()
}

internal const val TYPE_VIEW_CODED_VALUE_CHOICE_LIST_CONTAINER_TEST_TAG =
    "codedValueBottomSheetContainer"

@Composable
fun BottomSheet(
    listData: BottomSheetChoiceListContentData,
    onClose: () -> Unit,
    onValueSelected: (Any) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val content = BottomSheetContent.CodedValueChoiceListContent(listData)
    // Skipping the partial state makes show() go directly to full expansion, with no half-height
    // stop.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Keyed on scope, state and onClose, so the lambda passed to the content keeps its identity
    // across recompositions until one of them changes.
    val closeSheet: () -> Unit = remember(scope, state, onClose) {
        {
            // Launched in the composition's scope because hiding suspends and cannot run in a
            // plain callback.
            scope.launch { state.bottomSheetCloseSheet(onClose) }
        }
    }
    // Expand the sheet as soon as it enters composition.
    LaunchedEffect(state) {
        state.show()
    }
    info("Inside TypeViewCodedValueScreen")
    ModalBottomSheet(
        onDismissRequest = onClose,
        modifier = Modifier
            .kmpTestTag(TYPE_VIEW_CODED_VALUE_CHOICE_LIST_CONTAINER_TEST_TAG)
            .statusBarsPadding()
            .displayCutoutPadding(),
        sheetState = state,
        scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
        dragHandle = { CodedValueChoiceListSheetHeader(listData, onClose) },
        contentWindowInsets = { codedValueSheetWindowInsets() },
        content = { CodedValueChoiceListSheetContent(content, closeSheet, onValueSelected) },
    )
}
