package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Modal sheet listing the display groups in state. The caller owns sheetState and decides what
 * closing means through onClose.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DisplayGroupSheet(
    sheetState: SheetState,
    state: AttributesUiState,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit,
    onClose: () -> Unit = {}
) {
    // Swipe-down, scrim tap and the close button all call onClose, so closing is handled in one
    // place.
    ModalBottomSheet(
        onDismissRequest = {
            onClose()
        },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.menu),
                showCloseButton = true,
                onBackClick = onClose)
        },
        contentWindowInsets = { WindowInsets(0) }
    ) {
        // Window insets are zeroed, so this bottom padding is the only space below the last group.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 70.dp)) {

            DisplayGroupList(state.displayGroupList, onDisplayGroupSelected, false)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonBottomSheet(
    sheetTitle: String,
    sheetState: SheetState,
    state: AttributesUiState,
    onClose: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = {
            onClose()
        },
        sheetState = sheetState,
        dragHandle = {
            if (sheetTitle.isEmpty()) {
                BottomSheetDefaults.DragHandle()
            } else {
                DragHandleWithTitleAndClose(
                    title = sheetTitle,
                    showCloseButton = true,
                    onBackClick = onClose)
            }
        },
        contentWindowInsets = { WindowInsets(0) }
    ) {
    }
}
