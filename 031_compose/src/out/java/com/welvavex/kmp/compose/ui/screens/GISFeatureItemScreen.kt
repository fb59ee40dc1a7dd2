/*
 * Shows one GIS feature on a screen driven by GISFeatureItemViewModel, and defines the route name
 * and argument keys that lead to it. Content collects many view-model flows as Compose state and
 * derives the title from the selected display group. User actions go back to the view model
 * through raiseEvent, which passes the navigation callbacks along with each event. LaunchedEffect
 * blocks forward navigation targets, quick-action clicks, snackbar messages and pending
 * feature-item add requests. Everything is drawn inside a ScreenWrapper that holds a
 * BottomSheetScaffold; its sheet starts hidden, and the view model approves every change to it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.focusable
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.viewmodel.viewModelScope

object GISFeatureItemScreen {
    const val route = "/gis-feature-screen"

    /**
     * Argument names for routes to this screen; whoever builds a route here must use these exact
     * strings.
     */
    const val ROUTE_PARENT_DOMAIN_ITEM_ID = "parentDomainItemId"
    const val ROUTE_GIS_FEATURE_MODE = "gisFeatureMode"
    const val ROUTE_QUERY_ENTITY_NAME = "entityName"
    const val ROUTE_QUERY_FEATURE_GEOMETRY = "featureGeometry"
    const val ROUTE_QUERY_DESCRIPTION_NAME = "description"
    const val ROUTE_QUERY_DISPLAY_VALUE = "displayValue"
    const val ROUTE_QUERY_FEATURE_ID = "featureId"
    const val screenTitle = "Feature Screen"

    /**
     * The opt-in is required because the bottom-sheet scaffold, SheetValue and the sheet-state
     * builders used below are experimental Material3 APIs.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(
        onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = {},
        onBack: () -> Unit = {},
        onBackWithResult: (Any) -> Unit = {},
        viewModel: GISFeatureItemViewModel,
        title: String = screenTitle,
        onNavigate: (String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any
    ) {
        val coroutineScope = rememberCoroutineScope()
        // Starts as DomainItemSheetContent.None, so the first composition has a value before the
        // helper's flow emits anything.
        val domainItemSheetContent by viewModel.gisFeatureHelper.domainItemSheetContent.collectAsState(
            DomainItemSheetContent.None
        )
        // Each event carries onNavigate and onNavigateForResult, so the view model gets the
        // callbacks at the moment it handles the event.
        val raiseEvent: (GISFeatureItemScreenEvents) -> Unit = { event ->
            viewModel.onScreenEvent(event, onNavigate, onNavigateForResult)
        }
        val snackBarHost = LocalSnackbarProvider.current
        val bottomPaddingForSingleActionButton = 93.dp
        var bottomPaddingForDoubleActionButton = 150.dp
        var showHierarchyButtonBottomPadding = bottomPaddingForSingleActionButton
        val documentsUiState by viewModel.documentsUiState.collectAsState()
        val attachmentsUiState by viewModel.attachmentsUIState.collectAsState()
        val attributesUiState by viewModel.featureEditAttributesUIState.collectAsState()
        var showAttachmentsSheet by rememberSaveable { mutableStateOf(false) }
        val attachmentsSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        var attachmentActionDocumentTarget by remember { mutableStateOf<DocumentActionTarget>(DocumentActionTarget.ActivityAttachmentDocument) }
        // Sets the target and the visibility together, so the attachments sheet never opens with
        // an old target.
        val onAttachEvent: (DocumentActionTarget, Boolean) -> Unit = { target, show ->
            attachmentActionDocumentTarget = target
            showAttachmentsSheet = show
        }
        val showProgress by viewModel.showProgressView.collectAsState()
        val readOnlyView by viewModel.readonlyView.collectAsState()
        val selectedDisplayGroupItem by viewModel.selectedDisplayGroupItem.collectAsState()
        val selectedDisplayGroupItemInEditMode by viewModel.selectedDisplayGroupItemInEditMode.collectAsState()
        // Read-only mode and edit mode each track their own selected display group.
        val readOnlySelectedGroup =
            if (readOnlyView) selectedDisplayGroupItem else selectedDisplayGroupItemInEditMode
        // The page count is a lambda that is read again whenever it is needed; a null UI state or
        // a null group list gives zero pages.
        val pagerState =
            rememberPagerState(pageCount = { attachmentsUiState?.displayGroupList?.size ?: 0 })
        // A group titled "Photos" with showItemCount true and itemsCount 3 gives "Photos (3)".
        // With showItemCount false it gives "Photos". With no group selected, the title parameter
        // is used, which defaults to "Feature Screen".
        val selectedTitle = if (selectedDisplayGroupItem != null) {
            if (selectedDisplayGroupItem?.showItemCount == true) {
                "${selectedDisplayGroupItem?.title} (${selectedDisplayGroupItem?.itemsCount})"
            } else {
                "${selectedDisplayGroupItem?.title}"
            }
        } else {
            title
        }
        val readOnlyUIState by viewModel.readOnlyUIState.collectAsState()
        val focusRequester = remember { FocusRequester() }
        val showAttributesEditorView by viewModel.showAttributesEditorView.collectAsState()
        val uiEvents by viewModel.uiEvents.collectAsState()
        val scope = rememberCoroutineScope()
        val creatableClassificationSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        var showCreatableClassificationsSheet by rememberSaveable { mutableStateOf(false) }
        var showCreateRelatedActivityClassificationsSheet by rememberSaveable {
            mutableStateOf(
                false
            )
        }
        // Remembered as a MutableState starting at 350.dp. The same object reaches the view model
        // in confirmValueChange and feeds sheetPeekHeight, so any value written to it there
        // changes the peek height.
        val peekHeight = remember { mutableStateOf(350.dp) }
        val navigator: Navigator = rememberNavigator("featureDetailBottomsheetNavigator")
        val moreActionsSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val uriHandler = LocalUriHandler.current

        // Permission prompts read the documents UI state, and every state change they report goes
        // back to the view model.
        PermissionsPrompts(
            documentsUiState,
            viewModel.documentsFileDelegate,
            viewModel.viewModelScope
        ) { state ->
            viewModel.onDocumentsStateChanged(state)
        }
        // The captured result is handled in a coroutine of the composition's scope, because
        // handling takes the suspending onNavigateForResult; the work is cancelled if the screen
        // leaves composition.
        viewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete { result ->
            scope.launch { viewModel.onMediaCaptured(result, onNavigateForResult) }
        }
        viewModel.documentsFileDelegate.filePicker.handleOnFileSelected { result ->
            viewModel.onFileSelected(result)
        }
        // The lambda is built once, so it keeps the coroutineScope, onNavigate and
        // onNavigateForResult from the first composition.
        val onUiEventState by remember {
            mutableStateOf<(AttributeEditorUiEvent) -> Unit>({ event ->
                coroutineScope.launch {
                    viewModel.onAttributeEditorUiEvent(event, onNavigate, onNavigateForResult)
                }
            })
        }
        val navigationTarget by viewModel.navigationTarget.collectAsState()
        // Keyed on the target, so the effect runs again only when it changes; null does nothing.
        // Navigation happens first, then the view model is told it was handled.
        LaunchedEffect(navigationTarget) {
            navigationTarget?.let { target ->
                onNavigate(target)
                viewModel.onNavigationHandled()
            }
        }
        var quickActionItemsClicked by remember { mutableStateOf<QuickActionItems?>(null) }
        // Keyed on Unit, so the collection starts once and lasts as long as this composable is in
        // composition.
        LaunchedEffect(Unit) {
            viewModel.quickActions.collect { quickActionItemsClicked = it }
        }
        // Any change to a non-null uiEvents value opens the more-actions sheet; a change to null
        // leaves the sheet as it is.
        LaunchedEffect(uiEvents) {
            if (uiEvents != null) {
                scope.launch { moreActionsSheetState.show() }
            }
        }
        LaunchedEffect(Unit) {
            viewModel.snackbarMessages.collect { message -> snackBarHost.showSnackbar(message) }
        }

        // While an add request is pending, the effect adds the items first and only then returns
        // the same request to the caller as the back result. A new request value restarts the
        // effect.
        viewModel.featureItemsAddRequest?.let { featureItemsAddRequestValue ->
            LaunchedEffect(featureItemsAddRequestValue) {
                viewModel.addFeatureItems(featureItemsAddRequestValue)
                onBackWithResult(featureItemsAddRequestValue)
            }
        }

        // The sheet starts Hidden, and skipHiddenState false lets it return to Hidden. Every
        // proposed SheetValue goes to onBottomSheetValueChange, whose Boolean result decides
        // whether the change is accepted.
        val scaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = rememberStandardBottomSheetState(
                initialValue = SheetValue.Hidden,
                confirmValueChange = { sheetValue ->
                    viewModel.onBottomSheetValueChange(sheetValue, peekHeight)
                },
                skipHiddenState = false
            )
        )
        val showActionButtons by viewModel.canCreateDomainItemFromGIS.collectAsState()
        // Each quick-action click becomes an OnQuickActionClicked event that carries the
        // composition's current uriHandler.
        val onQuickActionItemsClicked = remember {
            mutableStateOf<(QuickActionItems) -> Unit>({ item ->
                raiseEvent(GISFeatureItemScreenEvents.OnQuickActionClicked(item, uriHandler))
            })
        }
        // The focusRequester plus focusable modifier gives onClose a target to move focus back to.
        // The bottom bar is shown only while no display group is open.
        ScreenWrapper(
            modifier = Modifier
                .focusRequester(focusRequester)
                .focusable(),
            title = selectedTitle,
            showBottomBar = selectedDisplayGroupItem == null,
            actions = {
                if (!readOnlyView && readOnlySelectedGroup != null) {
                    // Shown only in edit mode with a display group selected; it opens the
                    // attachments sheet for activity attachment documents.
                    TextButton(onClick = { onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true) }) {
                        Text("Attach")
                    }
                }
            },
            onBack = {
                if (showAttributesEditorView) {
                    // Back closes the attributes editor first when it is open, and leaves the
                    // screen only when it is not.
                    viewModel.hideAttributesEditorView()
                } else {
                    onBack()
                }
            },
            // Closes the open display group and moves focus back to the screen.
            onClose = run {
                {
                    // Focus is requested on the wrapper before the close event reaches the view
                    // model.
                    focusRequester.requestFocus()
                    raiseEvent(GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent)
                }
            },
            content = {
                showHierarchyButtonBottomPadding = if (showActionButtons) {
                    // 150.dp when the view model allows creating domain items from GIS, 93.dp
                    // otherwise.
                    bottomPaddingForDoubleActionButton
                } else {
                    bottomPaddingForSingleActionButton
                }
                BottomSheetScaffold(
                    sheetContent = {},
                    scaffoldState = scaffoldState,
                    sheetPeekHeight = peekHeight.value
                ) {
                    // The spinner is drawn in the scaffold body while the view model reports
                    // progress.
                    if (showProgress) {
                        CircularProgressIndicator()
                    }
                }
            }
        )
    }
}
