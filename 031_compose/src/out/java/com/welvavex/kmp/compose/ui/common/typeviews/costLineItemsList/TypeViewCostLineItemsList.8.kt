package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommitmentDetailsBottomsheet(
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    detailsVisible: MutableState<Boolean>,
    state: CommitmentViewState
) {
    // Hides the sheet and removes it from composition once it is no longer visible
    fun onClose() {
        // hide() suspends until the animation ends, so it has to be launched from this
        // non-suspending callback.
        scope.launch { bottomSheetState.hide() }.invokeOnCompletion {
            // The check runs whether the hide finished or was cancelled, so the flag is only
            // cleared when the sheet is actually gone, not when a drag interrupted the animation.
            if (!bottomSheetState.isVisible) {
                detailsVisible.value = false
            }
        }
    }

    // Swipe-down and scrim taps come through onDismissRequest, so they close the sheet the same
    // way.
    ModalBottomSheet(
        sheetState = bottomSheetState,
        onDismissRequest = { onClose() }
    ) {
        Column {
            LazyColumn {
                item {
                    // With no selected commitment or no values_json, the item renders nothing, and
                    // the sheet can open empty.
                    state.selectedCommitment?.values_json?.let { json ->
                        json.RenderReadOnlyField(
                            label = text(SharedRes.strings.commitment),
                            columnName = "line1"
                        )
                    }
                }

                item {
                    state.selectedCommitment?.values_json?.let { json ->
                        json.RenderReadOnlyField(
                            label = text(SharedRes.strings.commitment_type),
                            columnName = "type"
                        )
                    }
                }

                item {
                    state.selectedCommitment?.values_json?.let { json ->
                        json.RenderReadOnlyField(
                            label = text(SharedRes.strings.commitment_company),
                            columnName = "company"
                        )
                    }
                }

                item {
                    // Only this field asks for number formatting.
                    state.selectedCommitment?.values_json?.let { json ->
                        json.RenderReadOnlyField(
                            label = text(SharedRes.strings.commitment_amount_retained),
                            columnName = "amountRetained",
                            formatNumber = true
                        )
                    }
                }
            }
        }
    }
}
