/*
 * Builds the domain item screen by turning the given UI state and view model into remembered
 * Compose state and handing it all to ContentLayout. It pulls the snackbar state, header and
 * actions from the optional DomainItemUiState. It remembers a focus requester, a pager, an
 * attachments sheet state and dialog flags. It mirrors the view model's open-in-web flow into
 * local state and picks the toolbar title. The layout call runs inside a CompositionLocalProvider,
 * so the domain item type id is available to everything ContentLayout composes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import kotlinx.coroutines.CoroutineScope

object DomainItemScreen {

    const val title = "Domain Item"

    /**
     * Most parameters pass to ContentLayout unchanged. The values created here are remembered, so
     * they keep their state across recompositions while the screen stays in composition.
     */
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
        raiseEvent: (DomainItemEvents) -> Unit = { detailsUiEvent -> },
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = { _ -> },
        onUiEvent: (AttributeEditorUiEvent) -> Unit = { event -> },
        onBack: () -> Unit = {},
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        showBottomSheetActionButtons: Boolean = true,
        showAttachmentsSheet: Boolean = false,
        attachmentTarget: DocumentActionTarget = DocumentActionTarget.ActivityFieldDocument(),
        onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
        onAttachQuickActionClicked: (Boolean) -> Unit = { _ -> },
    ) {

        // A null domainItemUiState makes the snackbar state, header and actions all null, and they
        // are passed on as null.
        val snackbarState = domainItemUiState?.snackbarState
        val detailsHeader = domainItemUiState?.detailsHeader
        val actions = domainItemUiState?.actions
        val snackBarDelegate = LocalSnackbarProvider.current

        val focusRequester = remember { FocusRequester() }

        // The page count is a lambda, so the pager reads the current list size whenever it needs
        // the count. For example, three display groups give three pages, and a null list gives
        // zero pages.
        val pagerState: PagerState = rememberPagerState(pageCount = {
            attributesUiState.displayGroupList?.size ?: 0
        })

        // The value is false until the view model's flow emits.
        val showAssetDeleteConfirmationDialog = viewModel.showAssetDeleteConfirmationDialog.collectAsState(false)

        // Passed as a MutableState rather than a Boolean, so this call and the layout share one
        // holder that starts false.
        val showSignatureDialog = remember { mutableStateOf(false) }

        val scope: CoroutineScope = rememberCoroutineScope()

        // The value defaults to true until the flow in the effect below emits.
        val isOpenInWebEnabledDelegate = remember { mutableStateOf(true) }


        // Keying on Unit starts the collection once per entry into composition. The collection
        // runs until the composable leaves and copies each emitted value into the remembered
        // holder.
        LaunchedEffect(Unit) {
            viewModel.isOpenInWebEnabled.collect { isOpenInWebEnabled ->
                isOpenInWebEnabledDelegate.value = isOpenInWebEnabled
            }
        }

        // With skipPartiallyExpanded set, the sheet moves only between hidden and fully expanded.
        val attachmentsSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // A new mutable box whose element starts null is created each time Content runs and is
        // handed to ContentLayout.
        val displayItem = Ref.ObjectRef<Any?>()
        val selectedAttribute = attributesUiState.getSelectedAttributeForDisplayGroup(
            selectedDisplayGroupItem
        )
        // The test tag keeps the plain group title; the shown title may append the item count.
        val (titleTestTag, title) = if (showAttributesEditorView) {
            val baseTitle = selectedDisplayGroupItem?.title
            // For example, a group titled "Parts" with showItemCount true and itemsCount 4 gives
            // the title "Parts (4)" and the tag "Parts". With no selected group, both values are
            // null.
            val titleText = if (selectedDisplayGroupItem?.showItemCount == true) {
                "$baseTitle (${selectedDisplayGroupItem.itemsCount})"
            } else {
                baseTitle
            }
            baseTitle to titleText
        } else {
            // Outside the editor view, the tag and the shown title are the same text.
            attributesUiState.title to attributesUiState.title
        }

        // The provided type id comes from the view model's current domainItemUiState value, not
        // from the domainItemUiState parameter. It is read on each composition of Content.
        CompositionLocalProvider(
            value = DomainItemTypeId provides viewModel.domainItemUiState.value.domainItemTypeId
        ) {

            ContentLayout(
                modifier = modifier,
                isSaveEnabled = isSaveEnabled,
                title = title,
                titleTestTag = titleTestTag,
                showAttributesEditorView = showAttributesEditorView,
                onBack = onBack,
                isCreate = isCreate,
                domainItemUiState = domainItemUiState,
                attributesUiState = attributesUiState,
                snackbarState = snackbarState,
                snackBarDelegate = snackBarDelegate,
                header = detailsHeader,
                actions = actions,
                showBottomSheetActionButtons = showBottomSheetActionButtons,
                focusRequester = focusRequester,
                selectedAttribute = selectedAttribute,
                selectedDisplayGroupItem = selectedDisplayGroupItem,
                onUiEvent = onUiEvent,
                pagerState = pagerState,
                scope = scope,
                isOpenInWebEnabledDelegate = isOpenInWebEnabledDelegate,
                showSignatureDialog = showSignatureDialog,
                displayItem = displayItem,
                showAttachmentsSheet = showAttachmentsSheet,
                onAttachQuickActionClicked = onAttachQuickActionClicked,
                attachmentsSheetState = attachmentsSheetState,
                onAttachEvent = onAttachEvent,
                attachmentTarget = attachmentTarget,
                autoScrollToPageWithValidationError = autoScrollToPageWithValidationError,
                viewModel = viewModel,
                showAssetDeleteConfirmationDialog = showAssetDeleteConfirmationDialog,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                raiseEvent = raiseEvent,
                onFieldValueChanged = onFieldValueChanged
            )
        }
    }
}
