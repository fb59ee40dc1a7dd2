/*
 * Three private composables each drive a bottom sheet dialog on a commitment screen: one shows
 * commitment details, one edits a line item's attributes, and one offers a searchable list of line
 * items to create. Each sheet's visibility comes from a caller-owned MutableState<Boolean>. Each
 * local onClose animates the sheet away in the given scope and clears that flag only afterwards.
 * The create list hands over to the editor: picking or removing an entry sends
 * SetCreateNewItemEvent to the view model, sets editorVisible to true and clears the list flag, so
 * the caller can then compose the editor sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows CommitmentDetails for the given state in a sheet titled with the details string, for as
 * long as detailsVisible is true.
 */
@Composable
private fun CommitmentDetailsBottomsheet(
    state: CommitmentViewState,
    bottomSheetState: SheetState,
    detailsVisible: MutableState<Boolean>,
    scope: CoroutineScope
) {
    fun onClose() {
        // invokeOnCompletion runs once the hide job ends, even if it was cancelled. The isVisible
        // check clears the flag only when the sheet really ended up hidden, so an interrupted hide
        // leaves the dialog composed.
        scope.launch { bottomSheetState.hide() }.invokeOnCompletion {
            if (!bottomSheetState.isVisible) {
                detailsVisible.value = false
            }
        }
    }
    ResponsiveBottomSheetDialog(
        showBottomSheet = detailsVisible.value,
        sheetState = bottomSheetState,
        displayName = text(SharedRes.strings.details),
        onClose = { onClose() },
        dialogContent = {
            CommitmentDetails(state)
        }
    )
}

/**
 * Attribute editor sheet for a single line item, used both to add a new item and to view or edit
 * an existing one.
 */
@Composable
private fun CreateNewItemBottomSheet(
    attributeUiState: AttributeUiState,
    editorAttributes: Map<String, AttributeUiState>,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    viewModel: CommitmentViewModel,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    isCreateNewItem: Boolean,
    isReadOnly: Boolean,
    scope: CoroutineScope,
    onSave: (Map<String, AttributeUiState>) -> Unit,
) {
    fun onClose() {
        scope.launch { bottomSheetState.hide() }.invokeOnCompletion {
            if (!bottomSheetState.isVisible) {
                editorVisible.value = false
            }
        }
    }
    // Title choice: when isCreateNewItem is set, the add title is used whatever isReadOnly is.
    // Otherwise isReadOnly picks the plain line item title over the edit title. This parameter
    // affects only the title, because the editor itself takes read-only mode from
    // viewModel.isReadOnly.
    val dragHandleTitle = if (isCreateNewItem) text(SharedRes.strings.commitment_add_line_item) else {
        if (isReadOnly) {
            text(SharedRes.strings.commitment_line_item)
        } else {
            text(SharedRes.strings.commitment_edit_line_item)
        }
    }
    // The editor receives the domain item's attributes grouped with editorAttributes, or an empty
    // map when the item has none. When onCreateNewItem reports isCreating false, the attributes
    // are saved through onSave, and saveButtonState always mirrors isCreating. hasChanges is true
    // whenever editorAttributes differs from the item's stored attributes. A reposition of true
    // moves the sheet to partial expansion and false expands it fully. Nested add and remove
    // requests go to viewModel.setEvent with a remove callback that does nothing.
    ResponsiveBottomSheetDialog(
        showBottomSheet = editorVisible.value,
        sheetState = bottomSheetState,
        displayName = dragHandleTitle,
        onClose = { onClose() },
        dialogContent = { reposition ->
            AttributeEditorList(
                attributeUiStateMap = attributeUiState.domainItem.attributes?.groupAttributes(editorAttributes) ?: emptyMap(),
                onElementUiEvent = viewModel::onEvent,
                isReadOnly = viewModel.isReadOnly,
                assetGroups = attributeUiState.domainItem.attributeGroups?.let { listOf(it) },
                onCreateNewItem = { isCreating, attributes ->

                    // Handle attribute editor tab save button state
                    if (!isCreating) onSave(attributes)
                    saveButtonState.value = isCreating
                },
                showOnlyMandatoryFields = false,
                hasChanges = { editorAttributes != attributeUiState.attributes },
                supportInlineAddButtons = false,
                supportCustomValueChoiceList = true,
                onAddRemoveNestedItem = { msg, node, strings ->
                    viewModel.setEvent(
                        onAddRemoveNestedItemEvent(msg, node, strings, onSingleNestedItemRemove = { })
                    )
                },
                reposition = { reposition ->

                    // Handle bottomsheet dialog sliders
                    if (reposition) scope.launch { bottomSheetState.partialExpand() }
                    else scope.launch { bottomSheetState.expand() }
                },
                editorAttributes = editorAttributes,
                onEditorAttributesChanged = onUiEvent,
                onCheckForMandatoryAttribute = onCheckForMandatoryAttribute()
            )
        }
    )
}

@Composable
private fun LineItemsToCreateList(
    state: CommitmentViewState,
    viewModel: CommitmentViewModel,
    lineItemsToCreateListBottomSheetState: SheetState,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    editorVisible: MutableState<Boolean>,
    scope: CoroutineScope
) {
    // Same close sequence as the other sheets, but it clears lineItemsToCreateListVisible.
    fun onClose() {
        scope.launch { lineItemsToCreateListBottomSheetState.hide() }.invokeOnCompletion {
            if (!lineItemsToCreateListBottomSheetState.isVisible) {
                lineItemsToCreateListVisible.value = false
            }
        }
    }
    val addLineItemTitle = text(SharedRes.strings.commitment_add_line_item)

    // One single-select entry is built per element of state.lineItemsToCreate, showing its
    // description and carrying its id as the value, with the third positional argument false. A
    // null list gives an empty choice list, for example, and two pending items give two entries.
    // The remove or clear option is enabled, which is what makes onItemRemoved reachable.
    val bottomSheetContentData = BottomSheetChoiceListContentData(
        countryCode = "",
        displayName = addLineItemTitle,
        isMultiSelect = false,
        choiceList = state.lineItemsToCreate?.map {
            BottomSheetChoiceListItemData(
                displayName = it.description,
                value = it.id,
                false,
            )
        } ?: emptyList(),
        enableRemoveOrClearOption = true,
    )
    val content = BottomSheetContent.CodedValueChoiceListContent(bottomSheetContentData)
    // showBottomSheet is fixed to true, so this sheet is shown whenever the caller composes this
    // function. A null displayName falls back to an empty title.
    ResponsiveBottomSheetDialog(
        showBottomSheet = true,
        sheetState = lineItemsToCreateListBottomSheetState,
        displayName = bottomSheetContentData.displayName ?: "",
        onClose = { onClose() },
        dialogContent = { reposition ->
            FixedColumn(
                modifier = Modifier.fillMaxHeight(),
            ) {
                // On selection, each parent attribute is replaced by its pending change value when
                // there is one, or else by its stored attribute. An entry keyed by the parent
                // domain item's code is then added, holding the chosen id as a string code; for
                // example, id 7 gives code "7". Because plus replaces an existing key, this
                // overrides any value already stored under that code.
                ComposeChoiceList(
                    content = content,
                    scrollState = rememberScrollState(),
                    autoFocusSearch = null,
                    searchHint = text(SharedRes.strings.search),
                    enableSearch = true,
                    onItemSelected = { id, _ ->
                        viewModel.onEvent(
                            CommitmentViewEvent.SetCreateNewItemEvent(
                                isCreateNewItem = true,
                                parentAttribute = attributeUiState,
                                currentAttributes = parentAttributes.mapValues { entry ->
                                    entry.value.attributeChangeUiState?.attributeValue ?: entry.value.attribute
                                }.plus(
                                    Pair(
                                        attributeUiState.domainItem.code,
                                        AttributeChangeUiState(
                                            attributeValue = DomainItemAttribute(
                                                code = id?.toString(),
                                            )
                                        )
                                    )
                                )
                            )
                        )

                        // Show the AttributeEditor bottom sheet if an item is selected from the item list
                        editorVisible.value = true

                        // Hide LineItemsToCreate list
                        lineItemsToCreateListVisible.value = false
                    },
                    onItemRemoved = {
                        viewModel.onEvent(
                            CommitmentViewEvent.SetCreateNewItemEvent(
                                isCreateNewItem = true,
                                parentAttribute = attributeUiState,
                                currentAttributes = parentAttributes.mapValues { entry ->
                                    entry.value.attributeChangeUiState?.attributeValue?.takeIf {
                                        // On removal, a pending value is used only when it differs
                                        // from the stored attribute. Unlike selection, no entry
                                        // for the parent code is added.
                                        it != entry.value.attribute
                                    } ?: entry.value.attribute
                                }
                            )
                        )
                        editorVisible.value = true
                        lineItemsToCreateListVisible.value = false
                    }
                )
            }

            LaunchedEffect(reposition) {
                // The effect is keyed on reposition, so it runs again on each change: it shows the
                // sheet, then moves it to partial expansion or full expansion to match.
                lineItemsToCreateListBottomSheetState.show()
                if (reposition)
                    lineItemsToCreateListBottomSheetState.partialExpand()
                else
                    lineItemsToCreateListBottomSheetState.expand()
            }
        }
    )
}
