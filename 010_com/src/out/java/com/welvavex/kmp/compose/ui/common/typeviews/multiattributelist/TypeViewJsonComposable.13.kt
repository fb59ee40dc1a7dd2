package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.data.repository.attributedefinition.AddEditLabels
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder

@Composable
private fun sheetWindowInsets(): WindowInsets {
    return modalBottomSheetWindowInsetsHack.current
}
@Composable
private fun ColumnScope.childAttributesEditorSheetContent(
    attributeUiState: AttributeUiState,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    applyFilter: () -> Unit,
    viewModel: ChildAttributesViewModel,
    isCreate: Boolean,
    navigator: Navigator,
    onClose: () -> Unit,
    onSave: (Map<String, Any>) -> Unit
) {
    // A null config or a false flag falls back to the single-screen editor.
    if (attributeUiState.config?.pagingSupported == true) {
        // The navigator is reset to page 1 and the back stack is cleared to the first entry before
        // closing. This makes the next opening of the sheet start on the first page instead of the
        // last one shown.
        val onCloseAfterPageReset = remember(navigator, onClose) {
            {
                navigator.navigate(
                    "/paging/1",
                    NavOptions(popUpTo = PopUpTo.First())
                )
                onClose()
            }
        }
        // This applies the same page-1 reset as on close, here before the data is handed to
        // onSave.
        val writeDataAfterPageReset =
            remember(navigator, onSave) {
                { data: Map<String, Any> ->
                    navigator.navigate(
                        "/paging/1",
                        NavOptions(popUpTo = PopUpTo.First())
                    )
                    onSave(data)
                }
            }
        ChildAttributesEditorPages(
            attributeUiState.attributeDefinitionId,
            attributeUiState.config,
            saveButtonState,
            onUiEvent,
            applyFilter,
            viewModel,
            isCreate,
            onCloseAfterPageReset,
            navigator,
            writeDataAfterPageReset
        )
    } else {
        ChildAttributesEditor(
            attributeUiState.attributeDefinitionId,
            viewModel,
            saveButtonState,
            onUiEvent,
            onSave,
            onClose
        )
    }
}

/**
 * Each key in pageFields gets its own "/paging/<key>" scene. The reset to "/paging/1" expects a
 * key "1" to be present.
 */
private fun RouteBuilder.pagingRoutes(
    pageFields: Map<String, List<AttributeDefinitionData.Field>>,
    pageNextButtonTitles: Map<String, AddEditLabels>,
    isCreate: Boolean,
    attributeDefinitionId: String,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    pageTitles: Map<String, AddEditLabels>,
    applyFilter: () -> Unit,
    navigator: Navigator,
    onClose: () -> Unit,
    onSave: (Map<String, Any>) -> Unit
) {
    //navigate between pages dynamically below
    pageFields.keys.forEach { key ->
        scene(
            route = "/paging/$key",
            content = {
                val nextButtonTitle = pageNextButtonTitles[key]?.getLabel(isCreate)
                    ?: ""
                val totalPages = pageFields.size
                val pageIndex = key.toInt()
                val fields = pageFields[key] ?: listOf()
                val title = pageTitles[key]?.getLabel(isCreate) ?: ""
                val onNext =
                    remember(key, pageFields, applyFilter, navigator, onClose) {
                        {
                            // Page keys must be integer strings such as "1", "2", "3"; a
                            // non-numeric key makes toInt() throw when Next is pressed.
                            val pageIndex = key.toInt()
                            // A next page exists only if the key one higher is present, so a gap
                            // in the numbering ends the flow early. For example, keys "1", "2",
                            // "4" reach page 2 and then close.
                            val canNavigateToNextPage = pageFields.containsKey((pageIndex + 1).toString())
                            if (canNavigateToNextPage) {
                                // The filter is applied before moving forward, so the next page is
                                // built from the updated state.
                                applyFilter()
                                navigator.navigate("/paging/${pageIndex + 1}")
                            } else {
                                // On the last page Next closes the sheet and does not call onSave.
                                onClose()
                            }
                        }
                    }
                val onBack =
                  remember(key, navigator) {
                        {
                            val backPageIndex = key.toInt() - 1
                            // On page 1 the back index is 0, so Back does nothing there.
                            if (backPageIndex > 0) {
                                navigator.navigate("/paging/$backPageIndex")
                            }
                        }
                    }
                Page(
                    attributeDefinitionId = attributeDefinitionId,
                    viewModel = viewModel,
                    saveButtonState = saveButtonState,
                    onUiEvent = onUiEvent,
                    pageIndex = pageIndex,
                    totalPages = totalPages,
                    fields = fields,
                    title = title,
                    nextButtonTitle = nextButtonTitle,
                    onNext = onNext,
                    onBack = onBack,
                    onSave = onSave,
                    onClose = onClose
                )
            }
        )
    }
}

private fun pageValueChanged(
    viewModel: ChildAttributesViewModel,
    attributeEditorUiEvent: AttributeEditorUiEvent.ValueChangedEvent
) {
    viewModel.updateField(
        attributeEditorUiEvent.columnName,
        attributeEditorUiEvent.value
    )
}

private fun editorValueChanged(viewModel: ChildAttributesViewModel, vce: AttributeEditorUiEvent.ValueChangedEvent) {
    viewModel.updateField(
        vce.columnName,
        vce.value
    )
}

private fun forwardValueChanged(
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    vce: AttributeEditorUiEvent.ValueChangedEvent
) {
    onValueChanged(vce)
}
