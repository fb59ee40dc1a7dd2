package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file shows part of the TypeViewCostLineItemsList top-level declarations.
// This part covers the content of the commitment details bottom sheet, its read-only
// field list, and the helpers that close and update the create-new-item bottom sheet.
// Used here, declared in other parts:
// @Composable private fun ValuesJson.RenderReadOnlyField(label: String, columnName: String, formatNumber: Boolean = false)
// @Composable private fun commitmentDetailsItem91(state: CommitmentViewState, item: LazyItemScope)
// @Composable private fun commitmentDetailsItem92(state: CommitmentViewState, item: LazyItemScope)
// @Composable private fun commitmentDetailsItem93(state: CommitmentViewState, item: LazyItemScope)
// @Composable private fun commitmentDetailsItem94(state: CommitmentViewState, item: LazyItemScope)
// @Composable private fun commitmentDetailsItem95(state: CommitmentViewState, item: LazyItemScope)
// ── Commitment details bottom sheet content ─────────────────────────────────────────

@Composable
private fun commitmentDetailsContent(state: CommitmentViewState, it: Boolean) {
    LazyColumn(
        modifier =
            Modifier
                .fillMaxHeight()
                .background(ModusTheme.colors.surface)
                .padding(horizontal = 24.dp, vertical = 16.dp),
    ) {
        // Items are listed in the order they are displayed.
        item { commitmentDetailsItem91(state, this) }

        item { commitmentDetailsItem92(state, this) }

        item { commitmentDetailsItem93(state, this) }

        item { commitmentDetailsItem94(state, this) }

        item { commitmentDetailsItem95(state, this) }

            item {
                // This item renders nothing while no commitment is selected or its values_json is
                // null. The slot is still created in the list.
                state.selectedCommitment?.values_json?.let { valuesJson ->
                    valuesJson.RenderReadOnlyField(
                        text(SharedRes.strings.commitment_unit_cost_options),
                        "unitCostOptions",
                        formatNumber = false,
                    )
                }
            }
            item {
                state.selectedCommitment?.values_json?.let { valuesJson ->
                    valuesJson.RenderReadOnlyField(text(SharedRes.strings.commitment_status), "status", formatNumber = false)
                }
            }
            item {
                // Only currentValue is shown with number formatting; the other fields are shown as
                // stored.
                state.selectedCommitment?.values_json?.let { valuesJson ->
                    valuesJson.RenderReadOnlyField(text(SharedRes.strings.commitment_current_value), "currentValue", formatNumber = true)
                }
            }
            item {
                state.selectedCommitment?.values_json?.let { valuesJson ->
                    valuesJson.RenderReadOnlyField(text(SharedRes.strings.commitment_company_number), "companyNumber", formatNumber = false)
                }
            }
    }
}

// ── Create new item bottom sheet helpers ────────────────────────────────────────────

private fun createNewItemBottomSheetOnClose(
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
) {
    // hide() suspends while the sheet animates away, so clearing editorVisible has to wait until
    // that job finishes rather than happen right after launch.
    scope.launch {
        bottomSheetState.hide()
    }.invokeOnCompletion {
        // The completion handler also runs when hide() is cancelled or fails. The sheet can then
        // still be showing, so the editor is removed only once the sheet is really hidden.
        if (!bottomSheetState.isVisible) {
            editorVisible.value = false
        }
    }
}

private fun createNewItemBottomSheetOnValueChanged(
    viewModel: CommitmentViewModel,
    it: AttributeEditorUiEvent.ValueChangedEvent,
) {
    // Each edit goes straight to the view model, keyed by its column name.
    viewModel.updateField(it.columnName, it.value)
}

private fun createNewItemBottomSheetOnCompletion(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    it: Throwable?,
) {
    // This is the same visibility check, written to be passed as a completion handler. The
    // throwable is ignored; only the sheet's actual visibility decides whether editorVisible is
    // cleared.
    if (!bottomSheetState.isVisible) {
        editorVisible.value = false
    }
}
