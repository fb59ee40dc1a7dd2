package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.permissions.compose.BindEffect
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

object DomainItemScreen {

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

}
