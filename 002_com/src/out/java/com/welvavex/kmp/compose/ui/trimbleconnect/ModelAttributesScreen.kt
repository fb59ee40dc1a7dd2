/*
 * Composable entry points for the model attributes screen: Content turns a
 * ModelAttributesViewModel's state flows into Compose state and shows ModelAttributesContent
 * inside a ScreenWrapper, and ActivityTemplateDialog shows ModelAttributesDialogContent in a
 * dismissible Dialog. Content starts effects that react to navigation targets and UI events and
 * that show snackbar messages. It sends screen events back through the view model together with
 * the caller's navigation callbacks. Dismissing the dialog clears the view model's dialog state.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.focusable
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.localSnackbarProvider
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogState

/**
 * Renders the Model Attributes screen.
 */
object ModelAttributesScreen {
    /** Route identifier for navigation to the Model Object Details screen. */
    const val ROUTE_MODEL_OBJECT_DETAILS = "modelObjectDetails"
    /** Navigation parameter key for showing the create button. */
    const val ROUTE_MODEL_OBJECT_DETAILS_SHOW_CREATE_BUTTON = "shouldShowCreateButton"
    /** Navigation parameter key for showing the 3D model button. */
    const val ROUTE_MODEL_OBJECT_DETAILS_SHOW_3D_MODEL_BUTTON = "shouldShow3DModelButton"

    const val route = "/3d-model-attributes-screen"
    const val screenTitle = "Model Attributes"

    @Composable
    fun Content(
        onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = {},
        onBack: () -> Unit = {},
        onBackWithResult: (Any?) -> Unit = {},
        viewModel: ModelAttributesViewModel,
        title: String = screenTitle,
        onNavigate: (String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any?,
        showShowCreateButton: Boolean,
        show3DModelButton: Boolean
    ) {
        // Remembered with the view model and both navigation callbacks as keys, so the lambda is
        // rebuilt only when one of them changes; each event goes to viewModel.raiseEvent along
        // with the current callbacks.
        val raiseEvent = remember(viewModel, onNavigate, onNavigateForResult) {
            { event: ModelAttributesScreenEvents ->
                viewModel.raiseEvent(event, onNavigate, onNavigateForResult)
            }
        }
        val snackBarDelegate = localSnackbarProvider.current
        val attachmentsUiState by viewModel.attachmentsUIState.collectAsState()
        val selectedDisplayGroupItem by viewModel.selectedDisplayGroupItem.collectAsState()
        // The page count is the number of display groups in the attachments state; while that
        // state or its list is null, the pager has zero pages.
        val pagerState = rememberPagerState(pageCount = { attachmentsUiState?.displayGroupList?.size ?: 0 })
        val productName = viewModel.productName

        val readOnlyUIState by viewModel.readOnlyUIState.collectAsState()
        val readOnlyView by viewModel.readonlyView.collectAsState()

        // Attached to the wrapper's modifier below; the close action requests focus on the wrapper
        // before it raises the close event.
        val focusRequester = remember { FocusRequester() }

        val uiEvents by viewModel.uiEvents.collectAsState()
        val scope = rememberCoroutineScope()
        // Holds a height that starts at 350.dp and is set back to 350.dp whenever the standard
        // sheet moves to partially expanded.
        val sheetState = remember { mutableStateOf(350.dp) }
        val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // Navigation
        val navigationTarget by viewModel.navigationTarget.collectAsState()
        // Restarts whenever navigationTarget changes, and Compose cancels the previous run first.
        LaunchedEffect(navigationTarget) {
            navigateToTarget(onNavigate, viewModel, navigationTarget)
        }

        // Re-runs for each new uiEvents value; the modal "more actions" sheet state is passed in,
        // and because it skips the partially expanded state, that sheet is either fully open or
        // hidden.
        LaunchedEffect(uiEvents) {
            handleUiEvents(scope, uiEvents, moreActionsSheetState)
        }

        // Keyed on Unit, so it starts once when Content enters composition and is not restarted by
        // recomposition.
        LaunchedEffect(Unit) {
            showSnackbarMessages(viewModel, snackBarDelegate)
        }

        // confirmValueChange logs the target value and always returns true, so no sheet transition
        // is refused; it only adds side effects for the partially expanded and expanded states.
        val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = rememberStandardBottomSheetState(
                initialValue = SheetValue.PartiallyExpanded,
                confirmValueChange = { sheetValue ->
                    info("confirmValueChange - sheetValue = $sheetValue")
                    when (sheetValue) {
                        SheetValue.Hidden -> {
                            // Do nothing
                        }

                        SheetValue.PartiallyExpanded -> {
                            sheetState.value = 350.dp
                        }

                        SheetValue.Expanded -> {
                            // Moving to fully expanded clears the view model's halfExpand flag.
                            viewModel.halfExpand.value = false
                        }
                    }
                    true
                },
                skipHiddenState = false
            )
        )

        // Handle quick actions
        var onQuickActionItemsClicked = remember {
            // Of the quick actions, only MODEL_3D is handled, and it calls onBack; every other
            // item is ignored.
            mutableStateOf { item: QuickActionItems ->
                when (item) {
                    QuickActionItems.MODEL_3D -> {
                        onBack()
                    }

                    else -> {}
                }
            }
        }

        // The back button is shown only while no display group item is selected.
        ScreenWrapper(
            modifier = Modifier.focusRequester(focusRequester).focusable(),
            title = productName,
            onBackClicked = { onBack() },
            onCloseClicked = {
                focusRequester.requestFocus()
                raiseEvent(ModelAttributesScreenEvents.OnCloseDisplayGroupEvent)
            },
            isBackButtonVisible = selectedDisplayGroupItem == null
        ) {
            ModelAttributesContent(
                viewModel = viewModel,
                showShowCreateButton = showShowCreateButton,
                readOnlyView = readOnlyView,
                readOnlyUIState = readOnlyUIState,
                show3DModelButton = show3DModelButton,
                onQuickActionItemsClicked = onQuickActionItemsClicked,
                scope = scope,
                pagerState = pagerState,
                attachmentsUiState = attachmentsUiState,
                onUiEvent = onUiEvent,
                onNavigateForResult = onNavigateForResult
            )
        }
    }

    @Composable
    fun ActivityTemplateDialog(
        viewModel: ModelAttributesViewModel,
        dialogState: DialogState,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // The dialog can be dismissed with the back button or by tapping outside it, and both call
        // dismissRequest.
        val properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )

        // Dismissal sets the dialog delegate's state to null; the lambda is kept across
        // recompositions and rebuilt only if the view model changes.
        val dismissRequest = remember (viewModel) {
            {
                viewModel.dialogDelegate.updateDialogState(null)
            }
        }

        Dialog(
            onDismissRequest = dismissRequest,
            properties = properties
        ) {
            ModelAttributesDialogContent(
                dialogState = dialogState,
                viewModel = viewModel,
                onNavigateForResult = onNavigateForResult
            )
        }
    }
}
