/*
 * Renders the child-attribute editor inside a bottom sheet, using a multi-page flow when the
 * attribute config allows paging and a single editor otherwise. In the paged flow, each key of the
 * page-field map becomes a navigation scene at "/paging/<index>", and moving between pages goes
 * through the shared Navigator. Closing or saving from the paged flow first navigates back to page
 * 1, so the next opening starts there. The view model, save-button state and event callback are
 * passed unchanged to every page and editor.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.data.repository.attributedefinition.AddEditLabels
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder

// Window insets used by the bottom sheet of the child attribute editor.
@Composable
internal fun childAttributesEditorContainerWindowInsets(): WindowInsets =
    ModalBottomSheetWindowInsetsHack.current

/**
 * Picks the layout from uiState.config; a null config or a pagingSupported of false or null falls
 * through to the single editor.
 */
@Composable
internal fun ColumnScope.childAttributesEditorSheetContent(
    uiState: AttributeUiState,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    applyFilter: () -> Unit,
    viewModel: ChildAttributesViewModel,
    isCreate: Boolean,
    navigator: Navigator,
    onClose: () -> Unit,
    onSave: (Map<*, *>) -> Unit,
) {
    if (uiState.config?.pagingSupported == true) {
        // Closing or saving resets the paging back stack to the first page.
        val onPagingClosed = remember(navigator, onClose) {
            {
                // Navigates to page 1 with popUpTo set to the first back-stack entry before
                // handing control to the caller's close callback.
                navigator.navigate("/paging/1", options = NavOptions(popUpTo = PopUpTo.First()))
                onClose()
            }
        }
        val onPagingSave = remember(navigator, onSave) {
            { formData: Map<*, *> ->
                navigator.navigate("/paging/1", options = NavOptions(popUpTo = PopUpTo.First()))
                // The form data is forwarded unchanged once the navigation reset has been
                // requested.
                onSave(formData)
            }
        }
        ChildAttributesEditorPages(
            uiState.attributeDefinitionId,
            uiState.config,
            saveButtonState,
            onUiEvent,
            applyFilter,
            viewModel,
            isCreate,
            onPagingClosed,
            navigator,
            onPagingSave,
        )
        // Returning here keeps the single editor below from also being composed.
        return
    }

    ChildAttributesEditor(
        uiState.attributeDefinitionId,
        viewModel,
        saveButtonState,
        onUiEvent,
        onSave,
        onClose,
    )
}

// Registers one scene per page key ("/paging/<index>").
internal fun RouteBuilder.childAttributesEditorPageScenes(
    pageFields: Map<String, List<*>>,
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
    onSave: (Map<*, *>) -> Unit,
) {
    // Every key must parse as an integer, because toInt throws NumberFormatException otherwise.
    pageFields.keys.forEach { pageIndex ->
        scene("/paging/$pageIndex") {
            // A page missing from pageNextButtonTitles gets an empty button title, as a page
            // missing from pageTitles does below.
            val buttonTitle = pageNextButtonTitles[pageIndex]?.getLabel(isCreate) ?: ""
            // pageFields.size is passed as the page count, so with keys "1" to "3" the page at key
            // "2" receives a count of 3 and an index of 2.
            Page(
                attributeDefinitionId,
                viewModel,
                saveButtonState,
                onUiEvent,
                pageFields.size,
                pageIndex.toInt(),
                pageFields[pageIndex] ?: emptyList<Any?>(),
                pageTitles[pageIndex]?.getLabel(isCreate) ?: "",
                buttonTitle,
                remember(pageIndex, pageFields, applyFilter, navigator, onClose) {
                    {
                        // Go to the next page if there is one, otherwise close the editor.
                        val nextPageIndex = pageIndex.toInt() + 1
                        // The next key is rebuilt with toString, so key "2" looks up "3"; a key
                        // written as "03" would not be found and the editor would close instead.
                        if (pageFields.containsKey(nextPageIndex.toString())) {
                            // The filter is applied only when another page exists, before
                            // navigating to it.
                            applyFilter()
                            navigator.navigate("/paging/$nextPageIndex")
                        } else {
                            // On the last page the next action closes the editor.
                            onClose()
                        }
                    }
                },
                remember(pageIndex, navigator) {
                    {
                        // Pages are numbered from 1.
                        val previousPageIndex = pageIndex.toInt() - 1
                        // From page 1 the previous index is 0, so back does nothing; from page 3
                        // it navigates to "/paging/2".
                        if (previousPageIndex > 0) {
                            navigator.navigate("/paging/$previousPageIndex")
                        }
                    }
                },
                onClose,
                onSave,
            )
        }
    }
}
