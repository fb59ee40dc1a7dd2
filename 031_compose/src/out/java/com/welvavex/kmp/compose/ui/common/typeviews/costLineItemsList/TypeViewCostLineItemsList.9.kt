/*
 * Builds the read-only rows of the selected commitment's details list and handles closing the
 * sheet that shows them. commitmentDetailsBottomsheetItems adds nine single-item entries to a
 * LazyListScope in a fixed order. Each row composable reads one column of the selected
 * commitment's values_json through RenderReadOnlyField. The close handler hides the sheet in a
 * coroutine, then passes the sheet state, the visibility flag and any failure to
 * commitmentDetailsBottomsheetOnCloseLambda0.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file shows part of TypeViewCostLineItemsList.kt: the read-only rows of the commitment
// details bottom sheet and the sheet's close handling. The members below are declared elsewhere
// in the file and are used here:
//
// private fun ValuesJson.RenderReadOnlyField(label: String, columnName: String, formatNumber: Boolean = false)
// private fun commitmentDetailsBottomsheetItem0(state: CommitmentViewState, itemScope: LazyItemScope)
// private fun commitmentDetailsBottomsheetItem1(state: CommitmentViewState, itemScope: LazyItemScope)
// private fun commitmentDetailsBottomsheetItem2(state: CommitmentViewState, itemScope: LazyItemScope)
// private fun commitmentDetailsBottomsheetItem3(state: CommitmentViewState, itemScope: LazyItemScope)
// private fun commitmentDetailsBottomsheetOnCloseLambda0(bottomSheetState: SheetState, detailsVisible: MutableState<Boolean>, throwable: Throwable?)

@Composable
private fun commitmentDetailsBottomsheetItem4(
    state: CommitmentViewState,
    itemScope: LazyItemScope
) {
    // If selectedCommitment or values_json is null, the safe calls skip the call entirely. The
    // lazy slot for this row still exists but composes nothing.
    state.selectedCommitment?.values_json?.RenderReadOnlyField(
        label = text(SharedRes.strings.commitment_created),
        columnName = "created"
    )
}

@Composable
private fun commitmentDetailsBottomsheetItem5(
    state: CommitmentViewState,
    itemScope: LazyItemScope
) {
    // columnName is passed unchanged to RenderReadOnlyField, so it must match the column name that
    // function looks up in values_json.
    state.selectedCommitment?.values_json?.RenderReadOnlyField(
        label = text(SharedRes.strings.commitment_unit_cost_options),
        columnName = "unitCostOptions"
    )
}

@Composable
private fun commitmentDetailsBottomsheetItem6(
    state: CommitmentViewState,
    itemScope: LazyItemScope
) {
    state.selectedCommitment?.values_json?.RenderReadOnlyField(
        label = text(SharedRes.strings.commitment_status),
        columnName = "status"
    )
}

/**
 * Of rows 4 to 8, only this one passes formatNumber = true; the others keep the default of false.
 */
@Composable
private fun commitmentDetailsBottomsheetItem7(
    state: CommitmentViewState,
    itemScope: LazyItemScope
) {
    // Monetary value, rendered as a formatted number
    state.selectedCommitment?.values_json?.RenderReadOnlyField(
        label = text(SharedRes.strings.commitment_current_value),
        columnName = "currentValue",
        formatNumber = true
    )
}

@Composable
private fun commitmentDetailsBottomsheetItem8(
    state: CommitmentViewState,
    itemScope: LazyItemScope
) {
    state.selectedCommitment?.values_json?.RenderReadOnlyField(
        label = text(SharedRes.strings.commitment_company_number),
        columnName = "companyNumber"
    )
}

/**
 * This is a plain function, not a composable. It runs inside a lazy list's content builder and
 * registers the rows, so the order of the item calls below is the order the rows appear on screen.
 */
private fun commitmentDetailsBottomsheetItems(
    state: CommitmentViewState,
    lazyColumn: LazyListScope
) {
    // Inside with, item resolves to LazyListScope.item. Inside each item block, this is the
    // LazyItemScope for that row, not lazyColumn.
    with(
        receiver = lazyColumn
    ) {
        // No key is passed, so each row is identified only by its position. Reordering, adding or
        // removing these calls shifts which row sits in which slot.
        item {
            commitmentDetailsBottomsheetItem0(
                state = state,
                itemScope = this
            )
        }

        item {
            commitmentDetailsBottomsheetItem1(
                state = state,
                itemScope = this
            )
        }

        item {
            commitmentDetailsBottomsheetItem2(
                state = state,
                itemScope = this
            )
        }

        item {
            commitmentDetailsBottomsheetItem3(
                state = state,
                itemScope = this
            )
        }

        item {
            commitmentDetailsBottomsheetItem4(
                state = state,
                itemScope = this
            )
        }

        item {
            commitmentDetailsBottomsheetItem5(
                state = state,
                itemScope = this
            )
        }

        item {
            commitmentDetailsBottomsheetItem6(
                state = state,
                itemScope = this
            )
        }

        item {
            commitmentDetailsBottomsheetItem7(
                state = state,
                itemScope = this
            )
        }

        item {
            commitmentDetailsBottomsheetItem8(
                state = state,
                itemScope = this
            )
        }
    }
}

/**
 * scope must still be active when this is called; otherwise the launched job is cancelled and the
 * hide never runs.
 */
private fun commitmentDetailsBottomsheetOnClose(
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    detailsVisible: MutableState<Boolean>
) {
    // hide() suspends until the sheet's hide animation ends, and launch returns the Job for it.
    scope.launch {
        bottomSheetState.hide()
    }.invokeOnCompletion {
        // The completion handler runs whether the job finishes normally, fails or is cancelled. it
        // is null on normal completion; otherwise it is the cause, for example a
        // CancellationException if scope is cancelled mid-animation.
        commitmentDetailsBottomsheetOnCloseLambda0(
            bottomSheetState = bottomSheetState,
            detailsVisible = detailsVisible,
            throwable = it
        )
    }
}
