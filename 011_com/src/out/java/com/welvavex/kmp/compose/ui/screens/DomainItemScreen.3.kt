/*
 * Builds the Compose content for the domain item screen. Content takes the passed UI state and the
 * view model and works out the title, the pager state and an "open in web" flag from them. It then
 * passes everything to contentBody inside a CompositionLocalProvider that exposes the item's type
 * id. State that must survive recomposition is remembered here and passed down, so contentBody can
 * read and change it while Content owns it. This includes the focus requester, the
 * signature-dialog flag, the open-in-web flag, the coroutine scope and the sheet state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import kotlin.jvm.internal.Ref

class DomainItemScreen {
    companion object {
        /**
         * Fixed screen label. Inside Content, the local title from the destructuring declaration
         * shadows it.
         */
        const val title = "Domain Item"
    }

    @Composable
    fun Content(
        modifier: Modifier? = Modifier,
        isSaveEnabled: Boolean = false,
        isCreate: Boolean = false,
        domainItemUiState: DomainItemUiState? = null,
        attributesUiState: AttributesUiState,
        showAttributesEditorView: Boolean = false,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem? = null,
        autoScrollToPageWithValidationError: Boolean = false,
        viewModel: DomainItemViewModel,
        raiseEvent: ((DomainItemEvents) -> Unit)? = {},
        onFieldValueChanged: ((AttributeEditorUiEvent.ValueChangedEvent) -> Unit)? = {},
        onUiEvent: ((AttributeEditorUiEvent) -> Unit)? = {},
        onBack: (() -> Unit)? = {},
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        showBottomSheetActionButtons: Boolean = true,
        showAttachmentsSheet: Boolean = false,
        attachmentTarget: DocumentActionTarget? = DocumentActionTarget.ActivityFieldDocument(),
        onAttachEvent: (fieldId: DocumentActionTarget, isDeletable: Boolean) -> Unit,
        onAttachQuickActionClicked: ((isDeletable: Boolean) -> Unit)? = {}
    ) {
        val snackbarState = domainItemUiState?.snackbarState
        val header = domainItemUiState?.detailsHeader
        val actions = domainItemUiState?.actions
        val snackBarDelegate = LocalSnackbarProvider.current
        val focusRequester = remember { FocusRequester() }
        // A page-count lambda, remembered per attributesUiState, which the pager calls lazily. A
        // null displayGroupList gives 0 pages.
        val pageCount = remember(attributesUiState) { { attributesUiState.displayGroupList?.size ?: 0 } }
        val pagerState = rememberPagerState(pageCount = pageCount)
        // The pair is (test tag, displayed title). In editor view the tag is the raw group title,
        // and the displayed title adds the count when showItemCount is true. For example, title
        // "Parts" with itemsCount 3 shows "Parts (3)". A null selected item gives null for both.
        val (titleTestTag, title) = when {
            showAttributesEditorView -> {
                selectedDisplayGroupItem?.title to
                        if (selectedDisplayGroupItem?.showItemCount == true)
                            "${selectedDisplayGroupItem.title} (${selectedDisplayGroupItem.itemsCount})"
                        else
                            selectedDisplayGroupItem?.title
            }

            else -> {
                // Outside editor view, the tag and the displayed title are the same attributes
                // title.
                attributesUiState.title to attributesUiState.title
            }
        }

        val showSignatureDialog = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        val isOpenInWebEnabled = remember { mutableStateOf(true) }

        // This reruns whenever attributesUiState changes. If attributes or display groups aren't
        // loaded yet, "open in web" stays enabled.
        LaunchedEffect(attributesUiState) {
            // All three must hold: the attributes view model exists, its attributes list is
            // non-null, and its display group list is non-empty.
            val isAttributesCollectionNotNull =
                viewModel.attributesViewModel != null &&
                        viewModel.attributesViewModel?.attributesUiState?.attributes != null &&
                        viewModel.attributesViewModel?.displayGroupList?.isNotEmpty() == true
            if (isAttributesCollectionNotNull)
                // Set to false when any attribute has the table column type, and true otherwise.
                // When the condition above fails, the flag keeps whatever value it already had.
                isOpenInWebEnabled.value =
                    viewModel.attributesViewModel?.attributesUiState?.attributes?.any { it.type == ActivityData.TABLE_COLUMN_TYPE } == false
        }
        // skipPartiallyExpanded = true makes the attachments sheet open straight to full height,
        // with no half-open state.
        val attachmentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // A holder whose element starts as null and is handed to contentBody. It is not
        // remembered, so every recomposition creates a new one.
        val displayItem = Ref.ObjectRef<DisplayGroupsDisplayItem>()

        // Read from the view model's current domainItemUiState state value, not from the
        // domainItemUiState parameter.
        val domainTypeId =
            viewModel.domainItemUiState.value
                .domainItemTypeId

        // Makes the type id available to every composable under contentBody through the
        // DomainItemTypeId local.
        CompositionLocalProvider(DomainItemTypeId.provides(domainTypeId)
        ) {
            // The arguments are positional, so their order must match contentBody's parameter list
            // exactly.
            contentBody(
                modifier,
                focusRequester,
                titleTestTag,
                showAttributesEditorView,
                title,
                onBack,
                raiseEvent,
                viewModel,
                isCreate,
                domainItemUiState,
                selectedDisplayGroupItem,
                scope,
                showSignatureDialog,
                displayItem,
                onUiEvent,
                onAttachEvent,
                onAttachQuickActionClicked,
                attachmentsSheetState,
                onFieldValueChanged,
                snackbarState,
                pagerState,
                actions,
                onNavigateForResult,
                attributesUiState,
                header,
                showAttachmentsSheet,
                attachmentTarget,
                onNavigate,
                snackBarDelegate,
                showBottomSheetActionButtons,
                autoScrollToPageWithValidationError,
                isOpenInWebEnabled,
                isSaveEnabled
            )
        }
    }

}
