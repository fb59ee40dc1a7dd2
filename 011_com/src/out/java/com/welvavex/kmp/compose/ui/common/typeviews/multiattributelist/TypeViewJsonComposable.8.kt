/*
 * Renders one page of a paged attribute editor as a Compose column: a header chosen by page
 * position, then either an empty-state view or a stateless editor fed with this page's slice of
 * the view model's attributes. Value edits go back through the view model. The bottom button
 * either advances through onNext or, on the final page, passes the view model's attribute values
 * to onSave.
 */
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

// One page of the multi-attribute editor: shows the drag handle, keeps only the
// attributes listed in `fields`, and shows "no items" when none of them is visible.
@Composable
fun Page(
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
    onSave: (Map<String, AttributeUiState>) -> Unit
) {
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // Pages count from 1, so the first page gets only a close button and later pages also get
        // a back button; for example, page 2 of 3 shows back.
        if (pageIndex > 1) {
            DragHandleWithTitleAndBack(
                title = title,
                showDivider = true,
                showCloseButton = true,
                onGoBackClicked = onBack,
                contentDescription = title,
                onCloseClicked = onClose
            )
        } else {
            DragHandleWithTitleAndClose(
                title = title,
                showDivider = true,
                onCloseClicked = onClose,
                contentDescription = title
            )
        }

        // Collecting as state recomposes the page whenever editorAttributes emits, so the filter
        // below runs again on each change.
        val attributes = viewModel.editorAttributes.collectAsState()
        val pageSpecificAttributes = attributes.value?.filter {
            it.key in fields
        }?.toMutableMap() ?: mutableMapOf()

        // `all` is true on an empty map, so a null attribute map, or one with no matching fields,
        // also shows the empty state.
        val isAllPageAttributesInvisible = pageSpecificAttributes.all { !it.value.visible }

        if (isAllPageAttributesInvisible) {
            NoItemsFound()
        } else {
            // Keyed on viewModel, the same lambda instance survives recompositions until the view
            // model changes.
            val updateAttributeByValue = remember(viewModel) {
                { event: AttributeEditorUiEvent.ValueChangedEvent ->
                    viewModel.handleValueChanged(event)
                }
            }
            // On the last page the button saves, otherwise it moves to the next page.
            val onNextClick = remember(pageIndex, totalPages, onSave, viewModel, onNext) {
                {
                    if (pageIndex == totalPages) {
                        // Passes the view model's full attribute values, not only this page's
                        // filtered map.
                        onSave(viewModel.editorAttributesValue)
                    } else {
                        onNext()
                    }
                }
            }

            // The editor only sees this page's filtered map, while edits flow through
            // updateAttributeByValue into the view model.
            ChildAttributesEditorStateless(
                attributeDefinitionId,
                pageSpecificAttributes,
                saveButtonState,
                onUiEvent,
                updateAttributeByValue,
                nextButtonTitle,
                onNextClick,
                onClose
            )
        }
    }
}
