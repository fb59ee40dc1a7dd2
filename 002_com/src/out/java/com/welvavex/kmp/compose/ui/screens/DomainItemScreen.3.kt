package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.focusable
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

@OptIn(ExperimentalMaterial3Api::class)
class DomainItemScreen() {
    companion object {
        const val title = "Domain Item"
    }

    // Sets up the screen's remembered state and effects, then lays out the
    // screen wrapper with its top bar actions and the domain item pages.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        isSaveEnabled: Boolean = false,
        isCreate: Boolean = false,
        domainItemUiState: DomainItemUiState? = null,
        attributesUiState: AttributesUiState,
        showAttributesEditorView: Boolean = false,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem? = null,
        autoScrollToPageWithValidationError: Boolean = false,
        viewModel: DomainItemViewModel,
        raiseEvent: ((DomainItemEvents) -> Unit)? = { },
        onFieldValueChanged: ((AttributeEditorUiEvent.ValueChangedEvent) -> Unit)? = {},
        onUiEvent: ((AttributeEditorUiEvent) -> Unit)? = {},
        onBack: (() -> Unit)? = {},
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        showBottomSheetActionButtons: Boolean = true,
        showAttachmentsSheet: Boolean = false,
        attachmentTarget: DocumentActionTarget? = DocumentActionTarget.ActivityFieldDocument(),
        onAttachEvent: (DocumentActionTarget, Boolean) -> Unit
    ) {
        // All three are null when domainItemUiState is null.
        val snackbarState = domainItemUiState?.snackbarState
        val header = domainItemUiState?.detailsHeader
        val actions = domainItemUiState?.actions

        val snackBarDelegate = LocalSnackbarProvider.current

        val focusRequester = remember { FocusRequester() }

        // A null displayGroupList yields zero pages. The lambda is re-read by the pager, so the
        // count follows list changes.
        val pagerState = rememberPagerState(pageCount = {
            attributesUiState.displayGroupList?.count() ?: 0
        })

        // Shadows the companion constant title. In the editor view it is the selected group's
        // title, plus its count when showItemCount is true, e.g. title "Photos" with itemsCount 3
        // gives "Photos (3)".
        val title = when {
            showAttributesEditorView -> {
                if (selectedDisplayGroupItem?.showItemCount == true) {
                    "${selectedDisplayGroupItem.title} (${selectedDisplayGroupItem.itemsCount})"
                } else {
                    "${selectedDisplayGroupItem?.title}"
                }
            }
            else -> attributesUiState.title
        }

        // Shared by TopBarActions and DomainItemContent, so either can open or close the signature
        // dialog.
        val showSignatureDialog = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()

        // Starts as true until the feature flag flow emits. Content receives it as a lambda so it
        // reads the latest value.
        val isOpenInWebEnabled = remember { mutableStateOf(true) }
        // Keyed on Unit, so collection starts once when Content enters composition and is not
        // restarted if viewModel changes. It is cancelled when Content leaves composition.
        LaunchedEffect(Unit) {
            viewModel.featureFlagsViewModel.isOpenInWebEnabled.collect {
                isOpenInWebEnabled.value = it
            }
        }

        // One sheet state is shared by the top bar and the content so both drive the same
        // attachments sheet. It opens straight to fully expanded.
        val attachmentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // Plain local, not remembered state. DomainItemContent sets it through
        // bottomSheetSelectedDisplayGroupItem and the top bar lambda reads it. It resets to null
        // on each recomposition of Content, and assigning it does not itself trigger
        // recomposition.
        var displayItem: DisplayGroupsDisplayItem? = null

        // focusRequester comes before focusable so the requester attaches to this focus target.
        // onCancel's requestFocus moves focus onto the wrapper before leaving the editor view.
        ScreenWrapper(
            modifier = modifier.focusRequester(focusRequester).focusable(),
            title = title,
            isTopBarRequired = !showAttributesEditorView,
            topAppBarActions = { _ ->
                TopBarActions(
                    viewModel = viewModel,
                    isCreate = isCreate,
                    domainItemUiState = domainItemUiState,
                    showAttributesEditorView = showAttributesEditorView,
                    scope = scope,
                    showSignatureDialog = showSignatureDialog,
                    selectedDisplayGroupItem = displayItem,
                    onUiEvent = onUiEvent,
                    onAttachEvent = onAttachEvent,
                    imageAttachSheetsState = attachmentsSheetState
                )
            },
            onBack = onBack,
            onCancel = {
                focusRequester.requestFocus()
                raiseEvent?.invoke(
                    DomainItemEvents.OnShowAttributesEditorViewEvent(value = false))
            },
            content = {
                DomainItemContent(
                    viewModel = viewModel,
                    scope = scope,
                    onAttachEvent = onAttachEvent,
                    imageAttachSheetsState = attachmentsSheetState,
                    raiseEvent = raiseEvent,
                    onFieldValueChanged = onFieldValueChanged,
                    onUiEvent = onUiEvent,
                    snackbarState = snackbarState,
                    snackBarDelegate = snackBarDelegate,
                    pagerState = pagerState,
                    actions = actions,
                    attributesUiState = attributesUiState,
                    domainItemUiState = domainItemUiState,
                    header = header,
                    showAttachmentsSheet = showAttachmentsSheet,
                    attachmentTarget = attachmentTarget,
                    onBack = onBack,
                    showSignatureDialog = showSignatureDialog,
                    selectedDisplayGroupItem = selectedDisplayGroupItem,
                    onNavigate = onNavigate,
                    showAttributesEditorView = showAttributesEditorView,
                    showBottomSheetActionButtons = showBottomSheetActionButtons,
                    onNavigateForResult = onNavigateForResult,
                    autoScrollToPageWithValidationError = autoScrollToPageWithValidationError,
                    bottomSheetSelectedDisplayGroupItem = { displayItem = it },
                    isOpenInWebEnabled = { isOpenInWebEnabled.value },
                    focusRequester = focusRequester,
                    isSaveEnabled = isSaveEnabled,
                    isCreate = isCreate
                )
            }
        )
    }

}
