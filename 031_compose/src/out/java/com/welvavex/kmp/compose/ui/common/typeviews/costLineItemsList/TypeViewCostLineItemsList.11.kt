/*
 * Shows a bottom sheet of coded values that can be picked to create a line item, built from the
 * view state's line-item domain. The content is remembered and drives a LaunchedEffect that raises
 * the shared visibility flag, and the sheet is drawn only while that flag is true and content
 * exists. A selection sends editor events through the callback and a create event to the view
 * model, then hides the sheet; cancel only hides it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bottom sheet listing the line items that can be created.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LineItemsToCreateList(
    state: CommitmentViewState,
    viewModel: CommitmentViewModel,
    lineItemsToCreateListBottomSheetState: SheetState,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, String?>,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    onAttributeEditorUiEvent: (AttributeUiEvent) -> Unit,
    editorVisible: MutableState<Boolean>,
    scope: CoroutineScope
) {
    // SheetState.hide suspends, so it runs in the given scope, and the flag is cleared only after
    // the hide finishes, keeping the sheet composed while it animates out.
    fun onClose() {
        scope.launch {
            lineItemsToCreateListBottomSheetState.hide()
            lineItemsToCreateListVisible.value = false
        }
    }

    // The editing index and attribute name are not read by the builder, but a change in any key
    // rebuilds the content; if the new object compares unequal, the effect below reopens the
    // sheet.
    val content = remember(state.codedValueDomainList, state.currentEditingLineItemIndex, state.currentAttributeName) {
        createLineItemsToCreateContent(state)
    }

    // Whenever the line-item content changes and is present, this sets the flag once, so a
    // closed sheet stays closed until the content changes again.
    LaunchedEffect(content) {
        if (content != null) {
            lineItemsToCreateListVisible.value = true
        }
    }

    // If the content turns null, the sheet leaves composition at once while the flag keeps its
    // value.
    if (lineItemsToCreateListVisible.value && content != null) {
        BottomSheetContent(
            sheetState = lineItemsToCreateListBottomSheetState,
            onDismissRequest = {
                onClose()
            }
        ) {
            Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.95f)) {
                CodedValueChoiceListView(
                    content = content,
                    onClose = { onClose() },
                    onEvent = { event ->
                        when (event) {
                            is BottomSheetUiEvent.OnCodedValueSelected -> {
                                // Reads the view model's state at click time rather than the
                                // captured state parameter, so the handler uses the latest context
                                // and attribute name.
                                val currentState = viewModel.state.value
                                val context = currentState.currentAttributeContext
                                val currentAttributeName = currentState.currentAttributeName

                                // With a null context or coded value, no editor or create events
                                // are sent, but the sheet is still hidden below.
                                if (context != null && event.codedValue != null) {
                                    val inputData = AttributeDialogInputData(
                                        context = context,
                                        attributeName = currentAttributeName
                                    )
                                    // The context and attribute name go to the editor before the
                                    // selection event on the same callback.
                                    onAttributeEditorUiEvent(AttributeUiEvent.OnInputChange(inputData))
                                    // The coded value serves as both id and display text. When
                                    // attributeUiState has no args, new ones carry the selected
                                    // location id. editorVisible follows the loading flag.
                                    onAttributeEditorUiEvent(
                                        AttributeUiEvent.OnLineItemValueSelected(
                                            selectedValueId = event.codedValue,
                                            selectedDisplayValue = event.codedValue,
                                            args = attributeUiState.args ?: AttributeEditorArgs(
                                                selectedAreaId = currentState.selectedLocationId
                                            ),
                                            attributes = parentAttributes,
                                            onLoadingChange = { isLoading: Boolean ->
                                                editorVisible.value = isLoading
                                            }
                                        )
                                    )
                                    // The create request goes to the view model after both editor
                                    // events.
                                    viewModel.sendEvent(CommitmentUiEvent.OnCreateLineItemClick(event.codedValue))
                                }

                                scope.launch {
                                    lineItemsToCreateListBottomSheetState.hide()
                                    lineItemsToCreateListVisible.value = false
                                }
                            }
                            is BottomSheetUiEvent.Cancel -> {
                                // Cancel repeats onClose, while OnConfirmHideSheet is ignored.
                                scope.launch {
                                    lineItemsToCreateListBottomSheetState.hide()
                                    lineItemsToCreateListVisible.value = false
                                }
                            }
                            is BottomSheetUiEvent.OnConfirmHideSheet -> {
                            }
                        }
                    }
                )
            }
        }
    }
}

private fun createLineItemsToCreateContent(state: CommitmentViewState): BottomSheetContent.CodedValueChoiceListContent? {
    // Takes the first domain with the LINE_ITEM subtype code. If there is none, null is returned
    // and the composable shows nothing.
    val lineItemsDomain = state.codedValueDomainList.find {
        it.subtypeCode == CommitmentDomainSubtypeCode.LINE_ITEM
    } ?: return null

    // No title is given, and filtering of the list is enabled.
    return BottomSheetContent.CodedValueChoiceListContent(
        domain = lineItemsDomain,
        title = null,
        filterInput = InputFilterUiState(isFilterAllowed = true)
    )
}
