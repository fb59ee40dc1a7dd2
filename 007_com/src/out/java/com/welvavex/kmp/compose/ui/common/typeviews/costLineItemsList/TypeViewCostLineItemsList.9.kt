package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommitmentDetailsBottomsheet(
    state: CommitmentViewState,
    scope: CoroutineScope,
    detailsVisible: MutableState<Boolean>,
    bottomSheetState: SheetState
) {
    // A swipe-down or outside tap dismisses the sheet itself, so only the flag needs clearing
    // here.
    ModalBottomSheet(
        onDismissRequest = {
            detailsVisible.value = false
        },
        sheetState = bottomSheetState,
        dragHandle = {
            val detailsPeekTitle = text(SharedRes.strings.details)
            val closeDetails = remember(scope, detailsVisible, bottomSheetState) {
                {
                    // Hide the sheet and mark the details as closed
                    scope.launch {
                        // hide() suspends until the hide animation finishes, so the flag turns
                        // false only after the sheet is hidden. If the coroutine is cancelled
                        // first, hide() throws and the flag stays true.
                        bottomSheetState.hide()
                        detailsVisible.value = false
                    }
                    // Makes the lambda return Unit instead of the Job from launch, so it is typed
                    // () -> Unit.
                    Unit
                }
            }

            DragHandleWithTitleAndClose(
                title = detailsPeekTitle,
                isCloseButton = true,
                onClose = closeDetails
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
    ) {
        // Each item renders nothing when no commitment is selected or values_json is null. The
        // string argument is the key read from values_json.
        LazyColumn {
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment), "line1")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment_type), "type")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment_company), "company")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(
                    text(SharedRes.strings.commitment_amount_retained),
                    "amountRetained",
                    true
                )
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment_created), "created")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(
                    text(SharedRes.strings.commitment_unit_cost_options),
                    "unitCostOptions"
                )
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment_status), "status")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(
                    text(SharedRes.strings.commitment_current_value),
                    "currentValue",
                    true
                )
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(
                    text(SharedRes.strings.commitment_company_number),
                    "companyNumber"
                )
            }
        }
    }
}
