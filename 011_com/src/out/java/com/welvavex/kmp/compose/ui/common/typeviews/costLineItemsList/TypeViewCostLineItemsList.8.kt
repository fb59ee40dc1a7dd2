package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun commitmentFieldCodedValueChoiceContent(
    content: BottomSheetContent.CodedValueChoiceListContent,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    visible: Boolean,
) {
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.95f),
        contentAlignment = Alignment.TopStart,
    ) {
        CodedValueChoiceListView(
            content = content,
            onCloseDropDown = onCloseDropDown,
            onValueSelected = onValueSelected,
        )
    }
}

// Recomposes the commitment field with the same arguments.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun commitmentFieldRecompose(
    focusRequester: FocusRequester,
    commitmentFieldBottomSheetState: SheetState,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    onDetailsClick: () -> Unit,
    label: String,
    dropdownItems: List<Any?>,
    dropdownVisible: Boolean,
    detailsVisible: Boolean,
    errorText: String,
    errorState: Boolean,
    isReadOnly: Boolean,
    isMandatory: Boolean,
) {
    CommitmentField(
        focusRequester = focusRequester,
        commitmentFieldBottomSheetState = commitmentFieldBottomSheetState,
        onClick = onClick,
        onCloseDropDown = onCloseDropDown,
        onValueSelected = onValueSelected,
        onDetailsClick = onDetailsClick,
        label = label,
        dropdownItems = dropdownItems,
        dropdownVisible = dropdownVisible,
        detailsVisible = detailsVisible,
        errorText = errorText,
        errorState = errorState,
        isReadOnly = isReadOnly,
        isMandatory = isMandatory,
    )
}

// Hides the sheet, then clears the visibility flag once it is no longer visible.
@OptIn(ExperimentalMaterial3Api::class)
private fun commitmentDetailsBottomsheetOnClose(
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    detailsVisible: MutableState<Boolean>,
) {
    // invokeOnCompletion runs once hide() ends, whether it finished or was cancelled. The flag is
    // cleared only if the sheet is really hidden. If a new show cut the hide short, the details
    // stay visible.
    scope.launch {
        bottomSheetState.hide()
    }.invokeOnCompletion {
        if (!bottomSheetState.isVisible) {
            detailsVisible.value = false
        }
    }
}

/**
 * Each detail row reads one key of the selected commitment's values_json and shows it read-only
 * under a localized label.
 */
@Composable
private fun commitmentDetailsCommitmentItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    // Puts the LazyItemScope in scope so RenderReadOnlyField can be called on values_json inside a
    // lazy list item.
    with(item) {
        // With no selected commitment or a null values_json, this row renders nothing. The same
        // holds for the other detail rows.
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment),
            "line1",
        )
    }
}

@Composable
private fun commitmentDetailsCommitmentTypeItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment_type),
            "type",
        )
    }
}

@Composable
private fun commitmentDetailsCompanyItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment_company),
            "company",
        )
    }
}

@Composable
private fun commitmentDetailsAmountRetainedItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        // Of the detail rows, only this one passes the third argument as true. The others rely on
        // its default.
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment_amount_retained),
            "amountRetained",
            true,
        )
    }
}

@Composable
private fun commitmentDetailsCreatedItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment_created),
            "created",
        )
    }
}
