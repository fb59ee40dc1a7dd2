package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose

// Lays out a single page of attribute editors with its title bar and content.
@Composable
internal fun Page(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    totalPages: Int,
    pageIndex: Int,
    fields: List<String>,
    title: String,
    nextButtonTitle: String,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSave: (attributes: Map<String, AttributeUiState>) -> Unit,
    customContent: (@Composable (PageContentParams) -> Unit)? = null
) {
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxSize()) {
        // Pages are counted from 1: page 1 offers Close, and later pages offer Back.
        if (pageIndex > 1) {
            DragHandleWithTitleAndBack(
                title = title,
                isBackButtonVisible = true,
                isSaveButtonEnabled = true,
                onBackButtonClick = onBack,
                doneText = title,
                onDoneButtonClick = onClose
            )
        } else {
            DragHandleWithTitleAndClose(
                title = title,
                isBackButtonVisible = true,
                onCloseButtonClick = onClose,
                doneText = title
            )
        }
        // A null attribute map is treated as empty, which leads to the NoItemsFound branch.
        val attributesPerPage =
            viewModel.editorAttributes.collectAsState().value ?: emptyMap()
        // Keeps only the attributes listed in fields; keys not present in the view model are
        // silently skipped.
        val pageSpecificAttributes =
            attributesPerPage.filterKeys { fields.contains(it) }.toMutableMap()
        // all() is true on an empty map, so a page whose fields match no loaded attribute also
        // shows NoItemsFound.
        val isAllPageAttributesInvisible =
            pageSpecificAttributes.values.all { !it.visible }
        when {
            // This branch is checked first, so customContent is never invoked for a page with
            // nothing visible.
            isAllPageAttributesInvisible -> {
                NoItemsFound()
            }

            customContent != null -> {
                val onValueChanged = remember(viewModel) {
                    { event: AttributeEditorUiEvent.ValueChangedEvent ->
                        handleValueChangedForCustom(viewModel, event)
                    }
                }

                // Keyed on every captured value so the lambda never keeps a stale pageIndex or
                // totalPages after a page change.
                val onNextAction = remember(pageIndex, totalPages, onSave, viewModel, onNext) {
                    {
                        // pageIndex is 1-based, so the last page (e.g. 3 of 3) saves every editor
                        // attribute, not only this page's, and other pages just advance.
                        if (pageIndex == totalPages) {
                            onSave(viewModel.getEditorAttributesValue())
                        } else {
                            onNext()
                        }
                    }
                }

                customContent(
                    PageContentParams(
                        pageSpecificAttributes = pageSpecificAttributes,
                        viewModel = viewModel,
                        saveButtonState = saveButtonState,
                        onUiEvent = onUiEvent,
                        onValueChanged = onValueChanged,
                        actionButtonTitle = nextButtonTitle,
                        onNext = onNextAction,
                        onClose = onClose
                    )
                )
            }

            else -> {
                val onValueChanged = remember(viewModel) {
                    { event: AttributeEditorUiEvent.ValueChangedEvent ->
                        handleValueChangedForDefault(viewModel, event)
                    }
                }

                val onNextAction = remember(pageIndex, totalPages, onSave, viewModel, onNext) {
                    {
                        if (pageIndex == totalPages) {
                            onSave(viewModel.getEditorAttributesValue())
                        } else {
                            onNext()
                        }
                    }
                }

                ChildAttributesEditorStateless(
                    attributeDefinitionId = attributeDefinitionId,
                    childAttributes = pageSpecificAttributes,
                    saveButtonEnabled = saveButtonState,
                    onUiEvent = onUiEvent,
                    onValueChanged = onValueChanged,
                    actionButtonTitle = nextButtonTitle,
                    onNext = onNextAction,
                    onClose = onClose
                )
            }
        }
    }
}
