/*
 * Builds the pieces of the domain item screen and wires its attachment and display-group bottom
 * sheets to the view model's event flow. The composable body hands the same view model, state,
 * callbacks, coroutine scope and focus requester to the top bar actions and to the main content.
 * Sheet actions follow one pattern: first report the change through an editor or screen event,
 * then close the sheet inside a coroutine. The display-group handler raises the selection event,
 * then scrolls the pager to that group's page before closing the group sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.focusable
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Groups private helpers for the screen; the object holds no state beyond one logging lambda.
 */
object DomainItemScreen {
    /**
     * Pure wiring: it adds no state of its own, and every argument passes straight on to the
     * wrapper, the top bar actions or the screen content.
     */
    @Composable
    private fun contentBody(
        modifier: Modifier,
        focusRequester: FocusRequester,
        titleTestTag: String,
        showAttributesEditorView: Boolean,
        title: String,
        onBack: () -> Unit,
        raiseEvent: (DomainItemEvents) -> Unit,
        viewModel: DomainItemViewModel,
        isCreate: Boolean,
        domainItemUiState: DomainItemUiState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        scope: CoroutineScope,
        showSignatureDialog: MutableState<Boolean>,
        displayItem: Ref.ObjectRef<Any?>,
        onUiEvent: (DomainItemEvents) -> Unit,
        onAttachEvent: (TypeViewAttachmentsUIEvent, DocumentActionTarget) -> Unit,
        onAttachQuickActionClicked: (DocumentActionTarget) -> Unit,
        attachmentsSheetState: SheetState,
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        snackbarState: SnackbarState,
        pagerState: PagerState,
        actions: List<Any>,
        onNavigateForResult: (String, Any) -> Unit,
        attributesUiState: AttributesUiState,
        header: DetailsHeader,
        showAttachmentsSheet: Boolean,
        attachmentTarget: DocumentActionTarget?,
        onNavigate: (Screen) -> Unit,
        snackBarDelegate: SnackbarDelegate,
        showBottomSheetActionButtons: Boolean,
        autoScrollToPageWithValidationError: Boolean,
        isOpenInWebEnabled: MutableState<Boolean>,
        isSaveEnabled: Boolean,
    ) {
        // The focusRequester is attached before focusable so the wrapper itself can take focus
        // when the back handler asks for it.
        ScreenWrapper(
            modifier = modifier
                .focusRequester(focusRequester)
                .focusable(),
            title = title,
            titleTestTag = "domainItemScreenTitle_$titleTestTag",
            actions = {
                TopBarActions(
                    viewModel,
                    isCreate,
                    domainItemUiState,
                    showAttributesEditorView,
                    selectedDisplayGroupItem,
                    scope,
                    showSignatureDialog,
                    displayItem,
                    onUiEvent,
                    onAttachEvent,
                    onAttachQuickActionClicked,
                    attachmentsSheetState
                )
            },
            showTitle = showAttributesEditorView.not(),
            onClose = onBack,
            backHandler = remember(raiseEvent) {
                {
                    // Because of remember(raiseEvent), this lambda is rebuilt only when raiseEvent
                    // changes, so it keeps the focusRequester it captured at that time. Focus
                    // moves back to the wrapper before the editor view is hidden.
                    focusRequester.requestFocus()
                    raiseEvent(DomainItemEvents.OnShowAttributesEditorViewEvent(false))
                }
            },
        ) {
            // Content for the main view
            ScreenContent(
                viewModel,
                scope,
                onAttachEvent,
                onAttachQuickActionClicked,
                attachmentsSheetState,
                raiseEvent,
                onFieldValueChanged,
                onUiEvent,
                snackbarState,
                pagerState,
                actions,
                onNavigateForResult,
                attributesUiState,
                domainItemUiState,
                header,
                showAttachmentsSheet,
                attachmentTarget,
                onBack,
                showSignatureDialog,
                displayItem,
                onNavigate,
                snackBarDelegate,
                showAttributesEditorView,
                showBottomSheetActionButtons,
                autoScrollToPageWithValidationError,
                selectedDisplayGroupItem,
                isOpenInWebEnabled,
                focusRequester,
                isSaveEnabled,
                isCreate
            )
        }
    }

    /**
     * Reports the chosen group to the screen state, moves the pager to it, and closes both the
     * bottom sheet and the group selection sheet.
     */
    private fun onDisplayGroupSelected(
        scope: CoroutineScope,
        onRaiseEvent: (DomainItemEvents) -> Unit,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
        updateDisplayGroupSheet: (Boolean) -> Unit,
        selectedGroup: DisplayGroupsDisplayItem,
    ) {
        scope.launch(Dispatchers.IO) {
            onRaiseEvent(DomainItemEvents.CloseBottomSheet)
        }
        onRaiseEvent(DomainItemEvents.OnDisplayGroupSelectedEvent(selectedGroup))
        // Move the pager to the chosen display group and close the selection sheet
        scope.launch {
            // Pager pages follow the order of displayGroups, so picking the third group scrolls to
            // page 2. The selection sheet is closed only after the scroll finishes, because
            // scrollToPage suspends until then.
            pagerState.scrollToPage(attributesUiState.displayGroups.indexOf(selectedGroup))
            updateDisplayGroupSheet(false)
        }
    }

    /**
     * Ignores the passed string and only writes a log line when create is clicked from the
     * hierarchy sheet.
     */
    private val onHierarchyCreateClicked: (String) -> Unit = { _ ->
        info("Track Analytics: Create button clicked from ShowHierarchyBottomSheet on DomainItemScreen")
    }

    /**
     * Shared closing step for the attachment sheets; it returns at once and does its work in a
     * coroutine on the given scope.
     */
    private fun dismissSheet(
        scope: CoroutineScope,
        sheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit,
    ) {
        scope.launch {
            // hide suspends until the sheet has finished hiding, so CloseBottomSheet reaches the
            // state only once the sheet is off screen.
            sheetState.hide()
            raiseEvent(DomainItemEvents.CloseBottomSheet)
        }
    }

    /**
     * Used by the rename sheet: sends the new name for the attachment held in the sheet state,
     * then closes the sheet.
     */
    private fun onRenameAttachment(
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        state: DomainItemSheetContent.RenameAttachment,
        scope: CoroutineScope,
        sheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit,
        newName: String,
    ) {
        // The attachment event is wrapped in a value-change event for the sheet's column, so the
        // rename goes through the same editor path as other field edits.
        onFieldValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                state.columnName,
                TypeViewAttachmentsUIEvent.UpdateNameEvent(state.displayItem, newName)
            )
        )
        // Runs after the value event has been sent, so the edit is handed off before the sheet
        // starts to hide.
        dismissSheet(scope, sheetState, raiseEvent)
    }

    /**
     * Used by the description sheet: sends the new description for the attachment held in the
     * sheet state, then closes the sheet the same way as a rename.
     */
    private fun onChangeAttachmentDescription(
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        state: DomainItemSheetContent.ChangeDescriptionAttachment,
        scope: CoroutineScope,
        sheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit,
        newDescription: String,
    ) {
        // Unlike a rename, no column name from the sheet state goes with this event; only the
        // display item and the new text identify the change.
        onFieldValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                "",
                TypeViewAttachmentsUIEvent.UpdateDescriptionEvent(state.displayItem, newDescription)
            )
        )
        dismissSheet(scope, sheetState, raiseEvent)
    }
}
