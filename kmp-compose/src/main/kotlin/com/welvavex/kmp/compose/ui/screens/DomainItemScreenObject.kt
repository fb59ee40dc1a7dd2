/*
 * Shows one record (domain item) for viewing, creating or editing, and carries its result back to
 * the caller. The public DomainItemContent gets a DomainItemViewModel from Koin with the route's
 * values, pauses auto sync while the screen is shown, and builds the back action that restarts it
 * and returns the saved record's id. The private DomainItemContent collects the view model's state
 * flows, turns UI callbacks into view-model calls (raiseEvent, onFieldValueChanged, onUiEvent),
 * and draws Content with the dialogs, permission prompts and sheets over it. Content and the inner
 * DomainItemContent lay out the form, the paged group editor and its sheets; state flows down from
 * the view model and every user action goes back to it as an event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheet
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.data.repository.util.SnackbarState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.warningBadgeBackground
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.documents.ConstructDocumentTreeBottomSheet
import com.welvavex.kmp.compose.ui.content.documents.DocumentDescriptionBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentRenameBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeaderView
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.parameter.parametersOf

/**
 * Route and query parameter names of the record screen, plus the composables and helpers that draw
 * it; the object itself holds only constants, and all screen state lives in the view model or in
 * remembered Compose state.
 */
object DomainItemScreen {
    const val route = "/domain-item"
    const val title = "Domain Item"
    /**
     * Query parameter names for [route]; for example
     * route.addQueryParamToRoutePath(ROUTE_QUERY_IS_CREATE, true) gives
     * "/domain-item?isCreate=true", and a second parameter is joined with "&".
     */
    const val ROUTE_QUERY_IS_CREATE = "isCreate"
    const val ROUTE_QUERY_INTERNAL_DOMAIN_ITEM_ID = "internalId"
    const val ROUTE_QUERY_PARENT_DOMAIN_ITEM_ID = "parentDomainItemInternalId"
    const val ROUTE_QUERY_DATA = "navModel"

    /**
     * Creates a function that navigates to the given route and suspends until a result is returned.
     */
    private fun createNavigateForResultFun(navigator: Navigator): suspend (String) -> Any? =
        { routeString -> navigator.navigateForResult(routeString) }

    /**
     * Public entry of the screen. The parametersOf values are positional, so their order
     * (isCreate, internalId, dataString, parentDomainItemId) has to match the order in which the
     * view model's Koin definition reads them; parentDomainItemId comes last there although it is
     * third among this function's parameters.
     */
    @Composable
    fun DomainItemContent(
        modifier: Modifier = Modifier,
        isCreate: Boolean,
        internalId: Long? = null,
        parentDomainItemId: Long? = null,
        dataString: String? = null,
        navigator: Navigator,
    ) {
        // Runs on every recomposition, not once, so this line is logged again each time the screen
        // recomposes.
        info("DomainItemScreen composing isCreate: $isCreate internalId: $internalId parentDomainItemId: $parentDomainItemId")
        // Scope tied to this composition; onBack launches startAutoSync in it.
        val coroutineScope = rememberCoroutineScope()
        val viewModel = koinViewModel(
            DomainItemViewModel::class,
            parameters = { parametersOf(isCreate, internalId, dataString, parentDomainItemId) }
        )

        // Remembered without keys, so the same function object is kept across recompositions and
        // the remember(viewModel, onNavigateForResult, onNavigate) further down keeps its lambda;
        // it holds the navigator of the first composition.
        val onNavigateForResult = remember { createNavigateForResultFun(navigator) }
        // Kept in a remembered state and read through the delegate, so onNavigate is also the same
        // lambda on each recomposition.
        val onNavigate by remember { mutableStateOf({ routeString: String -> navigator.navigate(routeString) }) }

        // Keyed on Unit, so auto sync is paused once when the screen enters composition, not again
        // on recomposition; onBack starts it again.
        LaunchedEffect(Unit) {
            viewModel.cancelAutoSync()
        }

        // Starts an autosync and returns to the previous screen, passing the saved item back if there is one
        val onBack: () -> Unit = {
            info("SYNC: disposing DomainItemScreen -- - starting autosync")
            coroutineScope.launch {
                // Launched and not awaited: the navigation below runs at once, without waiting for
                // auto sync to start.
                viewModel.startAutoSync()
            }
            if (viewModel.domainItemUiState.value.isDomainItemSaved == true
                && !viewModel.domainItemUiState.value.unsavedChanges
            ) {
                // A result goes back only for a record that is saved and has no unsaved changes:
                // its internal id, and whether its related item type contains "Classification"
                // (for example "AssetClassification" gives true, a null type gives null).
                val result = viewModel.domainItemData?.internalid
                val relateditemtype =
                    viewModel.domainItemData?.relateditemtype
                val isClassification = relateditemtype?.contains("Classification")
                navigator.goBackWith(DomainItemResult(result, isClassification))
            } else {
                // Not saved, or saved and then edited: the caller gets a null result.
                navigator.goBackWith(null)
            }
        }
        // System back hands onBack straight to the view model's exit confirmation; unlike the app
        // bar's back passed below, it does not close an open edit or attachments sub screen first.
        BackHandler { viewModel.showExitConfirmationDialog(onBack) }

        // The trailing lambda becomes the app bar's back action of the inner screen.
        DomainItemContent(
            viewModel,
            onNavigate,
            onNavigateForResult,
            modifier,
            isCreate
        ) {
            // Close any open sub screen first, otherwise ask before leaving
            if (viewModel.showFeatureDetailEditScreen.value) {
                viewModel.showOrHideEditScreen(false)
            } else if (viewModel.showStandAloneAttachmentsScreen.value.first == true) {
                // The pair's first value is a nullable Boolean, so only an explicit true counts as
                // an open attachments screen.
                viewModel.hideStandAloneAttachmentsScreen()
            } else {
                viewModel.showExitConfirmationDialog(onBack)
            }
        }
    }

    /**
     * Collects the view model's flows, builds the event callbacks once, and draws Content with the
     * overlays above it, in this drawing order: stand-alone attachments, sync progress, the view
     * model's and the form script's dialogs, permission prompts, the document picker sheet and the
     * record's bottom sheet.
     */
    @Composable
    private fun DomainItemContent(
        viewModel: DomainItemViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        modifier: Modifier,
        isCreate: Boolean = false,
        onBack: () -> Unit
    ) {
        val coroutineScope = rememberCoroutineScope()
        // Each collectAsState recomposes this function when its flow emits; the values are passed
        // down as plain parameters.
        val state by viewModel.domainItemUiState.collectAsState()
        val isSaveEnabled by viewModel.enableSaveButtonState.collectAsState()
        val showAttributesEditorView by viewModel.showAttributesEditorView.collectAsState()
        val selectedDisplayGroupItem by viewModel.selectedDisplayGroupItem.collectAsState()
        val autoScrollToPageWithValidationError by viewModel.autoScrollToPageWithValidationError.collectAsState()
        // Drives the document picker sheet further down.
        val showDPDDocumentPicker by viewModel.showDPDDocumentPicker.collectAsState()
        // Tells ScreenBottomSheet which attachment sheet, if any, to show.
        val domainItemSheetContent by viewModel.domainItemSheetContent.collectAsState()
        val documentsUiState by viewModel.documentsUiState.collectAsState()
        val localUriHandler = LocalUriHandler.current
        // A second composition scope next to coroutineScope: onUiEvent opens URLs in this one and
        // runs map capture and view-model events in the other, and document results are handled
        // here too. Both are cancelled when this composable leaves composition.
        val scope = rememberCoroutineScope()
        val syncProgressViewState by viewModel.syncProgessViewState.collectAsState()

        // Ties the documents delegate's permissions controller to this composition.
        BindEffect(viewModel.documentsFileDelegate.permissionsController)
        // Captured photos and videos, and picked files, become attachments of the record; a single
        // document goes through the document properties screen first. Each result is handled in
        // a coroutine on the composition scope.
        viewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete { result ->
            onDocumentResult(scope, viewModel, onNavigateForResult, result)
        }
        // Registered again on every recomposition, with the same handling as media captures.
        viewModel.documentsFileDelegate.filePicker.handleOnFileSelected { result ->
            onDocumentResult(scope, viewModel, onNavigateForResult, result)
        }

        // Remembered without keys, so the lambda keeps the viewModel and onNavigateForResult of
        // the first composition; its .value is what gets passed down.
        val onFieldValueChanged = remember {
            mutableStateOf<(AttributeEditorUiEvent.ValueChangedEvent) -> Unit>({ event ->
                onFieldValueChanged(viewModel, onNavigateForResult, event)
            })
        }

        // Same pattern: the lambda captures both scopes, the view model, the URI handler and the
        // navigation callbacks of the first composition.
        val onUiEvent = remember {
            mutableStateOf<(AttributeEditorUiEvent) -> Unit>({ event ->
                onUiEvent(coroutineScope, scope, viewModel, onNavigateForResult, localUriHandler, onNavigate, event)
            })
        }

        // Rebuilt only when the view model or a navigation callback changes.
        val raiseEvent: (DomainItemEvents) -> Unit = remember(viewModel, onNavigateForResult, onNavigate) {
            { event -> raiseDomainItemEvent(viewModel, onNavigateForResult, onNavigate, event) }
        }

        // Whether the record can be created from the map; passed to Content as
        // showBottomSheetActionButtons.
        val showBottomSheetActionButtons = viewModel.canCreateDomainItemFromGIS.collectAsState()

        // Attachments sheet visibility and its target
        val showAttachmentsSheet = rememberSaveable { mutableStateOf(false) }
        // Plain remember, unlike the saveable flag above, so after the state is restored the sheet
        // can be open again while the target is back to the default field document.
        val attachmentTarget = remember {
            mutableStateOf<DocumentActionTarget>(
                DocumentActionTarget.ActivityFieldDocument()
            )
        }

        // Keyed on the state object, which rememberSaveable keeps, so the lambda is built once; it
        // sets the target before the visibility, and callers close the sheet by passing false.
        val onAttachEvent = remember(showAttachmentsSheet) {
            { target: DocumentActionTarget, value: Boolean ->
                attachmentTarget.value = target
                showAttachmentsSheet.value = value
            }
        }

        // The values read above are passed by value, so Content recomposes with each new emission.
        Content(
            modifier = modifier,
            isSaveEnabled = isSaveEnabled,
            isCreate = isCreate,
            domainItemUiState = state,
            attributesUiState = state.attributes,
            showAttributesEditorView = showAttributesEditorView,
            selectedDisplayGroupItem = selectedDisplayGroupItem,
            autoScrollToPageWithValidationError = autoScrollToPageWithValidationError,
            viewModel = viewModel,
            raiseEvent = raiseEvent,
            onFieldValueChanged = onFieldValueChanged.value,
            onUiEvent = onUiEvent.value,
            onBack = onBack,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            showBottomSheetActionButtons = showBottomSheetActionButtons.value,
            showAttachmentsSheet = showAttachmentsSheet.value,
            attachmentTarget = attachmentTarget.value,
            onAttachEvent = onAttachEvent
        )

        // The pair's first value tells whether the stand-alone attachments screen is open.
        val showStandAloneAttachmentsScreen by viewModel.showStandAloneAttachmentsScreen.collectAsState()
        val showAddAttachmentsSheet by viewModel.showAddAttachmentsSheet.collectAsState()

        // The attachments field is looked up by the attribute definition id in the sheet's state;
        // with no match the screen gets no field name and an empty list.
        if (showStandAloneAttachmentsScreen.first == true) {
            // Grab the clicked field
            val attributeUiState = state.attributes.domainItemAttributes?.values?.firstOrNull {
                showAddAttachmentsSheet.attributeDefinitionId == it.attributeDefinitionId
            }

            // Its value changes and events go through the same callbacks as the form's fields.
            StandAloneAttachmentsScreen.Content(
                showAddAttachmentsSheet = showAddAttachmentsSheet,
                fieldName = attributeUiState?.aliasName,
                attachmentList = attributeUiState?.fieldSpecificAttachments ?: emptyList(),
                onValueChanged = onFieldValueChanged.value,
                raiseEvent = onUiEvent.value,
                onBack = remember(viewModel) {
                    { viewModel.hideStandAloneAttachmentsScreen() }
                }
            )
        }

        // Sync Progress Dialog
        if (syncProgressViewState.showProgressDialog) {
            // Cancelling the dialog raises SyncCancelled on the view model; the message,
            // percentage and cancel button all come from the view model's progress state.
            ShowProgressDialog(
                progressText = syncProgressViewState.message,
                onDismiss = remember(viewModel) {
                    { viewModel.raiseEvent(DomainItemEvents.SyncCancelled) }
                },
                percentComplete = syncProgressViewState.percentComplete,
                showCancelButton = syncProgressViewState.showCancelButton
            )
        }
        // A non-null state from the dialog delegate shows a dialog; back press and a click outside
        // both dismiss it.
        viewModel.dialogDelegate.dialogState.value?.let { dialogState ->
            Dialog(
                onDismissRequest = remember(viewModel, dialogState) {
                    {
                        // Clears the state before running onCancelled, so a dialog that
                        // onCancelled opens in turn is not wiped out afterwards.
                        viewModel.dialogDelegate.updateDialogState(null)
                        dialogState.onCancelled?.invoke()
                    }
                },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                ),
                content = {
                    // The dialog's list picks and results go back to the view model.
                    DomainItemDialogContent(dialogState, scope, viewModel, onNavigateForResult, onBack, onNavigate)()
                }
            )
        }

        // A form script's alert (warning, prompt, failed validation). Its buttons go back to the view model as a copy
        // of the dialog state carrying the action taken.
        viewModel.scriptHelper.alertDialogDelegate.dialogState.value?.let {
            // Both buttons are text only, and isCancellable comes from the script's dialog state.
            val properties = GenericDialogProperties(
                title = it.dialogTitle,
                message = it.textContent,
                positiveButtonText = it.positiveButtonText,
                negativeButtonText = it.negativeButtonText,
                positiveButtonStyle = ButtonStyle.TEXT_ONLY,
                negativeButtonStyle = ButtonStyle.TEXT_ONLY,
                titleTextStyle = ModusTheme.typography.h3,
                messageTextStyle = ModusTheme.typography.body1,
                isCancellable = it.isCancellable
            )

            // Keyed on the dialog state, so each new alert gets a handler that sends its own copy
            // marked NEGATIVE.
            val onNegative = remember(it, viewModel) {
                {
                    it.copy(performedAction = DialogAction.NEGATIVE)
                        .let { updatedDialogState ->
                            viewModel.handleScriptDialogAction(
                                updatedDialogState
                            )
                        }
                }
            }
            // value is already marked POSITIVE, and onConfirmButton is the view model's handler
            // itself, so confirming hands it that copy.
            GenericDialog(
                value = it.copy(performedAction = DialogAction.POSITIVE),
                dialogProperties = properties,
                onConfirmButton = viewModel::handleScriptDialogAction,
                onDismissButton = onNegative,
            )
        }

        val permissionHost  = documentsUiState
        val permissions     = viewModel.documentsFileDelegate
        // The view model's scope, not a composition scope, so prompt work is not cancelled when
        // this composable leaves composition.
        val scopeForPrompts = viewModel.viewModelScope

        // The prompts read the documents state and write changes back through
        // updateDocumentsUiState.
        PermissionsPrompts(
            documentsState = permissionHost,
            documentsFileDelegate = permissions,
            scope = scopeForPrompts,
            updateDocumentsState = remember(viewModel) {
                { state: DocumentsState -> viewModel.updateDocumentsUiState(state) }
            }
        )

        // ---- DPD picker sheet ----
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Restarts whenever the flag changes: true animates the picker sheet open, false starts
        // hiding it.
        LaunchedEffect(showDPDDocumentPicker) {
            if (showDPDDocumentPicker) sheetState.show() else sheetState.hide()
        }

        // The picker is in composition only while the view model's flag is true; its events go to
        // raiseEvent.
        if (showDPDDocumentPicker) {
            ConstructDocumentTreeBottomSheet(
                documentsState = documentsUiState,
                sheetState = sheetState,
                onEvent = raiseEvent,
                onClose = remember(scope, sheetState, raiseEvent) {
                    {
                        scope.launch {
                            // The picker is closed whether hide finishes or throws, so the view
                            // model always learns the picker closed.
                            try {
                                sheetState.hide()
                                raiseEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false))
                            } catch (_: Exception) {
                                raiseEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false))
                            }
                        }
                    }
                }
            )
        }

        // Drawn last, so the rename or description sheet appears above everything else on the
        // screen.
        ScreenBottomSheet(
            domainItemSheetContent,
            raiseEvent,
            onFieldValueChanged.value
        )
    }

    /**
     * A sheet listing the record's display groups; choosing one selects it, moves the pager there
     * and closes the sheet through updateDisplayGroupSheet(false).
     */
    @Composable
    fun DisplayGroupSelection(
        scope: CoroutineScope,
        attributesUiState: AttributesUiState?,
        displayGroupSheetState: SheetState,
        pagerState: PagerState,
        updateDisplayGroupSheet: (Boolean) -> Unit,
        onRaiseEvent: (DomainItemEvents) -> Unit,
    ) {
        // Nothing to pick from until the record's form is loaded.
        attributesUiState ?: return

        // The remember keys cover every captured value, so the selection lambda is rebuilt when
        // any of them changes.
        DisplayGroupSheet(
            sheetState = displayGroupSheetState,
            state = attributesUiState,
            onDisplayGroupSelected = remember(
                scope,
                onRaiseEvent,
                pagerState,
                attributesUiState,
                updateDisplayGroupSheet,
            ) {
                { item ->
                    // Raises the selection, moves the pager to the group and closes the sheet;
                    // the pager work is launched in scope, so the click returns at once.
                    onDisplayGroupSelected(
                        scope,
                        onRaiseEvent,
                        pagerState,
                        attributesUiState,
                        updateDisplayGroupSheet,
                        item,
                    )
                }
            },
            onClose = remember(updateDisplayGroupSheet) {
                { updateDisplayGroupSheet(false) }
            },
        )
    }

    /**
     * Draws, below the display group list, the fields of every group that is not shown as a tab. A
     * group's position in the full list picks its page among the shown pages only: with groups [A
     * as tab, B not] and shown pages [p0, p1], B gets p1. The shown pages have to line up one to
     * one with the groups; with fewer shown pages than the index needs, get throws.
     */
    @Composable
    internal fun ShowNonDisplayGroupFields(
        displayGroupList: List<DisplayGroupsDisplayItem>,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
    ) {
        // indexOf compares with data class equality, so two equal groups both get the first one's
        // index; an empty result draws nothing.
        displayGroupList.filter { !it.displayAsTab }.takeIf { it.isNotEmpty() }
            ?.forEach { displayGroup ->
                val index = displayGroupList.indexOf(displayGroup)
                // Filtered to the shown pages before indexing; the page's field names are then
                // drawn by AttributeFields.
                val fields = attributesUiState.customFieldPages
                    ?.filter {
                        it.show
                    }
                    ?.get(index)

                // A null page, or a page without fields, draws nothing for that group.
                AttributeFields(
                    fields?.fields,
                    attributesUiState,
                    onFieldValueChanged,
                    onUiEvent,
                )
            }
    }

    /**
     * Draws the named fields in order; a name with no attribute, or an attribute that is not
     * visible, is skipped.
     */
    @Composable
    private fun AttributeFields(
        fields: List<String>?,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
    ) {
        // Keying by column name keeps each field's remembered state with that field when fields
        // are added, removed or reordered.
        fields?.forEach { fieldName ->
            attributesUiState.domainItemAttributes?.get(fieldName)?.takeIf { it.visible }
                ?.let { customField ->
                    key(customField.columnName) {
                        // Each field is drawn on the theme's surface colour.
                        Attribute(
                            customField,
                            onValueChanged = onFieldValueChanged,
                            onUiEvent = onUiEvent,
                            backgroundColor = ModusTheme.colors.surface,
                        )
                    }
                }
        }
    }

    /**
     * The hierarchy sheet for creating a related activity: passes the helper's selected features
     * and drill-down titles to IdentifyFeaturesBottomSheet, and its analytics hook only logs.
     */
    @Composable
    fun showHierarchyBottomSheet(
        showActionButtons: Boolean = true,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        bottomSheetNavigator: Navigator,
        closeSheet: () -> Unit,
    ) {
        // Collected as state, so the sheet recomposes when the helper's selection changes.
        val selectedItem = identifyFeaturesHelper.selectedFeatures.collectAsState()
        val navTitleList = identifyFeaturesHelper.drillDownNavTitles
        // The flow type CREATE_RELATED_ACTIVITY and the hierarchy title with the count on the
        // right are fixed for this screen.
        IdentifyFeaturesBottomSheet.Content(
            scaffoldState = bottomSheetScaffoldState,
            peekHeight = peekHeight,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onClose = closeSheet,
            identifyFeaturesHelper = identifyFeaturesHelper,
            selectedFeatures = selectedItem,
            drillDownNavTitleListState = navTitleList,
            flowType = IdentifyFeaturesBottomSheet.FlowType.CREATE_RELATED_ACTIVITY,
            bottomSheetNavigator = bottomSheetNavigator,
            resultListsTitleWithCount = SharedRes.strings.hierarchy_with_count_on_right,
            showActionButtons = showActionButtons,
            onCreateActivityTrackAnalytics = { info("Track Analytics: Create button clicked from the hierarchy sheet on DomainItemScreen") },
        )
    }

    /**
     * Shows the rename or description content for the record's sheet state, as a dialog on wider
     * windows and as a modal bottom sheet on compact ones.
     */
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    private fun ScreenBottomSheet(
        state: DomainItemSheetContent,
        raiseEvent: (DomainItemEvents) -> Unit,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    ) {
        val scope = rememberCoroutineScope()
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val windowSizeClass = calculateWindowSizeClass()
        // Medium and Expanded widths both count as a tablet here.
        val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

        // None draws nothing.
        if (state != DomainItemSheetContent.None) {
            when (isTablet) {
                // Wider screens show the sheet content in a dialog instead of a bottom sheet.
                true -> {
                    // The dismiss request does nothing, so back or a click outside does not close
                    // the dialog; only the content's own buttons do, through dismissSheet.
                    Dialog(
                        onDismissRequest = {},
                    ) {
                        SheetContent(state, onFieldValueChanged, scope, sheetState, raiseEvent)
                    }
                }

                else -> {
                    // The sheet keeps clear of the status bar and display cutout through this
                    // modifier, while its content gets zero window insets below.
                    val sheetModifier = Modifier
                        .statusBarsPadding()
                        .displayCutoutPadding()
                    val shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                    // The scrim is the theme's onSurface colour at 32 % opacity.
                    val scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f)
                    // Swiping down or tapping outside hides the sheet and then raises
                    // CloseBottomSheet.
                    val onDismiss = { dismissSheet(scope, sheetState, raiseEvent) }
                    // No drag handle; the sheet opens fully, as skipPartiallyExpanded is set.
                    ModalBottomSheet(
                        onDismissRequest = onDismiss,
                        modifier = sheetModifier,
                        sheetState = sheetState,
                        shape = shape,
                        scrimColor = scrimColor,
                        dragHandle = null,
                        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
                    ) {
                        // Same content as the dialog branch, sharing this function's scope and
                        // sheet state.
                        SheetContent(state, onFieldValueChanged, scope, sheetState, raiseEvent)
                    }
                }
            }
        }
    }

    /**
     * Logs the route before handing it to the navigator.
     */
    private fun navigateToRoute(navigator: Navigator, routeString: String) {
        info("DomainItemScreen -  Route- $routeString")
        navigator.navigate(routeString)
    }

    /**
     * Handles the document result in a new coroutine, so the capture or picker callback returns at
     * once.
     */
    private fun onDocumentResult(
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        documentResult: DocumentResult,
    ) {
        scope.launch {
            handleImageCaptureCompletion(documentResult, viewModel, onNavigateForResult, scope)
        }
    }

    /**
     * Builds an attachment from a single picked or captured document. A field target gives the
     * attribute definition id and column name, a comment target gives the comment id, and any
     * other target leaves all three null.
     */
    private fun addAttachmentFromDocumentResult(
        viewModel: DomainItemViewModel,
        documentResult: DocumentResult,
    ) {
        var attributeDefinitionId: String? = null
        var columnName: String? = null
        if (documentResult.documentActionTarget is DocumentActionTarget.ActivityFieldDocument) {
            attributeDefinitionId =
                (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).attributeDefinitionId
            columnName = (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).columnName
        }
        var commentId: Long? = null
        if (documentResult.documentActionTarget is DocumentActionTarget.ActivityCommentDocument) {
            commentId = (documentResult.documentActionTarget as DocumentActionTarget.ActivityCommentDocument).commentId
        }
        // Only a single selected document is added as an attachment.
        if (documentResult.gallerySelectionMode == GallerySelectionMode.SINGLE) {
            // Only in SINGLE mode, and only the first document; with no documents the function
            // returns without adding anything.
            val info = documentResult.documentsInfo.firstOrNull() ?: return
            // The sixth argument is passed as null; columnName is given by name.
            viewModel.addNewAttachment(
                commentId,
                info.fullPath,
                info.fileName,
                info.fileExtension,
                attributeDefinitionId,
                null,
                columnName = columnName,
            )
        }
    }

    /**
     * Logs the change, then passes the column name, value and onNavigateForResult to the view
     * model's updateField.
     */
    private fun onFieldValueChanged(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        e: AttributeEditorUiEvent.ValueChangedEvent,
    ) {
        info("Selected: ${e.columnName} ${e.value}")
        viewModel.updateField(e.columnName, e.value, onNavigateForResult = onNavigateForResult)
    }

    /**
     * Routes editor events: map capture and every event not matched below run in coroutineScope,
     * opening a URL runs in scope, and advanced locate runs at once.
     */
    private fun onUiEvent(
        coroutineScope: CoroutineScope,
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        localUriHandler: UriHandler,
        onNavigate: (String) -> Unit,
        e: AttributeEditorUiEvent,
    ) {
        when (e) {
            is AttributeEditorUiEvent.OnMapCaptureEvent -> {
                coroutineScope.launch {
                    handleMapCaptureEvent(onNavigateForResult, viewModel, e)
                }
            }

            is AttributeEditorUiEvent.OnOpenExternalUrlEvent -> {
                scope.launch {
                    localUriHandler.openUri(e.url)
                }
            }

            is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
                // With no record data the internal id is 0; a missing destination shows a warning
                // snackbar, otherwise the target route is navigated to.
                viewModel.quickActionDelegate.handleAdvanceLocate(
                    viewModel.domainItemData?.internalid ?: 0L,
                    {
                        viewModel.showSnackBarMessage(
                            text(SharedRes.strings.missing_destination_geometry),
                            SnackbarType.WARNING,
                        )
                    },
                    { navigationTarget -> onNavigate(navigationTarget) },
                )
            }

            else -> {
                // The view model handles every other event, with both navigation callbacks.
                coroutineScope.launch {
                    viewModel.onUiEvent(e, onNavigate, onNavigateForResult)
                }
            }
        }
    }

    /**
     * Passes the event on with both navigation callbacks; route navigation goes through
     * onNavigate.
     */
    private fun raiseDomainItemEvent(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit,
        event: DomainItemEvents,
    ) {
        viewModel.raiseEvent(event, onNavigateForResult) { route -> onNavigate(route) }
    }

    /**
     * No-op handlers that the inner DomainItemContent uses when its nullable callbacks are null.
     */
    private fun ignoreDomainItemEvent(e: DomainItemEvents) = Unit

    private fun ignoreAttributeEditorEvent(e: AttributeEditorUiEvent) = Unit

    private fun ignoreValueChangedEvent(e: AttributeEditorUiEvent.ValueChangedEvent) = Unit

    /**
     * Order: the view model hears of the selection first, then the pager moves and the sheet
     * closes. A group missing from the list, or a null list, gives page -1, so the pager stays put
     * but the sheet still closes. Example: groups [A, B, C] with C chosen gives page 2.
     */
    private fun onDisplayGroupSelected(
        coroutineScope: CoroutineScope,
        onRaiseEvent: (DomainItemEvents) -> Unit,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
        updateDisplayGroupSheet: (Boolean) -> Unit,
        selectedGroup: DisplayGroupsDisplayItem,
    ) {
        // The view model opens the attributes editor on the selected group.
        onRaiseEvent(DomainItemEvents.OnDisplayGroupSelectedEvent(selectedGroup))
        coroutineScope.launch {
            // Move the pager to the chosen group, then close the group picker.
            val page = attributesUiState.displayGroupList?.indexOf(selectedGroup) ?: -1
            if (page >= 0) {
                pagerState.animateScrollToPage(page)
            }
            // Runs after the scroll animation finishes, so the picker closes once the page is
            // reached; if the coroutine is cancelled during the scroll, this line is not reached.
            updateDisplayGroupSheet(false)
        }
    }

    // Hides the sheet first, then tells the screen that the bottom sheet is closed.
    private fun dismissSheet(scope: CoroutineScope, sheetState: SheetState, raiseEvent: (DomainItemEvents) -> Unit) {
        // hide suspends until the animation ends, so CloseBottomSheet is raised after the sheet is
        // hidden; a cancelled hide raises nothing.
        scope.launch {
            sheetState.hide()
            raiseEvent(DomainItemEvents.CloseBottomSheet)
        }
    }

    /**
     * Content of the record's sheet. Rename and description edits are sent as a value change with
     * an empty column name whose value is the attachment event, and the sheet is then dismissed;
     * any other state draws nothing.
     */
    @Composable
    internal fun SheetContent(
        state: DomainItemSheetContent,
        onFieldValueChanged: (managedAttr: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        scope: CoroutineScope,
        sheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit,
    ) {
        when (state) {
            is DomainItemSheetContent.RenameAttachment -> {
                // The name is edited without its extension.
                DocumentRenameBottomSheetView(
                    originalName = state.displayItem.attachmentNameWithoutExtension,
                    onRenameClick = remember(onFieldValueChanged, state, scope, sheetState, raiseEvent) { { newName: String ->
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    columnName = "", value = TypeViewAttachmentsUIEvent.UpdateNameEvent(state.displayItem, newName)
                                )
                            )
                            // Dismissal is launched, so the value change above is sent first.
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    },
                    onCloseClick = remember(scope, sheetState, raiseEvent) { { dismissSheet(scope, sheetState, raiseEvent) } },
                )
            }

            is DomainItemSheetContent.ChangeDescriptionAttachment -> {
                DocumentDescriptionBottomSheetView(
                    descriptionValue = state.displayItem.attachmentDescription,
                    onUpdateClick = remember(onFieldValueChanged, state, scope, sheetState, raiseEvent) { { newDescription: String ->
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    columnName = "",
                                    value = TypeViewAttachmentsUIEvent.UpdateDescriptionEvent(state.displayItem, newDescription),
                                )
                            )
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    },
                    onCloseClick = remember(scope, sheetState, raiseEvent) { { dismissSheet(scope, sheetState, raiseEvent) } },
                )
            }

            else -> {}
        }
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
        // With no UI state, the snackbar, header and actions are all null.
        val snackbarState = domainItemUiState?.snackbarState
        val header = domainItemUiState?.detailsHeader
        val actions = domainItemUiState?.actions

        // Throws if no SnackbarDelegate is provided above the screen.
        val snackBarDelegate = LocalSnackbarProvider.current

        // Given to the screen wrapper's focusable modifier; requesting it moves focus off the
        // field being edited before the editor closes or the record is saved.
        val focusRequester = remember { FocusRequester() }

        // The page count is read through the lambda, so it follows the display group list; no list
        // gives 0 pages.
        val pagerState = rememberPagerState(pageCount = {
            attributesUiState.displayGroupList?.count() ?: 0
        })

        // In the editor the title is the selected group's, otherwise the form's. Example: group
        // "Tasks" with showItemCount true and itemsCount 3 gives "Tasks (3)"; the count is added
        // also when it is 0.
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

        // Shared by the top bar and the content.
        val showSignatureDialog = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()

        // Starts true and is overwritten once the view model's flag has loaded.
        val isOpenInWebEnabled = remember { mutableStateOf(true) }
        // Keyed on Unit, so the flag is read once when Content enters composition and is not
        // read again if viewModel changes.
        LaunchedEffect(Unit) {
            loadOpenInWebEnabled(viewModel, isOpenInWebEnabled)
        }

        // One sheet state shared by the top bar's attachments button and the attachments sheet.
        val attachmentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // A plain local, not state: it is null again on every recomposition, and the group
        // callback that writes it does not trigger one.
        var displayItem: DisplayGroupsDisplayItem? = null

        // The app bar is hidden while the paged editor is shown. Its close action moves focus to
        // the screen first and then asks the view model to hide the editor.
        ScreenWrapper(
            modifier = modifier.focusRequester(focusRequester).focusable(),
            title = title,
            showAppBar = !showAttributesEditorView,
            topAppBarActions = {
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
            onBack = onBack ?: {},
            onClose = {
                focusRequester.requestFocus()
                raiseEvent?.invoke(
                    DomainItemEvents.OnShowAttributesEditorViewEvent(shouldShow = false))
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

    // Top bar actions of the record screen: while the record's form is shown (not the paged
    // editor) and the record takes documents, a button that opens the attachments sheet for the
    // record itself.
    @Composable
    private fun TopBarActions(
        viewModel: DomainItemViewModel,
        isCreate: Boolean,
        domainItemUiState: DomainItemUiState?,
        showAttributesEditorView: Boolean,
        scope: CoroutineScope,
        showSignatureDialog: MutableState<Boolean>,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        onUiEvent: ((AttributeEditorUiEvent) -> Unit)?,
        onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
        imageAttachSheetsState: SheetState,
    ) {
        // The button shows only when the view model allows actions, the paged editor is hidden and
        // the record supports documents.
        if (domainItemUiState?.shouldShowActions == true && !showAttributesEditorView &&
            domainItemUiState.attributes.supportsDocuments
        ) {
            ImageButton(
                buttonImage = SharedRes.images.ic_attachments,
                modifier = Modifier.size(45.dp).padding(5.dp).kmpTestTag("domainItemAttachmentsButton"),
                tint = ModusTheme.colors.primary,
                contentDescription = text(SharedRes.strings.add),
                onClick = { scope.launch { showAttachmentsSheet(onAttachEvent, imageAttachSheetsState) } },
            )
        }
    }

    // The record's form below the top bar: the loading list while the form loads; otherwise the
    // header and fields of a one-page form, or the list of display groups that opens the paged
    // editor on the chosen group. Below it the save or take-action button; over it the paged
    // editor and its group navigation, and the workflow actions, display group and attachments
    // sheets. Snackbars of the view model are shown, and the screen closes when the view model
    // asks for it.
    @Composable
    private fun DomainItemContent(
        viewModel: DomainItemViewModel,
        scope: CoroutineScope,
        onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
        imageAttachSheetsState: SheetState,
        raiseEvent: ((DomainItemEvents) -> Unit)?,
        onFieldValueChanged: ((AttributeEditorUiEvent.ValueChangedEvent) -> Unit)?,
        onUiEvent: ((AttributeEditorUiEvent) -> Unit)?,
        snackbarState: SnackbarState?,
        snackBarDelegate: SnackbarDelegate,
        pagerState: PagerState,
        actions: List<ActionDisplayItem>?,
        attributesUiState: AttributesUiState,
        domainItemUiState: DomainItemUiState?,
        header: DetailsHeader?,
        showAttachmentsSheet: Boolean,
        attachmentTarget: DocumentActionTarget?,
        onBack: (() -> Unit)?,
        showSignatureDialog: MutableState<Boolean>,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        onNavigate: (String) -> Unit,
        showAttributesEditorView: Boolean,
        showBottomSheetActionButtons: Boolean,
        onNavigateForResult: suspend (String) -> Any?,
        autoScrollToPageWithValidationError: Boolean,
        bottomSheetSelectedDisplayGroupItem: (DisplayGroupsDisplayItem?) -> Unit,
        isOpenInWebEnabled: () -> Boolean,
        focusRequester: FocusRequester,
        isSaveEnabled: Boolean,
        isCreate: Boolean,
    ) {
        // Null callbacks are replaced by the no-op handlers, so the code below calls them without
        // null checks.
        val onRaiseEvent = raiseEvent ?: ::ignoreDomainItemEvent
        val onValueChanged = onFieldValueChanged ?: ::ignoreValueChangedEvent
        val onEditorEvent = onUiEvent ?: ::ignoreAttributeEditorEvent
        val uriHandler = LocalUriHandler.current
        // The attach quick actions open the attachments sheet in scope; all others are mapped by
        // onQuickActionItemClicked.
        val onQuickActionItemsClicked: (QuickActionItems) -> Unit = { item ->
            onQuickActionItemClicked(item, domainItemUiState, onEditorEvent, onRaiseEvent, uriHandler) {
                scope.launch { showAttachmentsSheet(onAttachEvent, imageAttachSheetsState) }
            }
        }

        // Restarts for each new snackbar state; a state without a prompt, or without a message,
        // shows nothing.
        LaunchedEffect(snackbarState) {
            val state = snackbarState ?: return@LaunchedEffect
            if (state.showPrompt) {
                showDomainItemSnackbar(snackBarDelegate, state.message ?: return@LaunchedEffect, state, viewModel)
            }
        }
        // Restarts when the close flag changes; closeScreenIfRequested decides whether onBack is
        // called.
        LaunchedEffect(domainItemUiState?.closeScreen) {
            closeScreenIfRequested(domainItemUiState, onBack ?: {})
        }
        domainItemUiState?.alertDialogUiState?.let { AlertDialog(it) }

        // Returning here skips every remember below, so while the form loads the sheet flags do
        // not exist, and they start over once it has loaded.
        if (attributesUiState.isLoading) {
            AttributesLoading()
            return
        }

        val showActionsSheet = remember { mutableStateOf(false) }
        val actionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val showDisplayGroupSheetState = remember { mutableStateOf(false) }
        // The delegate and the state object are the same state, so the navigation row and this
        // function see the same flag.
        var showDisplayGroupSheet by showDisplayGroupSheetState
        val displayGroupSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val displayGroupList = attributesUiState.displayGroupList.orEmpty()

        // A page with weather fields shows the weather widget, which opens the weather sheet and its location search.
        val showWeatherSheet = rememberSaveable { mutableStateOf(false) }
        val weatherSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val showWeatherLocationSheet = rememberSaveable { mutableStateOf(false) }
        val weatherLocationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val shouldShowWeatherWidget = remember { mutableStateOf(false) }
        // Collected once here and handed to the weather row and sheets.
        val weatherInformationState = viewModel._weatherInformationState.collectAsState()
        // Reruns whenever the pager's page changes: the widget's visibility is updated first, then
        // the weather for that page is requested with the same flag.
        LaunchedEffect(pagerState.currentPage) {
            updateWeatherWidgetVisibility(viewModel, pagerState, shouldShowWeatherWidget)
            retrieveWeatherForPage(viewModel, pagerState, shouldShowWeatherWidget)
        }

        // The constraints give maxHeight to the paged editor and maxWidth to the navigation row
        // below.
        BoxWithConstraints(modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface)) {
            Column(modifier = Modifier.fillMaxSize()) {
                // With two or more groups, the form shows the header, the group list and the
                // fields not shown in a tab; with one group or none, it is a single page.
                if (displayGroupList.size > 1) {
                    header?.let {
                        DetailsHeaderView(
                            detailsHeader = it,
                            actionsToExclude = null,
                            isOpenInWebEnabled = isOpenInWebEnabled(),
                            onQuickActionItemsClicked = onQuickActionItemsClicked,
                        )
                    }
                    // weight(1f) gives the list the room left above the action bar, and the list
                    // scrolls on its own.
                    Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                        // No group sheet is open from this list, so a no-op is passed for closing
                        // it.
                        DisplayGroupList(displayGroupList) { group ->
                            onDisplayGroupSelected(scope, onRaiseEvent, pagerState, attributesUiState, {}, group)
                        }
                        ShowNonDisplayGroupFields(displayGroupList, attributesUiState, onValueChanged, onEditorEvent)
                    }
                } else {
                    SinglePageComposable(
                        header = header,
                        attributesUiState = attributesUiState,
                        actionsToExclude = null,
                        isOpenInWebEnabled = isOpenInWebEnabled(),
                        onFieldValueChanged = onValueChanged,
                        onUiEvent = onEditorEvent,
                        onQuickActionItemsClicked = onQuickActionItemsClicked,
                    )
                }
                // Comparing with != false shows the bar also when the UI state is null.
                if (domainItemUiState?.shouldShowActions != false) {
                    Box(modifier = Modifier.fillMaxWidth().height(72.dp)) {
                        // A record with workflow actions takes one; a new or action-less record
                        // is saved.
                        if (!isCreate && !actions.isNullOrEmpty()) {
                            // Opens the workflow actions sheet drawn further down.
                            TakeActionButton { showActionsSheet.value = true }
                        } else {
                            // Focus moves off the edited field before the save is raised;
                            // closeScreen = true is passed with the save event.
                            SubmitButton {
                                focusRequester.requestFocus()
                                onRaiseEvent(DomainItemEvents.OnSaveDomainItemEvent(closeScreen = true))
                            }
                        }
                    }
                }
            }

            // The paged editor over the form; each group change is recorded in displayItem and
            // raised as OnUpdateDisplayGroupEvent.
            AttributeEditorView(
                showAttributesEditorView,
                autoScrollToPageWithValidationError,
                maxHeight,
                pagerState,
                attributesUiState,
                { group ->
                    bottomSheetSelectedDisplayGroupItem(group)
                    onRaiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(group))
                },
                selectedDisplayGroupItem,
                onValueChanged,
                onEditorEvent,
                scope,
                text(if (isCreate) SharedRes.strings.create else SharedRes.strings.save),
                ButtonStyle.PRIMARY,
                onDone = {
                    focusRequester.requestFocus()
                    // back to the form (its actions) once saved; a save that fails validation opens the editor again
                    onRaiseEvent(DomainItemEvents.OnShowAttributesEditorViewEvent(false))
                    onRaiseEvent(DomainItemEvents.OnSaveDomainItemEvent())
                },
                onCancel = {
                    focusRequester.requestFocus()
                    onRaiseEvent(DomainItemEvents.OnShowAttributesEditorViewEvent(false))
                },
                showCancelButton = true,
            )
            // The navigation row is drawn only in the editor, and only with two or more groups.
            if (showAttributesEditorView && displayGroupList.size > 1) {
                // The weather widget (on a page with weather fields) and the group navigation, in one row.
                val rowWidth = maxWidth.value.toInt()
                // Anchored at the bottom end, 150 dp above the bottom edge.
                Box(modifier = Modifier.align(Alignment.BottomEnd).padding(bottom = 150.dp)) {
                    // rowWidth is the box's width as a dp number, e.g. 411 for 411.dp, and drives
                    // the slide.
                    HorizontalSlideAnimatedVisibility(showAttributesEditorView, rowWidth) {
                        // DomainItemRowContent returns a composable that is called at once with
                        // this block's receiver.
                        DomainItemRowContent(
                            viewModel, scope, showWeatherSheet, weatherSheetState, showDisplayGroupSheetState, displayGroupSheetState,
                            pagerState, attributesUiState, selectedDisplayGroupItem, onRaiseEvent, shouldShowWeatherWidget, weatherInformationState,
                        )(this)
                    }
                }
            }
        }

        // The sheet's close callback hides the sheet first and then sets the flag to the value
        // given, so the sheet leaves composition only after it has hidden.
        if (showDisplayGroupSheet) {
            DisplayGroupSelection(
                scope,
                attributesUiState,
                displayGroupSheetState,
                pagerState,
                { show ->
                    scope.launch {
                        displayGroupSheetState.hide()
                        showDisplayGroupSheet = show
                    }
                },
                onRaiseEvent,
            )
        }

        // Dismissing hides the sheet, then removes it from composition.
        if (showActionsSheet.value) {
            ModalBottomSheet(
                onDismissRequest = { onActionsSheetClosed(scope, actionsSheetState, showActionsSheet) },
                sheetState = actionsSheetState,
                contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current },
            ) {
                // Choosing an action starts closing the sheet and raises the action at once,
                // without waiting for the hide.
                ActionsSheetContent(actions.orEmpty()) { actionId ->
                    onActionsSheetClosed(scope, actionsSheetState, showActionsSheet)
                    onEditorEvent(AttributeEditorUiEvent.DomainItemActionEvent(actionId))
                }
            }
        }

        // The weather sheet; its content can open the location search sheet.
        if (showWeatherSheet.value) {
            ModalBottomSheet(
                onDismissRequest = { dismissWeatherSheet(scope, weatherSheetState, showWeatherSheet) },
                sheetState = weatherSheetState,
                contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current },
            ) {
                WeatherInformationSheetContent(
                    scope, showWeatherLocationSheet, weatherLocationSheetState, weatherInformationState, viewModel, pagerState,
                    weatherSheetState, showWeatherSheet,
                )(this)
            }
        }

        // Dismissing the location search clears the search in the view model before the sheet
        // hides.
        if (showWeatherLocationSheet.value) {
            ModalBottomSheet(
                onDismissRequest = {
                    viewModel.clearWeatherLocationSearch()
                    dismissWeatherSheet(scope, weatherLocationSheetState, showWeatherLocationSheet)
                },
                sheetState = weatherLocationSheetState,
                contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current },
            ) {
                WeatherLocationSheetContent(scope, viewModel, weatherLocationSheetState, showWeatherLocationSheet, weatherInformationState)(this)
            }
        }

        // A null target counts as a record attachment for the sheet, but as None when the sheet
        // reports it closed. Choosing an item closes without waiting for a hide; the close button
        // hides first.
        if (showAttachmentsSheet) {
            AttachmentsSheet(
                sheetState = imageAttachSheetsState,
                supportsDocuments = attributesUiState.supportsDocuments,
                actionTarget = attachmentTarget ?: DocumentActionTarget.ActivityAttachmentDocument,
                onUiEvent = onEditorEvent,
                onSelect = { onAttachEvent(attachmentTarget ?: DocumentActionTarget.None, false) },
                onClose = {
                    scope.launch {
                        // The hide finishes before the sheet is reported closed and leaves
                        // composition.
                        imageAttachSheetsState.hide()
                        onAttachEvent(attachmentTarget ?: DocumentActionTarget.None, false)
                    }
                },
            )
        }
    }

    // The header's quick actions: each becomes the editor or record event the view model carries
    // out; attach opens the attachments sheet and open-in-web opens the record's web page.
    private fun onQuickActionItemClicked(
        item: QuickActionItems,
        domainItemUiState: DomainItemUiState?,
        onEditorEvent: (AttributeEditorUiEvent) -> Unit,
        onRaiseEvent: (DomainItemEvents) -> Unit,
        uriHandler: UriHandler,
        openAttachments: () -> Unit,
    ) {
        // Each quick action maps to one event; two names share a branch where both get the same
        // handling.
        when (item) {
            QuickActionItems.ATTACH, QuickActionItems.ADD_ATTACHMENT -> openAttachments()
            QuickActionItems.LOCATE, QuickActionItems.ZOOM_TO_LOCATION -> onEditorEvent(AttributeEditorUiEvent.OnAdvanceLocateEvent)
            QuickActionItems.DIRECTIONS -> onEditorEvent(AttributeEditorUiEvent.OnDirectionEvent)
            QuickActionItems.MAP, QuickActionItems.ZOOM -> onEditorEvent(AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent)
            QuickActionItems.MANUAL_SYNC -> onEditorEvent(AttributeEditorUiEvent.ManualSyncEvent)
            QuickActionItems.DISCARD_DRAFT -> onEditorEvent(AttributeEditorUiEvent.OnDiscardDraftEvent)
            QuickActionItems.DUPLICATE -> onRaiseEvent(DomainItemEvents.DuplicateDomainItemEvent)
            // The view model gets a callback that runs this same mapping, with the same handlers,
            // for the related action chosen.
            QuickActionItems.CREATE_RELATED_ACTIVITY -> onEditorEvent(
                AttributeEditorUiEvent.OnCreateRelatedActivityEvent { related ->
                    onQuickActionItemClicked(related, domainItemUiState, onEditorEvent, onRaiseEvent, uriHandler, openAttachments)
                }
            )
            // Without a URL nothing opens.
            QuickActionItems.OPEN_IN_WEB, QuickActionItems.OPEN_IN_WEB_APP ->
                domainItemUiState?.openInWebAppUrl?.let { uriHandler.openUri(it) }
            else -> info("DomainItemScreen - quick action ${item.displayName} is not offered on a record")
        }
    }

    // Hides the workflow actions sheet, then takes it out of composition.
    private fun onActionsSheetClosed(scope: CoroutineScope, sheetState: SheetState, showActionsSheet: MutableState<Boolean>) {
        // hide suspends, so the flag is cleared only after the sheet has hidden.
        scope.launch {
            sheetState.hide()
            showActionsSheet.value = false
        }
    }

    // Navigation row of the domain item screen: a pair of floating icon
    // buttons that step through the display groups, and a third button that
    // opens the group list.
    @Composable
    fun DisplayGroupNavigationButton(
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attributesUiState: AttributesUiState?,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        raiseEvent: (DomainItemEvents) -> Unit
    ) {
        // Buttons from left to right: previous group, next group, group list.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val firstDisplayGroup =
                attributesUiState?.displayGroupList?.firstOrNull()?.id
            // Holds true when the selected group is not the first, so the left button is disabled
            // on the first group. Example: ids [a, b, c] with b selected enables both arrows; with
            // a selected, only the right one.
            val isFirstDisplayGroup =
                firstDisplayGroup != selectedDisplayGroupItem?.id
            // A click launches two coroutines with no order between them: paging in scope and a
            // local draft save on the IO dispatcher. A fresh index holder is made for each click.
            // With no form state or no selected group, only the save runs.
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_Left"),
                style = FloatingActionButtonStyle.TERTIARY,
                iconImageResource = SharedRes.images.chevron_left,
                enabled = isFirstDisplayGroup,
                onClick = {
                    val selectedDisplayGroupIndex = Ref.IntRef()
                    scope.launch {
                        // Pages to the group before the selected one.
                        scrollToSelectedDisplayGroup(
                            selectedDisplayGroupIndex,
                            attributesUiState ?: return@launch,
                            selectedDisplayGroupItem ?: return@launch,
                            pagerState
                        )
                    }
                    scope.launch(Dispatchers.IO) {
                        // The draft save event is raised from an IO thread.
                        raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
                    }
                }
            )
            // Same rule at the other end: disabled when the selected group is the last one.
            val lastDisplayGroup =
                attributesUiState?.displayGroupList?.lastOrNull()?.id
            val isLastDisplayGroup = lastDisplayGroup != selectedDisplayGroupItem?.id
            // Here the pager comes before the selected group in the call, which resolves to a
            // different scrollToSelectedDisplayGroup overload than the left button's; a null
            // selected group is passed on as is.
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_Right"),
                style = FloatingActionButtonStyle.TERTIARY,
                iconImageResource = SharedRes.images.chevron_right,
                enabled = isLastDisplayGroup,
                onClick = {
                    val selectedDisplayGroupIndex = Ref.IntRef()
                    scope.launch {
                        // Pages to the group after the selected one.
                        scrollToSelectedDisplayGroup(
                            selectedDisplayGroupIndex,
                            attributesUiState ?: return@launch,
                            pagerState,
                            selectedDisplayGroupItem
                        )
                    }
                    scope.launch(Dispatchers.IO) {
                        raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
                    }
                }
            )
            // This button has no enabled argument and only forwards to onClick.
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_ViewList"),
                style = FloatingActionButtonStyle.TERTIARY,
                iconImageResource = SharedRes.images.ic_view_list,
                onClick = onClick
            )
        }
    }
}



/**
 * Single-page form: the header, then the first shown page's fields. It takes weight(1f) in the
 * parent column, hence the ColumnScope receiver, and its background is fixed white.
 */
@Composable
internal fun ColumnScope.SinglePageComposable(
    header: DetailsHeader?,
    attributesUiState: AttributesUiState,
    actionsToExclude: Set<String>?,
    isOpenInWebEnabled: Boolean,
    onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onQuickActionItemsClicked: (QuickActionItems) -> Unit
) {
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(bottom = 10.dp)
            .background(
                color = Color.White,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Common Header
        header?.let { detailsHeader ->
            DetailsHeaderView(
                detailsHeader = detailsHeader,
                actionsToExclude = actionsToExclude,
                isOpenInWebEnabled = isOpenInWebEnabled,
                onQuickActionItemsClicked = onQuickActionItemsClicked
            )
        }

        // The first page whose show is true; null when there are no pages.
        val currentTab = attributesUiState.customFieldPages?.let {
            it.firstOrNull { page -> page.show }
        }

        // Throws if domainItemAttributes is null, so callers must fill it before this runs. With
        // no shown tab, fields are empty and the page does not scroll, because isScrollable
        // follows the tab's isScrollable.
        AttributesPage(
            attributes = attributesUiState.domainItemAttributes!!,
            fields = currentTab?.fields ?: emptyList(),
            isScrollable = currentTab?.isScrollable == true,
            actionsAvailable = attributesUiState.isWorkflowActionsAvailable,
            onValueChanged = onFieldValueChanged,
            onUiEvent = onUiEvent,
            backgroundColor = ModusTheme.colors.onPrimary
        )

    }
}

/**
 * Aligned to the bottom of the 72 dp action bar box, hence the BoxScope receiver.
 */
@Composable
private fun BoxScope.SubmitButton(
    onClick: () -> Unit
) {
    ModusButton(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .kmpTestTag("Submit"),
        type = ButtonType.PILL,
        style = ButtonStyle.PRIMARY,
        text = text(SharedRes.strings.submit),
        trailingIcon = null,
        onClick = onClick
    )
}

/**
 * Like SubmitButton, with the take-action text and a trailing chevron.
 */
@Composable
private fun BoxScope.TakeActionButton(
    onClick: () -> Unit
) {
    ModusButton(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .kmpTestTag("Take Action"),
        type = ButtonType.PILL,
        style = ButtonStyle.PRIMARY,
        text = text(SharedRes.strings.take_action),
        trailingIcon = SharedRes.images.chevron_right,
        onClick = onClick
    )
}

/**
 * A modal sheet with an optional title row and no content; an empty title gives the default drag
 * handle. Dismissing and the close button both call onClose, and the content gets zero window
 * insets.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonBottomSheet(
    sheetTitle: String,
    sheetState: SheetState,
    state: AttributesUiState,
    onClose: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = {
            onClose()
        },
        sheetState = sheetState,
        dragHandle = {
            if (sheetTitle.isEmpty()) {
                BottomSheetDefaults.DragHandle()
            } else {
                DragHandleWithTitleAndClose(
                    title = sheetTitle,
                    showClose = true,
                    onClose = onClose)
            }
        },
        contentWindowInsets = { WindowInsets(0) }
    ) {
    }
}

// Define offset calculation functions for slide animations
private fun horizontalSlideEnterOffset(offsetValue: Int, fullWidth: Int): Int = offsetValue
/**
 * These return offsetValue unchanged, whatever the full width or height.
 */
private fun horizontalSlideExitOffset(offsetValue: Int, fullWidth: Int): Int = offsetValue
private fun verticalSlideEnterOffset(offsetValue: Int, fullHeight: Int): Int = offsetValue
private fun verticalSlideExitOffset(offsetValue: Int, fullHeight: Int): Int = offsetValue
