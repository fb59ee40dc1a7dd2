// The object is built from this part; the top-level helpers here get a class name of their own, since
// the base part's DomainItemScreen.kt holds other helpers under the default one.
@file:JvmName("DomainItemScreenObjectKt")

package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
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
import com.welvavex.kmp.compose.theme.BorderStrokeNormalColor
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.WarningBadgeBackground
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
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

object DomainItemScreen {
    const val route = "/domain-item"
    const val title = "Domain Item"
    const val ROUTE_QUERY_IS_CREATE = "isCreate"
    const val ROUTE_QUERY_INTERNAL_DOMAIN_ITEM_ID = "internalId"
    const val ROUTE_QUERY_PARENT_DOMAIN_ITEM_ID = "parentDomainItemInternalId"
    const val ROUTE_QUERY_DATA = "navModel"

    /**
     * Creates a function that navigates to the given route and suspends until a result is returned.
     */
    private fun createNavigateForResultFun(navigator: Navigator): suspend (String) -> Any? =
        { routeString -> navigator.navigateForResult(routeString) }

    @Composable
    fun DomainItemContent(
        modifier: Modifier = Modifier,
        isCreate: Boolean,
        internalId: Long? = null,
        parentDomainItemId: Long? = null,
        dataString: String? = null,
        navigator: Navigator,
    ) {
        // Runs on every recomposition, not only on first display.
        info("DomainItemScreen composing isCreate: $isCreate internalId: $internalId parentDomainItemId: $parentDomainItemId")
        val coroutineScope = rememberCoroutineScope()
        // Order matters here, because parametersOf hands these values to the view model by
        // position.
        val viewModel = koinViewModel(
            DomainItemViewModel::class,
            parameters = { parametersOf(isCreate, internalId, dataString, parentDomainItemId) }
        )

        // Remembered so children receive the same lambda across recompositions.
        val onNavigateForResult = remember { createNavigateForResultFun(navigator) }
        val onNavigate by remember { mutableStateOf({ routeString: String -> navigator.navigate(routeString) }) }

        // Keyed on Unit, so observation starts once when the screen enters composition, not again
        // on recomposition.
        LaunchedEffect(Unit) {
            viewModel.observeDomainItem()
        }

        // Starts an autosync and returns to the previous screen, passing the saved item back if there is one
        val onBack: () -> Unit = {
            info("SYNC: disposing DomainItemScreen -- - starting autosync")
            coroutineScope.launch {
                viewModel.autoSync()
            }
            if (viewModel.domainItemUiState.value.isDomainItemSaved == true
                && !viewModel.domainItemUiState.value.unsavedChanges
            ) {
                // A result is passed back only when the item is saved and has no pending edits;
                // any other exit returns null to the caller.
                val result = viewModel.domainItemData?.internalid
                val relateditemtype =
                    viewModel.domainItemData?.relateditemtype
                // This stays null when the related item type is missing, and matches any type
                // containing "Classification", not only an exact name.
                val isClassification = relateditemtype?.contains("Classification")
                navigator.goBackWith(DomainItemResult(result, isClassification))
            } else {
                navigator.goBackWith(null)
            }
        }
        // System back always asks for confirmation, even while a sub screen is open, unlike the
        // in-content back below.
        BackHandler { viewModel.showExitConfirmationDialog(onBack) }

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
                viewModel.hideStandAloneAttachmentsScreen()
            } else {
                viewModel.showExitConfirmationDialog(onBack)
            }
        }
    }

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
        val state by viewModel.domainItemUiState.collectAsState()
        val isSaveEnabled by viewModel.enableSaveButtonState.collectAsState()
        val showAttributesEditorView by viewModel.showAttributesEditorView.collectAsState()
        val selectedDisplayGroupItem by viewModel.selectedDisplayGroupItem.collectAsState()
        val autoScrollToPageWithValidationError by viewModel.autoScrollToPageWithValidationError.collectAsState()
        val showDPDDocumentPicker by viewModel.showDPDDocumentPicker.collectAsState()
        val domainItemSheetContent by viewModel.domainItemSheetContent.collectAsState()
        val documentsUiState by viewModel.documentsUiState.collectAsState()
        val localUriHandler = LocalUriHandler.current
        val scope = rememberCoroutineScope()
        val syncProgressViewState by viewModel.syncProgessViewState.collectAsState()

        // Binds the permission controller to this composition so the prompts below can request
        // permissions.
        viewModel.documentsFileDelegate.permissionsController.BindEffect()
        // The callback is handed over on every recomposition. Each result is handled in a
        // coroutine on the composition scope.
        viewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete{ result ->
            scope.launch {
                when (result) {
                    is DocumentResult.Camera -> {
                        // A capture is imported into exactly the one target that started it.
                        viewModel.documentsFileDelegate.importCapturedImage(
                            capture = result.capture,
                            targets = listOf(result.target)
                        )
                    }
                    is DocumentResult.Camcorder   -> {
                        viewModel.documentsFileDelegate.importCapturedVideo(
                            capture = result.capture,
                            targets = listOf(result.target)
                        )
                    }
                    is DocumentResult.Audio     -> {}
                    is DocumentResult.GIS -> onNavigateForResult(result.navigateTo)
                    is DocumentResult.EditFieldFromAttachmentEntry -> viewModel.displayAttributeItemDetail(result.attributeId, true)
                    is DocumentResult.Cancelled -> { /* no-op */
                    }
                }
            }
        }

        // Only File results are imported. Any other picker result is ignored.
        viewModel.documentsFileDelegate.filePicker.handleOnFileSelected {
            when(it) {
                is DocumentResult.File -> viewModel.importDocumentsTargetList(it.targets)
                else -> {}
            }
        }

        // Created once with no keys, so this lambda keeps the viewModel and scopes captured on
        // first composition, and its identity stays stable across recompositions.
        val onFieldValueChanged = remember {
            mutableStateOf<(AttributeEditorUiEvent.ValueChangedEvent) -> Unit>({ event ->
                when (event) {
                    is AttributeEditorUiEvent.NavigateFromProgrammableFunction -> {
                        // Runs on viewModelScope, so the navigation result is still applied if
                        // this composable leaves composition while waiting. A null result leaves
                        // the attribute unchanged.
                        viewModel.viewModelScope.launch {
                            onNavigateForResult(event.attributeId)
                                ?.let { viewModel.updateAttributeValue(event.attributeId, it) }
                        }
                    }
                    else -> viewModel.onEvent(AttributeEditorUiEvent.ValueChangedEvent(event.attributeId, event.attributeValue))
                }
            })
        }

        // Remembered without keys like onFieldValueChanged. localUriHandler and both scopes are
        // the instances from first composition.
        val onUiEvent = remember {
            mutableStateOf<(AttributeEditorUiEvent) -> Unit>({ event ->
                when (event) {
                    is AttributeEditorUiEvent.OnDocumentsMode -> {
                        coroutineScope.launch {
                            viewModel.onEvent(event)
                        }
                    }
                    is AttributeEditorUiEvent.OpenUrl -> {
                        localUriHandler.openUri(event.url)
                    }
                    is AttributeEditorUiEvent.NavigateFromProgrammableFunction -> {
                        // Unlike the field-change path, this uses the composition's scope, so the
                        // wait is cancelled when the screen leaves composition.
                        scope.launch {
                            onNavigateForResult(event.attributeId)?.let {
                                viewModel.updateAttributeValue(event.attributeId, it)
                            }
                        }
                    }

                    else -> viewModel.onEvent(event)
                }
            })
        }


        // Rebuilt only when the view model or a navigation callback changes. Events not matched
        // here fall through to the view model.
        val raiseEvent: (DomainItemEvents) -> Unit = remember(viewModel, onNavigateForResult, onNavigate) {
            { event ->
                when (event) {
                    is DomainItemEvents.AttachmentNavigate -> {
                        viewModel.onEvent(AttributeEditorUiEvent.ShowStandAloneAttachmentsScreen)
                    }
                    is DomainItemEvents.NavigateToGIS -> {
                        viewModel.viewModelScope.launch {
                            onNavigateForResult(event.navigateTo)?.let { navigateTo ->
                                viewModel.updateAttributeValue(event.attributeDefinitionId, navigateTo)
                            }
                        }
                    }
                    is DomainItemEvents.DisplayActivityDetail -> onNavigate(ActivityDetailScreen::class.simpleName ?: "")
                    is DomainItemEvents.DisplayObservationDetail -> onNavigate(ActivityDetailScreen::class.simpleName ?: "")

                    is DomainItemEvents.DisplaySafetyRestrictionDetail ->
                                            onNavigate(ActivityDetailScreen::class.simpleName ?: "")
                    is DomainItemEvents.DisplayPreviousDomainItem -> onNavigate("$DOMAINITEM_DETAIL_ROUTE$DOMAINITEM_DETAIL_NAV_ARG_ID=${event.uriPath}")
                    is DomainItemEvents.DisplayPreviousAsset -> onNavigate(DomainItemScreen::class.simpleName ?: "")
                    is DomainItemEvents.DisplayFavorites -> {
                        // The result of the favorites navigation is not used.
                        viewModel.viewModelScope.launch {
                            onNavigateForResult(DomainListScreen::class.simpleName ?: "")
                        }
                    }
                    is DomainItemEvents.TrackLocation -> {
                        viewModel.trackLocation()
                    }
                    is DomainItemEvents.GetGpsFromCurrentOrAverage -> {
                        viewModel.getGpsFromCurrentOrAverage(event.popupDuration)
                    }
                    is DomainItemEvents.GetGpsFromAverage -> {
                        viewModel.getGpsFromAverage(event.popupDuration)
                    }
                    is DomainItemEvents.SearchClicked -> {
                        viewModel.onEvent(AttributeEditorUiEvent.AttributeCategoryNavigation.SearchClicked)
                    }
                    is DomainItemEvents.ResetGeometryClicked -> {
                        viewModel.resetGeometry()
                    }
                    else -> viewModel.raiseEvent(event)
                }
            }
        }

        // Kept as State and read with .value when passed to Content.
        val showBottomSheetActionButtons = viewModel.canCreateDomainItemFromGIS.collectAsState()

        // Attachments sheet visibility and its target
        val showAttachmentsSheet = rememberSaveable { mutableStateOf(false) }
        // Plain remember, unlike showAttachmentsSheet. After recreation the sheet can be visible
        // again while the target is back to ActivityFieldDocument.
        val attachmentTarget = remember {
            mutableStateOf<DocumentActionTarget>(
                DocumentActionTarget.ActivityFieldDocument()
            )
        }

        // The target is written before visibility, so the sheet never opens with the previous
        // target.
        val onAttachEvent = remember(showAttachmentsSheet) {
            { target: DocumentActionTarget, value: Boolean ->
                attachmentTarget.value = target
                showAttachmentsSheet.value = value
            }
        }

        Content(
            modifier = modifier,
            isSaveEnabled = isSaveEnabled,
            isCreate = isCreate,
            uiState = state,
            attributes = state.attributes,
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

        val showStandAloneAttachmentsScreen by viewModel.showStandAloneAttachmentsScreen.collectAsState()
        val showAddAttachmentsSheet by viewModel.showAddAttachmentsSheet.collectAsState()

        // `== true` treats a null flag the same as false.
        if (showStandAloneAttachmentsScreen.first == true) {
            // Grab the clicked field
            val attributeUiState = state.attributes.domainItemAttributes?.values?.firstOrNull {
                showAddAttachmentsSheet.attributeDefinitionId == it.attributeDefinitionId
            }

            StandAloneAttachmentsScreen.Content(
                clickedFieldAttachmentAction = showAddAttachmentsSheet,
                fieldAliasName = attributeUiState?.aliasName,
                attachments = attributeUiState?.fieldSpecificAttachments ?: emptyList(),
                onValueChanged = onFieldValueChanged.value,
                onEvent = onUiEvent.value,
                onBack = remember(viewModel) {
                    { viewModel.hideStandAloneAttachmentsScreen() }
                }
            )
        }

        // Sync Progress Dialog
        if (syncProgressViewState.showProgressDialog) {
            ShowProgressDialog(
                progressDetailText = syncProgressViewState.message,
                onCancelClicked = remember(viewModel) {
                    { viewModel.raiseEvent(DomainItemEvents.SyncCancelled) }
                },
                percentComplete = syncProgressViewState.percentComplete,
                showCancelButton = syncProgressViewState.showCancelButton
            )
        }
        // One dialog at a time. Its content is chosen by the concrete type of the current dialog
        // state.
        viewModel.dialogDelegate.dialogState.value?.let { dialogState ->
            Dialog(
                onDismissRequest = remember(viewModel, dialogState) {
                    {
                        // The dialog state is cleared before onCancelled runs, so that callback
                        // sees no open dialog.
                        viewModel.dialogDelegate.updateDialogState(null)
                        dialogState.onCancelled?.invoke()
                    }
                },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                ),
                content = when (dialogState) {
                    is ShowDateTimePickerDialogState -> dateTimePickerDialogContent(
                        dialogState,
                        scope,
                        viewModel,
                        onNavigateForResult
                    )

                    is ShowAttributeDetailsDialogState -> {
                        dialogAttributeDetailsContent(
                            dialogState = dialogState,
                            viewModel = viewModel,
                            onNavigate = onNavigate,
                            onBack = onBack,
                            onNavigateForResult = onNavigateForResult,
                            scope = scope,
                        )
                    }
                }
            )
        }

        val permissionHost  = documentsUiState
        val permissions     = viewModel.documentsFileDelegate
        val scopeForPrompts = viewModel.viewModelScope

        PermissionsPrompts(
            state = permissionHost,
            permissions = permissions,
            scope = scopeForPrompts,
            goToSettings = remember(viewModel) {
                { state: DocumentsState -> viewModel.openSettings(state) }
            }
        )

        // ---- DPD picker sheet ----
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Keyed on the flag, so the sheet animates only when visibility actually changes.
        LaunchedEffect(showDPDDocumentPicker) {
            if (showDPDDocumentPicker) sheetState.show() else sheetState.hide()
        }

        // The sheet is composed only while the flag is true.
        if (showDPDDocumentPicker) {
            DPDDocumentTreeSheet(
                documentsUiState = documentsUiState,
                viewModel = viewModel,
                sheetState = sheetState,
                onDismiss = remember(scope, sheetState, raiseEvent) {
                    {
                        scope.launch {
                            // OnDraftModeClicked is raised whether hide finishes or throws, so the
                            // view model always learns the picker closed.
                            try {
                                sheetState.hide()
                                raiseEvent(DomainItemEvents.OnDraftModeClicked)
                            } catch (_: Exception) {
                                raiseEvent(DomainItemEvents.OnDraftModeClicked)
                            }
                        }
                    }
                }
            )
        }

        ScreenBottomSheet(
            domainItemSheetContent,
            raiseEvent,
            onFieldValueChanged.value
        )
    }

    @Composable
    fun DisplayGroupSelection(
        scope: CoroutineScope,
        attributesUiState: AttributesUiState,
        displayGroupSheetState: SheetState,
        pagerState: PagerState,
        updateDisplayGroupSheet: (Boolean) -> Unit,
        onRaiseEvent: (DomainItemEvents) -> Unit,
    ) {

        DisplayGroupSheet(
            displayGroupSheetState = displayGroupSheetState,
            attributesUiState = attributesUiState,
            onUpdateImmediatelySelectedIndexClicked = remember(
                scope,
                onRaiseEvent,
                pagerState,
                attributesUiState,
                updateDisplayGroupSheet,
            ) {
                { item ->
                    scope.launch {
                        // Launched in scope, so the click returns at once and the work is
                        // cancelled along with that scope.
                        selectDisplayGroup(
                            onRaiseEvent = onRaiseEvent,
                            pagerState = pagerState,
                            attributesUiState = attributesUiState,
                            updateDisplayGroupSheet = updateDisplayGroupSheet,
                            item = item,
                        )
                    }
                }
            },
            updateDisplayGroupSheet = remember(scope, updateDisplayGroupSheet) {
                {
                    scope.launch {
                        displayGroupSelectionCoroutine(updateDisplayGroupSheet)
                    }
                }
            },
        )
    }

    @Composable
    internal fun ShowNonDisplayGroupFields(
        displayGroupList: List<DisplayGroupsDisplayItem>,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
    ) {
        // Only non-tab groups are shown here, but the index comes from the full list. This assumes
        // the shown pages in customFieldPages line up one-to-one with displayGroupList. With
        // [tabA, tabB, groupC], groupC takes index 2, the third shown page. indexOf returns the
        // first equal entry, so duplicate groups all map to the same page.
        displayGroupList.filter { !it.displayAsTab }.takeIf { it.isNotEmpty() }
            ?.forEach { displayGroup ->
                val index = displayGroupList.indexOf(displayGroup)
                val fields = attributesUiState.customFieldPages
                    ?.filter {
                        it.show
                    }
                    ?.get(index)

                AttributeFields(
                    fields?.fields,
                    attributesUiState,
                    onFieldValueChanged,
                    onUiEvent,
                )
            }
    }

    @Composable
    private fun AttributeFields(
        fields: List<String>?,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
    ) {
        // A null field list, an unknown field name or a hidden attribute draws nothing.
        // key(columnName) keeps each Attribute's composition state tied to its column if the order
        // changes.
        fields?.forEach { fieldName ->
            attributesUiState.domainItemAttributes?.get(fieldName)?.takeIf { it.visible }
                ?.let { customField ->
                    key(customField.columnName) {
                        Attribute(
                            customField,
                            onFieldValueChanged = onFieldValueChanged,
                            onUiEvent = onUiEvent,
                            cellColor = ModusTheme.colors.surface_0,
                        )
                    }
                }
        }
    }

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
        // Passed on as State rather than a plain value, so the sheet recomposes when
        // selectedFeatures emits.
        val selectedItem = identifyFeaturesHelper.selectedFeatures.collectAsState()
        val navTitleList = identifyFeaturesHelper.drillDownNavTitles
        // The flow type, full-screen mode and header are fixed here; callers can only choose
        // whether the action buttons show.
        IdentifyFeaturesBottomSheet.Content(
            bottomSheetScaffoldState = bottomSheetScaffoldState,
            peekHeight = peekHeight,
            content = {},
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onDismissRequest = closeSheet,
            identifyFeaturesHelper = identifyFeaturesHelper,
            onSaveSelectedFeatures = selectedItem,
            drillDownNavTitles = navTitleList,
            flowType = IdentifyFeaturesBottomSheet.FlowType.CREATE_RELATED_ACTIVITY,
            bottomSheetNavigator = bottomSheetNavigator,
            isFullScreen = true,
            headerText = SharedRes.strings.hierarchy_with_count_on_right,
            showActionButtons = showActionButtons,
        )
    }

    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    private fun ScreenBottomSheet(
        state: DomainItemSheetContent,
        raiseEvent: (DomainItemEvents) -> Unit,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    ) {
        // The scope and sheet state are remembered outside the None check, so they survive while
        // the sheet is hidden and shown again.
        val scope = rememberCoroutineScope()
        // The sheet has no half-open stop; it is either fully expanded or hidden.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val windowSizeClass = calculateWindowSizeClass()
        // Medium and Expanded widths both count as tablet, so only Compact widths get the bottom
        // sheet.
        val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

        if (state != DomainItemSheetContent.None) {
            when (isTablet) {
                // Wider screens show the sheet content in a dialog instead of a bottom sheet.
                true -> {
                    // The empty dismiss callback means back presses and taps outside leave the
                    // dialog open; it closes only when the state returns to None.
                    Dialog(
                        onDismissRequest = {},
                    ) {
                        // The dialog path gets the same scope and sheet state as the sheet path,
                        // so the content has one signature for both hosts.
                        ScreenBottomSheetDialogContent(state, onFieldValueChanged, scope, sheetState, raiseEvent)
                    }
                }

                else -> {
                    // The sheet stays below the status bar and display cutout instead of drawing
                    // under them.
                    val sheetModifier = Modifier
                        .statusBarsPadding()
                        .displayCutoutPadding()
                    val shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                    val scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f)
                    val onDismiss = { dismissSheet(scope, sheetState, raiseEvent) }
                    // There is no drag handle, and zero content insets mean the sheet adds no
                    // inset padding of its own.
                    ModalBottomSheet(
                        onDismissRequest = onDismiss,
                        modifier = sheetModifier,
                        sheetState = sheetState,
                        shape = shape,
                        scrimColor = scrimColor,
                        dragHandle = null,
                        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
                    ) {
                        ScreenBottomSheetContent(state, onFieldValueChanged, scope, sheetState, raiseEvent)
                    }
                }
            }
        }
    }

    private fun navigateToRoute(navigator: Navigator, routeString: String) {
        info("DomainItemScreen -  Route- $routeString")
        navigator.navigate(routeString)
    }

    private fun onDocumentResult(
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        documentResult: DocumentResult,
    ) {
        // The handler also gets the scope so it can start more work that outlives this call.
        scope.launch {
            viewModel.handleDocumentResult(documentResult, onNavigateForResult, scope)
        }
    }

    private fun addAttachmentFromDocumentResult(
        viewModel: DomainItemViewModel,
        documentResult: DocumentResult,
    ) {
        // Only one target type can match. Any other target leaves all three ids null.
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
            // An empty document list adds nothing. Selections in any mode other than SINGLE are
            // also ignored here.
            val info = documentResult.documentsInfo.firstOrNull() ?: return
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

    private fun onFieldValueChanged(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        e: AttributeEditorUiEvent.ValueChangedEvent,
    ) {
        info("Selected: ${e.columnName} ${e.value}")
        viewModel.updateField(e.columnName, e.value, onNavigateForResult = onNavigateForResult)
    }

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
                    viewModel.onMapCapture(e, onNavigateForResult)
                }
            }

            is AttributeEditorUiEvent.OnOpenExternalUrlEvent -> {
                scope.launch {
                    localUriHandler.openUri(e.url)
                }
            }

            is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
                // An item without data is passed as id 0. The first callback shows a warning
                // snackbar and the second forwards the target to navigation.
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
                // Every event not handled above goes to the view model, together with both
                // navigation callbacks.
                coroutineScope.launch {
                    viewModel.onAttributeEditorUiEvent(e, onNavigate, onNavigateForResult)
                }
            }
        }
    }

    private fun raiseDomainItemEvent(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit,
        event: DomainItemEvents,
    ) {
        viewModel.raiseEvent(event, onNavigateForResult, onNavigate)
    }

    @Composable
    fun DomainItemContent(
        viewModel: DomainItemViewModel,
        isTablet: Boolean,
    ) {
        val documentsUiState by viewModel.documentsUiState.collectAsState()
        var showAttachmentsSheet by remember { mutableStateOf(false) }
        // The cast widens the state's type to DocumentActionTarget, so targets other than None can
        // be assigned to it later.
        var attachmentTarget by remember { mutableStateOf(DocumentActionTarget.None as DocumentActionTarget) }

        // Remembers which item the attachment action targets and whether the attachments sheet is shown.
        val onDocumentAction = { documentActionTarget: DocumentActionTarget, showAttachment: Boolean ->
            attachmentTarget = documentActionTarget
            showAttachmentsSheet = showAttachment
        }

        val showStandAloneAttachmentsScreen by viewModel.showAttachments.collectAsState()
        val showAddAttachmentsSheet by viewModel.showAddAttachmentsSheet.collectAsState()

        // A null state is ignored, so the view model keeps its last documents state.
        val onDocumentsStateChange = { documentState: DocumentsState? ->
            documentState?.let { viewModel.updateDocumentsUiState(it) }
        }

        @Composable
        fun DPDDocumentTreeSheet() {
            @Composable
            fun Content() {
                // The state is collected again inside this composable, so reading it here ties
                // this scope to documents state changes.
                val documentState by viewModel.documentsUiState.collectAsState()
                // The title depends on the tree mode: choosing a folder and choosing a file each
                // get their own prompt.
                val title = if (documentsUiState.documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
                    text(SharedRes.strings.documents_select_folder)
                } else {
                    text(SharedRes.strings.documents_select_file)
                }
                Column {
                    // On tablets the sheet gets a header with a title, back navigation and close.
                    if (isTablet) {
                        // Back is hidden at the root folder, since there is no parent to go up to.
                        DragHandleWithTitleAndBack(
                            title = title,
                            showDragHandle = true,
                            showBack = !documentsUiState.isRootFolder,
                            onBack = { viewModel.raiseEvent(DomainItemEvents.GoUpOneFolderEvent) },
                            onClose = {
                                viewModel.raiseEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false))
                            },
                        )
                    }
                    // The callbacks are positional: open folder, select file, a file callback that
                    // does nothing here, then select folder.
                    DocumentsView.Content(
                        documentState,
                        { folder: Folder -> viewModel.raiseEvent(DomainItemEvents.OpenFolderEvent(folder.id)) },
                        { file: File -> viewModel.raiseEvent(DomainItemEvents.SelectFileEvent(file)) },
                        { _: File -> },
                        { folder: Folder -> viewModel.raiseEvent(DomainItemEvents.SelectFolderEvent(folder)) },
                    )
                }
            }

            Content()
        }
    }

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

    // Hides the sheet first, then tells the screen that the bottom sheet is closed.
    private fun dismissSheet(scope: CoroutineScope, sheetState: SheetState, raiseEvent: (DomainItemEvents) -> Unit) {
        // hide() suspends until the sheet finishes hiding, so it needs a coroutine. If this job is
        // cancelled first, CloseBottomSheet is never raised.
        scope.launch {
            sheetState.hide()
            raiseEvent(DomainItemEvents.CloseBottomSheet)
        }
    }

    @Composable
    internal fun SheetContent(
        state: DomainItemSheetContent,
        onFieldValueChanged: (managedAttr: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        scope: CoroutineScope,
        sheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit,
    ) {
        // Other sheet contents draw nothing in this method.
        when (state) {
            is DomainItemSheetContent.RenameAttachment -> {
                // The remember keys include state, so the callback is rebuilt when displayItem
                // changes. Without that key, it would send the edit for an older attachment.
                DocumentRenameBottomSheetView(
                    originalName = state.displayItem.attachmentNameWithoutExtension,
                    onNameChanged = remember(onFieldValueChanged, state, scope, sheetState, raiseEvent) { { newName: String ->
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    attributeId = "", event = TypeViewAttachmentsUIEvent.UpdateNameEvent(state.displayItem, newName)
                                )
                            )
                            // The edit is sent right away, before the sheet starts hiding, so a
                            // cancelled hide does not lose the new name.
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    },
                    onDismiss = remember(scope, sheetState, raiseEvent) { { dismissSheet(scope, sheetState, raiseEvent) } },
                )
            }

            is DomainItemSheetContent.ChangeDescriptionAttachment -> {
                DocumentDescriptionBottomSheetView(
                    originalDescription = state.displayItem.attachmentDescription,
                    onDescriptionChanged = remember(onFieldValueChanged, state, scope, sheetState, raiseEvent) { { newDescription: String ->
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    attributeId = "",
                                    event = TypeViewAttachmentsUIEvent.UpdateDescriptionEvent(state.displayItem, newDescription),
                                )
                            )
                            // Same order as the rename case: the new description is sent before
                            // the sheet is dismissed.
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    },
                    onDismiss = remember(scope, sheetState, raiseEvent) { { dismissSheet(scope, sheetState, raiseEvent) } },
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

    // Navigation row of the domain item screen: a pair of floating icon
    // buttons that step through the display groups, and a third button that
    // opens the group list.
    @Composable
    fun DisplayGroupNavigationButton(
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        raiseEvent: (DomainItemEvents) -> Unit
    ) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The navigation buttons compare by id, not by position, so two groups sharing an id
            // would disable a button early.
            val firstDisplayGroup =
                attributesUiState.displayGroupList?.firstOrNull()?.id
            // Despite its name, this is true when the selected group is not the first one, so the
            // left button is disabled only on the first group. If there is no selection, or the
            // list is null or empty while nothing is selected, both ids are null and the button is
            // disabled.
            val isFirstDisplayGroup =
                firstDisplayGroup != selectedDisplayGroupItem?.id
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_Left"),
                buttonStyle = FloatingActionButtonStyle.TERTIARY,
                imageResource = SharedRes.images.chevron_left,
                isEnabled = isFirstDisplayGroup,
                onClick = {
                    var selectedDisplayGroupIndex = 0
                    scope.launch {
                        navigateToPreviousDisplayGroup(
                            selectedDisplayGroupIndex,
                            attributesUiState,
                            selectedDisplayGroupItem,
                            pagerState
                        )
                    }
                    scope.launch(Dispatchers.IO) {
                        // This runs on Dispatchers.IO, separately from the navigation launch
                        // above. The two coroutines have no set order, so the event may be raised
                        // before or after the pager has moved.
                        raiseDisplayGroupEvent(
                            raiseEvent)
                    }
                }
            )
            val lastDisplayGroup =
                attributesUiState.displayGroupList?.lastOrNull()?.id
            // Same rule for the right button: it is disabled when the selected group's id matches
            // the last group's id, including when both are null.
            val isLastDisplayGroup = lastDisplayGroup != selectedDisplayGroupItem?.id
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_Right"),
                buttonStyle = FloatingActionButtonStyle.TERTIARY,
                imageResource = SharedRes.images.chevron_right,
                isEnabled = isLastDisplayGroup,
                onClick = {
                    var selectedDisplayGroupIndex = 0
                    scope.launch {
                        navigateToNextDisplayGroup(
                            selectedDisplayGroupIndex,
                            attributesUiState,
                            selectedDisplayGroupItem,
                            pagerState
                        )
                    }
                    scope.launch(Dispatchers.IO) {
                        raiseDisplayGroupEvent(
                            raiseEvent)
                    }
                }
            )
            // This button has no isEnabled argument and only forwards to onClick.
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_ViewList"),
                buttonStyle = FloatingActionButtonStyle.TERTIARY,
                imageResource = SharedRes.images.ic_view_list,
                onClick = onClick
            )
        }
    }
}



// Composables that show the display group selection sheet, the non-tab
// display group fields, the attribute fields list and the hierarchy bottom
// sheet.



// State helpers for the attachment sheets and the document tree bottom sheet,
// and the tree sheet content composable itself.

// Part of the DomainItemScreen object: the document tree bottom sheet (phones) or dialog
// (tablets) and the small lambda bodies used by the content and display group sections.
// The other parts hold the remaining members.
//
// Members used here, declared in other parts:
//   @Composable private fun domainItemContentDPDDocumentTreeSheetContent(viewModel: DomainItemViewModel, documentsUiState: State<DocumentsState>, isTablet: Boolean)

/**
 * The ColumnScope receiver is what allows weight(1f) to fill the parent's remaining height.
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
    // Padding comes before background, so the bottom 10dp is left unpainted.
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
                header = detailsHeader,
                actionsToExclude = actionsToExclude,
                isOpenInWebEnabled = isOpenInWebEnabled,
                onAction = onQuickActionItemsClicked
            )
        }

        // Only the first page with show set is rendered. This is null when customFieldPages is
        // null or no page is shown.
        val currentTab = attributesUiState.customFieldPages?.let {
            it.firstOrNull { page -> page.show }
        }

        // Throws if domainItemAttributes is null, so callers must fill it before this runs. With
        // no shown tab, fields are empty and saving stays off, because saveEnabled follows the
        // tab's isPageScrollable.
        AttributesPage(
            domainItemAttributes = attributesUiState.domainItemAttributes!!,
            attributes = currentTab?.fields ?: emptyList(),
            saveEnabled = currentTab?.isPageScrollable == true,
            isExtendedWorkflowActionsAvailable = attributesUiState.isWorkflowActionsAvailable,
            onFieldValueChanged = onFieldValueChanged,
            onUiEvent = onUiEvent,
            backgroundColor = ModusTheme.colors.onPrimary
        )

    }
}

/**
 * Slides the paged attribute editor in and out, keeps the selected display group in step with the
 * current page, and shows the Done and optional Cancel buttons below the pager.
 */
@Composable
fun AttributeEditorView(
    showAttributesEditorView: Boolean,
    autoScrollToPageWithValidationError: Boolean,
    maxScreenHeight: Float,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    OnUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
    onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    doneButtonText: String = text(SharedRes.strings.done),
    doneButtonStyle: ButtonStyle = ButtonStyle.SECONDARY,
    cancelButtonStyle: ButtonStyle = ButtonStyle.OUTLINE_SECONDARY,
    onDone: () -> Unit,
    onCancel: () -> Unit = {},
    showCancelButton: Boolean = false,
) {
    VerticalSlideAnimatedVisibility(
        showAttributesEditorView,
        maxHeight = maxScreenHeight.toInt(),
    ) {
        // Restarts when the pager state or selection changes, and reports the group of each page
        // the pager settles on.
        LaunchedEffect(pagerState, selectedDisplayGroupItem) {
            snapshotFlow { pagerState.currentPage }
                .collect { newPage ->
                    val item: CustomFieldPage? =
                        attributesUiState.getVisiblePageAtIndex(
                            index = newPage,
                        )
                    // A page index with no visible page is reported with an empty repeat key and
                    // title.
                    OnUpdateDisplayGroupEvent(
                        DisplayGroupsDisplayItem(
                            repeatKey = item?.repeatKey ?: "",
                            title = item?.displayGroupName ?: "",
                        ),
                    )
                }
        }
        LaunchedEffect(
            autoScrollToPageWithValidationError,
            selectedDisplayGroupItem,
        ) {
            // Only a true value starts a scroll, so it runs when the flag is set or the selection
            // changes while it is set.
            snapshotFlow { autoScrollToPageWithValidationError }
                .distinctUntilChanged()
                .filter { it }
                .collect {
                    // Position of the selected group among the grouped keys; a null or unmatched
                    // selection falls back to the first page.
                    val indexToScroll =
                        attributesUiState.attributesGroupUiState.attributesGroupedByDisplayGroups.keys.withIndex().find {
                            it.value == selectedDisplayGroupItem
                        }?.index
                            ?: 0
                    // Launched in the outer scope so the animation survives a restart of this
                    // effect, since scrolling changes the page, which reports a new display group
                    // and changes its key.
                    scope.launch {
                        // The index comes from the grouped keys, not the visible pages, so it is
                        // clamped to the visible page count before scrolling.
                        pagerState.animateScrollToPage(indexToScroll.coerceIn(0, attributesUiState.getVisiblePageCount()))
                    }
                }
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Show the location status when the current page has a location field
            val showMap =
                attributesUiState
                    .getVisiblePageAtIndex(pagerState.currentPage)
                    ?.hasLocationField == true
            // Reading currentPage here makes the status row appear or disappear as the user
            // swipes.
            if (showMap) {
                LocationStatus(
                    Modifier
                        .fillMaxWidth()
                        .background(ModusTheme.colors.primaryContainer)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }

            HorizontalPager(
                state = pagerState,
                modifier =
                    Modifier
                        .weight(1f)
                        .background(ModusTheme.colors.background),
            ) { pageIndex ->
                val attributesItemUiState = attributesUiState.getVisiblePageAtIndex(pageIndex)
                // An index with no visible page leaves that page blank.
                attributesItemUiState?.let {
                    AttributesEditorView(
                        attributesItemUiState,
                        onUiEvent,
                        onFieldValueChanged,
                    )
                }
            }
            //  ⚠️ The .weight() modifier can only be used within a Row, Column, or FlowRow
            Column(
                modifier = Modifier.background(ModusTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                HorizontalDivider(
                    modifier = Modifier.background(ModusTheme.colors.outline),
                )
                ModusButton(
                    text = doneButtonText,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                            .kmpTestTag("Done"),
                    trailingIcon = null,
                    style = doneButtonStyle,
                    onClick = { onDone() },
                )
                if (showCancelButton) {
                    ModusButton(
                        text = text(SharedRes.strings.cancel),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                                .kmpTestTag("Cancel"),
                        trailingIcon = null,
                        style = cancelButtonStyle,
                        onClick = { onCancel() },
                    )
                }
            }
        }
    }
}

@Composable
private fun BoxScope.SubmitButton(
    onClick: () -> Unit
) {
    // Aligning to BottomCenter needs the BoxScope receiver. Padding after fillMaxWidth keeps the
    // full width and insets the button inside it.
    ModusButton(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .kmpTestTag("Submit"),
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.PRIMARY,
        label = text(SharedRes.strings.submit),
        rightIcon = null,
        onClick = onClick
    )
}

@Composable
private fun BoxScope.TakeActionButton(
    onClick: () -> Unit
) {
    // Unlike Submit, this button carries a trailing chevron.
    ModusButton(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .kmpTestTag("Take Action"),
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.PRIMARY,
        label = text(SharedRes.strings.take_action),
        rightIcon = SharedRes.images.chevron_right,
        onClick = onClick
    )
}

@Composable
fun DisplayGroupList(
    state: List<DisplayGroupsDisplayItem>?,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit,
    showChevronIcon: Boolean = true
) {
    // A null list draws nothing.
    state?.let {
        // Only groups marked displayAsTab are listed.
        it.filter {
            it.displayAsTab
        }.forEach {
            // Error count is only shown when it is positive
            val errorCount = it.errorCount.takeIf {o -> o > 0 }?.let { "$it" } ?: ""
            // The empty string doubles as the no-error flag: a count of 3 gives "3" and the error
            // background, while 0 or a negative count gives "" and the plain surface.
            Column(
                modifier =
                    Modifier.background(
                        if (errorCount.isNotEmpty())
                            ModusTheme.colors.errorContainer
                        else
                            ModusTheme.colors.surface
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CommonListItemView(
                    title = it.title,
                    errorRate = errorCount,
                    primaryItemCount = it.showItemCount,
                    itemsCount = it.itemsCount,
                    completedCount = it.completedCount,
                    progress = it.displayProgress,
                    trailingIcon = SharedRes.images.chevron_right,
                    onClick = remember(onDisplayGroupSelected, it) { { onDisplayGroupSelected(it) } }
                )
            }
        }
    }
}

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
                    showCloseButton = true,
                    onBackClick = onClose)
            }
        },
        contentWindowInsets = { WindowInsets(0) }
    ) {
    }
}

// A single captured document goes through the document properties screen first;
// several captured documents are stored directly.
suspend fun onImageCaptureCompletion(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (
        commentId: Long?,
        path: String,
        name: String,
        extension: String,
        attributeDefinitionId: String?,
        uploadOperationId: String?,
        description: String?,
        fieldColumnName: String?,
        isFromCameModule: Boolean
    ) -> Unit
) {
   var attributeDefinitionId: String? = null
   var columnName: String? = null

   // Only an activity field target supplies an attribute definition and column; they stay null
   // otherwise.
   documentResult.documentActionTarget.let { target ->
       if (target is DocumentActionTarget.ActivityFieldDocument) {
           attributeDefinitionId = target.attributeDefinitionId
           columnName = target.columnName
       }
   }

    // Extract commentId if this is a comment document
    var commentId: Long? = null
    documentResult.documentActionTarget.let { target ->
        if (target is DocumentActionTarget.ActivityCommentDocument) {
            commentId = target.commentId
        }
    }


    // An empty documentsInfo also takes the multiple-documents branch, where the loop adds
    // nothing.
    if (documentResult.documentsInfo.size == 1) {
        onImageCaptureCompletionHandleSingleDocument(
            documentResult,
            folderId,
            internalId,
            attributeDefinitionId,
            onNavigateForResult,
            addAttachmentToDb,
            commentId,
            columnName
        )
    } else {
        onImageCaptureCompletionHandleMultipleDocuments(
            documentResult,
            addAttachmentToDb,
            commentId,
            attributeDefinitionId,
            columnName
        )
    }
}

/**
 * Sends the captured file to the properties screen and stores what comes back, marked as coming
 * from the camera module.
 */
private suspend fun onImageCaptureCompletionHandleSingleDocument(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    attributeDefinitionId: String?,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (
        commentId: Long?,
        path: String,
        name: String,
        extension: String,
        attributeDefinitionId: String?,
        uploadOperationId: String?,
        description: String?,
        fieldColumnName: String?,
        isFromCameModule: Boolean
    ) -> Unit,
    commentId: Long?,
    columnName: String?
) {
    val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
    // A null EXIF map is sent as an empty JSON object. The JSON is URL-encoded next so that it
    // fits in a single query parameter.
    val exifDataJson = Json.encodeToString(MapSerializer(String.serializer(), String.serializer().nullable), documentInfo.exifData ?: emptyMap())
    val encodedExifData = exifDataJson.encodeURLParam()

    var rawRoute = "/documents-properties-view"
        .addQueryParamToRoutePath("DOCUMENT_PATH_KEY", documentInfo.fullPath)
        .addQueryParamToRoutePath("DOCUMENT_NAME", documentInfo.fileName)
        .addQueryParamToRoutePath("FOLDER_ID", folderId)
        .addQueryParamToRoutePath("FILE_EXTENSION", documentInfo.fileExtension)
        .addQueryParamToRoutePath("DOCUMENT_TYPE", documentResult.cameraDocumentType.toString())
        .addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)
    // Optional parameters go into the route only when they are present.
    internalId?.let {
        rawRoute = rawRoute.addQueryParamToRoutePath("RELATED_INTERNAL_ID", it)
    }
    attributeDefinitionId?.let {
        rawRoute = rawRoute.addQueryParamToRoutePath("ATTRIBUTE_DEFINITION_ID", it)
    }

    // The screen's result is untyped, so only a DocumentResult gets stored; any other value,
    // including null, adds nothing.
    val result = onNavigateForResult(rawRoute)

    if (result is DocumentResult) {
        // Only the first document the properties screen returns is stored, with the description
        // entered there; an empty list stores nothing.
        val resultInfo = result.documentsInfo.firstOrNull() ?: return
        addAttachmentToDb(
            commentId,
            resultInfo.fullPath,
            resultInfo.fileName,
            resultInfo.fileExtension,
            attributeDefinitionId,
            null,
            resultInfo.description,
            columnName,
            true
        )
    }


}

/**
 * Stores every captured document as is, with the same comment, attribute and column for each,
 * marked as not coming from the camera module.
 */
private fun onImageCaptureCompletionHandleMultipleDocuments(
    documentResult: DocumentResult,
    addAttachmentToDb: (
        commentId: Long?,
        path: String,
        name: String,
        extension: String,
        attributeDefinitionId: String?,
        uploadOperationId: String?,
        description: String?,
        fieldColumnName: String?,
        isFromCameModule: Boolean
    ) -> Unit,
    commentId: Long?,
    attributeDefinitionId: String?,
    columnName: String?
) {
    documentResult.documentsInfo.forEach { documentResult ->
        //Here we don't show document properties screen, so we directly add the document
        addAttachmentToDb(
            commentId,
            documentResult.fullPath,
            documentResult.fileName,
            documentResult.fileExtension,
            attributeDefinitionId,
            null,
            documentResult.description,
            columnName,
            false
        )
    }
}

// Define offset calculation functions for slide animations
private fun horizontalSlideOffset1(offsetValue: Int, it: Int): Int = offsetValue
private fun horizontalSlideOffset2(offsetValue: Int, it: Int): Int = offsetValue
private fun verticalSlideOffset1(offsetValue: Int, it: Int): Int = offsetValue
private fun verticalSlideOffset2(offsetValue: Int, it: Int): Int = offsetValue

private fun LazyListScope.attributesLoadingItems() {
    // Twenty placeholder rows are shown while the attributes load.
    val items = (1..20).toList()
    items(
        count = items.size,
        itemContent = {
            LoadingDataRow()
        }
    )
}
