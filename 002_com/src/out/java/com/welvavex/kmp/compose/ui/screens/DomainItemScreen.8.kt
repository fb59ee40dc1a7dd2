package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Part of the DomainItemScreen object: the document tree bottom sheet (phones) or dialog
// (tablets) and the small lambda bodies used by the content and display group sections.
// The other parts hold the remaining members.
//
// Members used here, declared in other parts:
//   @Composable private fun domainItemContentDPDDocumentTreeSheetContent(viewModel: DomainItemViewModel, documentsUiState: State<DocumentsState>, isTablet: Boolean)
@OptIn(
    ExperimentalMaterial3Api::class,
    ExperimentalFoundationApi::class,
    ExperimentalMaterial3WindowSizeClassApi::class,
)
object DomainItemScreen {
    const val title = "Domain Item"

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun domainItemContentDPDDocumentTreeSheet(
        attachedDocumentsUiState: State<DocumentsState>,
        domainItemViewModel: DomainItemViewModel,
        documentTreeBottomSheetState: SheetState,
        toggleDocumentTreeBottomSheet: () -> Unit,
    ) {

        val windowSizeClass = calculateWindowSizeClass()
        // Both Medium and Expanded widths count as tablet; only Compact gets the bottom sheet.
        val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

        if (isTablet) {
            // With back press and outside taps both turned off, neither closes the dialog, so
            // closing has to come from inside the sheet content.
            Dialog(
                onDismissRequest = { toggleDocumentTreeBottomSheet() },
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false,
                ),
            ) {
                domainItemContentDPDDocumentTreeSheetContent(domainItemViewModel, attachedDocumentsUiState, isTablet)
            }
        } else {
            // Any mode other than SELECT_FOLDER shows the select-file title.
            val title = if (attachedDocumentsUiState.value.documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
                text(SharedRes.strings.documents_select_folder)
            } else {
                text(SharedRes.strings.documents_select_file)
            }
            ModalBottomSheet(
                onDismissRequest = { toggleDocumentTreeBottomSheet() },
                sheetState = documentTreeBottomSheetState,
                dragHandle = {
                    DragHandleWithTitleAndBack(
                        title = title,
                        isDismissible = true,
                        showUp = !attachedDocumentsUiState.value.isRootFolder,
                        onUpClick = {
                            domainItemViewModel.raiseEvent(DomainItemEvents.GoUpOneFolderEvent)
                        },
                        onCancelClick = {
                            domainItemViewModel.raiseEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false))
                        },
                    )
                },
                contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
            ) {
                domainItemContentDPDDocumentTreeSheetContent(domainItemViewModel, attachedDocumentsUiState, isTablet)
            }
        }
    }

    private fun ignoreDomainItemEvent(e: DomainItemEvents) = Unit

    private fun ignoreAttributeEditorEvent(e: AttributeEditorUiEvent) = Unit

    private fun ignoreValueChangedEvent(e: AttributeEditorUiEvent.ValueChangedEvent) = Unit

    private fun onDisplayGroupSelected(
        coroutineScope: CoroutineScope,
        onRaiseEvent: (DomainItemEvents) -> Unit,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
        updateDisplayGroupSheet: (Boolean) -> Unit,
        selectedGroup: DisplayGroupsDisplayItem,
    ) {
        // This coroutine runs on the IO dispatcher, apart from the event below, so
        // ExpandDisplayGroupsEvent and OnDisplayGroupSelectedEvent reach the view model in no
        // guaranteed order.
        coroutineScope.launch(Dispatchers.IO) {
            onRaiseEvent(DomainItemEvents.ExpandDisplayGroupsEvent)
        }
        onRaiseEvent(DomainItemEvents.OnDisplayGroupSelectedEvent(selectedGroup))
        coroutineScope.launch {
            // Move the pager to the chosen group, then close the group picker.
            val page = attributesUiState.displayGroups.indexOf(selectedGroup)
            // indexOf gives -1 when the group is not in displayGroups; the pager then stays where
            // it is, but the picker still closes.
            if (page >= 0) {
                pagerState.animateScrollToPage(page)
            }
            // animateScrollToPage suspends until the scroll finishes, so the picker closes only
            // after the pager has settled.
            updateDisplayGroupSheet(false)
        }
    }
}
