/*
 * Renders one page of a paged storeroom materials editor sheet. It picks which attributes the page
 * shows, draws a header and passes those attributes either to caller-supplied content or to the
 * stateless child-attribute editor. The attribute map is computed from three view-model sources
 * and cached until one of its remember keys changes. Edits flow back through the view model's
 * update calls. The page button moves forward, or saves on the last page. Pages are numbered from
 * 1, and fields is indexed by pageIndex - 1.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose

@Composable
private fun StoreroomPage(
    pageIndex: Int,
    totalPages: Int,
    fields: List<AttributeDefinition>?,
    pageTitle: String,
    nextButtonTitle: String,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSave: (Map<String, Any?>) -> Unit,
    customContent: (@Composable (PageContentParams) -> Unit)?
) {
    val editorAttributesValue = viewModel.editorAttributesValue
    // Null lists become empty lists, so the isNotEmpty checks below treat missing data as absent
    // instead of failing.
    val materialTicketAttributesValue =
        viewModel.materialTicketAttributesValue ?: emptyList()
    val allAttrsValue = viewModel.allAttrsValue ?: emptyList()

    // Branches are tried in order and the first match wins. An open storeroom materials request
    // that has data therefore overrides both field pages and page position.
    val pageSpecificAttributes = remember(
        editorAttributesValue,
        materialTicketAttributesValue,
        allAttrsValue,
        fields,
        pageIndex,
        totalPages
    ) {
        when {
            viewModel.isOpenStoreroomMaterialsRequest &&
                materialTicketAttributesValue.isNotEmpty() -> {
                if (customContent != null) materialTicketAttributesValue.toMap()
                else materialTicketAttributesValue.filterRegularValue()
            }

            // For field-driven pages with three fields and pageIndex 2, only fields[1] is shown. A
            // pageIndex of 0, or one past the list size, skips this branch.
            fields != null && fields.indices.contains(pageIndex - 1) -> {
                if (customContent != null) allAttrsValue.toMap()
                else allAttrsValue.filterValue(listOf(fields[pageIndex - 1]))
            }


            // Reached only on the last page of a multi-page flow when no field matched. The first
            // non-empty source is used, checked in the order materialTicket, editor, all.
            pageIndex == totalPages && totalPages > 1 -> {
                if (customContent != null) {
                    when {
                        materialTicketAttributesValue.isNotEmpty() -> materialTicketAttributesValue.toMap()
                        editorAttributesValue.isNotEmpty() -> editorAttributesValue
                        allAttrsValue.isNotEmpty() -> allAttrsValue.toMap()
                        else -> mapOf()
                    }
                } else {
                    when {
                        materialTicketAttributesValue.isNotEmpty() -> materialTicketAttributesValue.filterRegularValue()
                        editorAttributesValue.isNotEmpty() -> editorAttributesValue.filterRegularNonHiddenValue()
                        allAttrsValue.isNotEmpty() -> allAttrsValue.filterRegularNonHiddenValue()
                        else -> mapOf()
                    }
                }
            }


            // With neither editor nor all attributes present, both modes get an empty map.
            editorAttributesValue.isEmpty() && allAttrsValue.isEmpty() -> {
                if (customContent != null) emptyMap()
                else mapOf()
            }

            // From here on, custom content receives the whole editor map unfiltered.
            customContent != null -> editorAttributesValue
            pageIndex > 1 && totalPages > 1 -> {
                // Page 2 shows regular non-hidden editor attributes, and page 3 shows those
                // matching the view model's child attributes. Page 4 and later use the page-2
                // filter again.
                val onlySelectedPageAttributes = when (pageIndex) {
                    2 -> editorAttributesValue.filterRegularNonHiddenValue()
                    3 -> editorAttributesValue.filterValue(viewModel.childAttributes)
                    else -> editorAttributesValue.filterRegularNonHiddenValue()
                }
                // If the page filter leaves nothing, the regular non-hidden set is shown so the
                // page is not blank.
                if (onlySelectedPageAttributes.isEmpty()) {
                    editorAttributesValue.filterRegularNonHiddenValue()
                } else {
                    onlySelectedPageAttributes
                }
            }

            else -> viewModel.fieldSpecificLayoutEditorAttrsVisibleValue
        }
    }

    // An empty all-attributes list does not count as all invisible, so the editor still renders.
    // An attribute counts as invisible if it is hidden either globally or on this layout.
    val isAllInvisible = allAttrsValue.isNotEmpty() && allAttrsValue.all {
        !it.isVisible() || !it.isVisibleOnThisLayout()
    }

    Column(
        modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Pages after the first get a header with a back action, while the first page only offers
        // close.
        if (pageIndex > 1) {
            DragHandleWithTitleAndBack(
                title = pageTitle,
                isDrag = true,
                isDragBack = false,
                isDragTitleAndBack = true,
                onBack = onBack,
                description = pageTitle,
                onClose = onClose
            )
        } else {
            DragHandleWithTitleAndClose(
                title = pageTitle,
                isDrag = true,
                onClose = onClose,
                description = pageTitle
            )
        }
        if (isAllInvisible) {
            NoItemsFound()
        } else {
            if (customContent != null) {
                // On the last page the button saves viewModel.editorAttributesValue as read at
                // click time, not pageSpecificAttributes. So the full editor map is sent, not this
                // page's filtered subset.
                customContent(
                    PageContentParams(
                        attributes = pageSpecificAttributes,
                        editorAttributesViewModel = viewModel,
                        saveButtonState = saveButtonState,
                        onUiEvent = onUiEvent,
                        onValueChanged = { event ->
                            when (event) {
                                is AttributeEditorUiEvent.ValueChangedEvent -> {
                                    when (event.matchIdentifier.name) {
                                        // Value1 and Value2 pass the raw event value to their
                                        // dedicated update calls.
                                        Value1 -> viewModel.updateMaterialID(
                                            event.value
                                        )

                                        Value2 -> viewModel.updateQuantity(event.value)
                                    }
                                    // Only material ID and quantity are updated here
                                }

                                else -> {}
                            }
                        },
                        nextButtonTitle = nextButtonTitle,
                        onButtonClick = {
                            if (pageIndex == totalPages) {
                                // Last page
                                onSave(viewModel.editorAttributesValue)
                            } else {
                                // Any pageIndex other than totalPages moves forward, including one
                                // past the last page.
                                onNext()
                            }
                        },
                        onCancel = onClose
                    )
                )
            } else {
                // The first argument is passed as null. Unlike the custom-content path,
                // identifiers other than Value1 and Value2 are written back through
                // updateAttributeValue, so every field edited here reaches the view model.
                ChildAttributesEditorStateless(
                    null,
                    attributes = pageSpecificAttributes,
                    saveButtonState = saveButtonState,
                    onUiEvent = onUiEvent,

                    onValueChanged = { event ->
                        when (event) {
                            is AttributeEditorUiEvent.ValueChangedEvent -> {
                                if (event.matchIdentifier.name == Value1) {
                                    viewModel.updateMaterialID(event.value)
                                } else if (event.matchIdentifier.name == Value2) {
                                    viewModel.updateQuantity(event.value)
                                } else {
                                    viewModel.updateAttributeValue(
                                        event.matchIdentifier,
                                        event.value
                                    )
                                }
                            }

                            else -> {}
                        }
                    },
                    nextButtonTitle = nextButtonTitle,
                    onButtonClick = {
                        if (pageIndex == totalPages) {
                            // Last page
                            onSave(viewModel.editorAttributesValue)
                        } else {
                            onNext()
                        }
                    },
                    onCancel = onClose, // Pass onClose to handle close via Cancel button
                )
            }
        }
    }
}
