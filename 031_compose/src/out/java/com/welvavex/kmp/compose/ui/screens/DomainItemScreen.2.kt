/*
 * Assembles the domain item editing screen from its view model. It collects the view model's state
 * flows and routes results from media capture, the file picker and the barcode scanner back into
 * it. It builds handlers that turn attribute edits into navigation to attachment, dynamic-field or
 * linked-summary routes, or into value updates that fire script triggers. After Content it emits
 * the standalone attachments screen, the progress and alert dialogs, the permission prompts and
 * the bottom sheets. The saveable isAttachmentQuickActionClicked flag is shared across these
 * paths: Content sets it, the document tree sheet reads it, and capture or file-pick results clear
 * it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetValue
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
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.ConstructDocumentTreeBottomSheet
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Groups the composable that builds the domain item screen from a DomainItemViewModel and
 * navigation callbacks.
 */
class DomainItemScreen {

    /**
     * onNavigate starts navigation without waiting, while onNavigateForResult suspends until the
     * target route returns. Every call here discards the returned value. isCreate is only
     * forwarded to Content.
     */
    @Composable
    private fun DomainItemContent(
        viewModel: DomainItemViewModel,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        modifier: Modifier,
        isCreate: Boolean = false,
        onBack: () -> Unit,
    ) {
        // Each collectAsState below recomposes this function whenever its flow emits, so every
        // overlay further down is re-evaluated against the latest values.
        val domainItemUiState by viewModel.domainItemUiState.collectAsState()
        val isSaveEnabled by viewModel.enableSaveButtonState.collectAsState()
        val showAttributesEditorView by viewModel.showAttributesEditorView.collectAsState()
        val selectedDisplayGroupItem by viewModel.selectedDisplayGroupItem.collectAsState()
        val autoScrollToPageWithValidationError by viewModel.autoScrollToPageWithValidationError.collectAsState()
        val showDPDDocumentPicker by viewModel.showDPDDocumentPicker.collectAsState()
        // Read at the end by ScreenBottomSheet to decide which sheet content, if any, is drawn.
        val domainItemSheetContent by
        viewModel.domainItemSheetContent.collectAsState()

        // Both the documents state and the barcode state are also passed to the permission prompt
        // composables near the end, which write the next state back through the view model.
        val documentsUiState: DocumentsState by viewModel.documentsUiState.collectAsState()
        val barcodeUiState: BarcodeState by viewModel.barcodeUiState.collectAsState()
        // Captured by the remembered onUiEvent lambda and used to open links for OpenLinkEvent.
        val localUriHandler = LocalUriHandler.current

        val coroutineScope = rememberCoroutineScope()
        // This scope belongs to the composition, so jobs launched on it are cancelled when the
        // screen leaves composition. Jobs launched on viewModel.viewModelScope are not cancelled
        // that way.
        val scope = rememberCoroutineScope()

        // Drives the progress dialog further down, including its message, percentage and whether a
        // cancel button is shown.
        val syncProgressViewState by viewModel.syncProgessViewState.collectAsState()

        // rememberSaveable keeps the flag across recreation. onAttachQuickActionClicked sets it.
        // The capture callback clears it after any navigation returns, and the file-picker
        // callback clears it on every result.
        val isAttachmentQuickActionClicked = rememberSaveable { mutableStateOf(false) }

        BindEffect(viewModel.documentsFileDelegate.permissionsController)

        // This registration runs in the composition body, so the callback is registered again on
        // each recomposition. Only captured documents are handed to the view model; errors and
        // cancellation fall through without action. The quick-action check below runs for every
        // result.
        viewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete(
            mediaCaptureResult = { result: DocumentResult ->
                when (result) {
                    is DocumentResult.CapturedDocument -> {

                        // Offload file attach processing to the ViewModel
                        viewModel.onAttachDocumentFileResultReceived(result)
                    }

                    is DocumentResult.Error -> {
                    }

                    DocumentResult.Cancelled -> {
                    }

                    else -> {
                    }
                }

                scope.launch {

                    // Reads the view model's current state at launch time rather than the composed
                    // snapshot. It takes the first attribute whose category is Attachment.
                    // targetField is null when there is no attribute map or no attachment
                    // attribute, and then the route gets an empty definition id.
                    val targetField = viewModel.domainItemUiState.value
                        .attributes
                        .domainItemAttributes
                        ?.values
                        ?.firstOrNull { attribute ->
                            when (attribute.attributeCategory.value) {
                                is DomainItemAttributeCategoryUiState.Attachment -> true
                                else -> false
                            }
                        }

                    // The flag is cleared after any navigation returns, so the next
                    // capture that was not started by the quick action will not navigate.
                    if (isAttachmentQuickActionClicked.value) {
                        // Only a captured document navigates. An error or cancellation reaches the
                        // clearing line below without navigating.
                        if (result is DocumentResult.CapturedDocument) {
                            // Suspends until the add-attachment screen returns, so the flag stays
                            // set for the whole time that screen is open.
                            onNavigateForResult(
                                DomainItemScreenNavigationRoutes.getAddAttachmentRoute(
                                    attributeDefinitionId = targetField?.attributeDefinitionId ?: "",
                                    linkType = "Document",
                                    isQuickUploadedAttachmentSelected = true,
                                ),
                            )
                        }
                        isAttachmentQuickActionClicked.value = false
                    }
                }
            },
        )

        // The file picker forwards captured documents the same way but never navigates. It clears
        // the quick-action flag for every result. For example, a quick action followed by a file
        // pick attaches the file and leaves the flag false.
        viewModel.documentsFileDelegate.filePicker.handleOnFileSelected { result ->
            when (result) {
                is DocumentResult.CapturedDocument -> {
                    // Offload to ViewModel for processing and state update
                    viewModel.onAttachDocumentFileResultReceived(result)
                }

                is DocumentResult.Error -> {
                }

                DocumentResult.Cancelled -> {
                }

                else -> {
                }
            }
            isAttachmentQuickActionClicked.value = false
        }

        // The barcodeUiState delegate is read when the scan arrives, so it gives the current
        // state. Only a Data state with a non-null target field is processed; every other case
        // clears the barcode resources.
        viewModel.barcodeDelegate.barcodeScanner.ScannerResult(
            onScannerResult = { barcode: String ->
                val currentState = barcodeUiState

                if (currentState is BarcodeState.Data) {
                    val targetField = currentState.targetField
                    if (targetField != null) {
                        // Handle barcode scan asynchronously and check validation
                        scope.launch(Dispatchers.Unconfined) {
                            try {
                                viewModel.handleBarcodeData(barcode, targetField)
                            } catch (e: Exception) {
                                // Clear resources on failure
                                viewModel.clearBarcodeResources()
                            }
                        }
                    } else {
                        // No target field, just clear resources
                        viewModel.clearBarcodeResources()
                    }
                } else {
                    // Invalid state, clear resources
                    viewModel.clearBarcodeResources()
                }
            },
        )

        // remember has no keys and the state is never reassigned. The lambda therefore keeps the
        // viewModel and onNavigateForResult from the first composition. It launches on
        // viewModelScope, so its navigation work is not tied to this composition.
        val onFieldValueChanged = remember {
            mutableStateOf<(AttributeEditorUiEvent.ValueChangedEvent) -> Unit>(
                { event ->
                    viewModel.viewModelScope.launch {
                        // Looks up the edited field's own attribute in its parent display group by
                        // definition id. A null anywhere in the chain makes the check false, and
                        // the event falls through to the next branch.
                        if (event.targetFieldUiState?.parentDisplayGroupItem?.domainItemAttributes?.values?.find {
                                it.attributeDefinitionId == event.targetFieldUiState.attributeDefinitionId
                            }?.attributeCategory?.value is DomainItemAttributeCategoryUiState.Attachment
                        ) {
                            val targetField = event.targetFieldUiState
                            // Only the link type's type property goes into the attachment route,
                            // while the dynamic-field branch below passes the whole link type.
                            val targetLinkType =
                                DomainItemScreenNavigationRoutes.getDomainItemLinkType(
                                    targetField.fieldValue.fieldDataType,
                                ).type
                            onNavigateForResult(
                                DomainItemScreenNavigationRoutes.getAddAttachmentRoute(
                                    targetField.attributeDefinitionId,
                                    linkType = targetLinkType,
                                ),
                            )
                        } else if (event.targetFieldUiState?.parentDisplayGroupItem?.groupType == DisplayGroupTypeUiState.DYNAMIC_FIELD) {
                            val targetField = event.targetFieldUiState
                            val targetLinkType =
                                DomainItemScreenNavigationRoutes.getDomainItemLinkType(
                                    targetField.fieldValue.fieldDataType,
                                )
                            onNavigateForResult(
                                DomainItemScreenNavigationRoutes.getDomainItemDynamicFieldRoute(
                                    attributeDefinitionId = targetField.attributeDefinitionId,
                                    linkType = targetLinkType,
                                ),
                            )
                        } else {
                            // updateAttributeFieldValue reports whether the change was accepted.
                            // When it returns false, nothing is navigated.
                            val fieldChangeOutcome =
                                viewModel.updateAttributeFieldValue(event)
                            if (fieldChangeOutcome) {
                                // The domain item id is the text of the first field of the
                                // attribute whose category is UniqueIdentifier. It becomes an
                                // empty string when no such attribute or field exists.
                                val targetDomainItemId =
                                    (viewModel.domainItemUiState.value
                                        .attributes
                                        .domainItemAttributes
                                        ?.values
                                        ?.find {
                                            (it.attributeCategory.value is DomainItemAttributeCategoryUiState.UniqueIdentifier)
                                        }
                                        ?.fields
                                        ?.firstOrNull()
                                        ?.fieldValue
                                        ?.text)
                                        .orEmpty()
                                // The missing target field ids default to empty strings rather
                                // than stopping the navigation.
                                onNavigateForResult(
                                    DomainItemScreenNavigationRoutes.getDomainItemLinkedSummaryRoute(
                                        domainItemAttributeDefinitionId = event.targetFieldUiState?.attributeDefinitionId.orEmpty(),
                                        domainItemAttributeValueId = event.targetFieldUiState?.fieldValue?.domainItemlinkedTo.orEmpty(),
                                        domainItemId = targetDomainItemId,
                                    ),
                                )
                            }
                        }
                    }
                },
            )
        }
        // Like onFieldValueChanged, this is remembered once without keys. It handles
        // ValueChangedEvent differently: the attachment route gets no link type, a dynamic field
        // uses onNavigate without waiting, and an accepted value fires script events instead of
        // opening the linked summary.
        val onUiEvent = remember {
            mutableStateOf<(AttributeEditorUiEvent) -> Unit>({ event: AttributeEditorUiEvent ->
                when (event) {
                    is AttributeEditorUiEvent.SaveEvent -> {
                        // The linked value id is attached first. The coroutine below then reads
                        // the view model state after that update.
                        viewModel.addLinkedDomainItemAttributeValueIdToAttribute(
                            event.targetFieldUiState,
                        )

                        // After link save, run script only when current field requires trigger.
                        scope.launch {
                            val finalState = viewModel.domainItemUiState.value
                            // All three conditions must hold. For example, a
                            // DomainItemFieldValueDisplayItem whose scriptTriggerOn is "onlyonce",
                            // with a non-null scriptAttributeEvent in the state, fires the
                            // trigger. Any other save only links the value.
                            val shouldRunTriggerScript =
                                (event.targetFieldUiState is DomainItemFieldValueDisplayItem) &&
                                    (event.targetFieldUiState.fieldValue.scriptTriggerOn == "onlyonce") &&
                                    finalState.attributes.scriptAttributeEvent != null

                            if (shouldRunTriggerScript) {
                                // The trigger event carries the field returned by
                                // updateIsEditedField. It is raised before the clear event for the
                                // same field.
                                viewModel.raiseEvent(
                                    DomainItemEvents.CodeSnippetsEvent(
                                        CodeSnippetTriggerEvents.TRIGGER,
                                        viewModel.updateIsEditedField(
                                            event.targetFieldUiState as DomainItemFieldValueDisplayItem,
                                        ),
                                    ),
                                )
                                viewModel.raiseEvent(
                                    DomainItemEvents.CleartriggerScriptAttributeEvent(event.targetFieldUiState),
                                )
                            }
                        }
                    }

                    is AttributeEditorUiEvent.ValueChangedEvent -> {
                        // Uses the same parent-group lookup as onFieldValueChanged to detect an
                        // attachment attribute.
                        if (event.targetFieldUiState?.parentDisplayGroupItem?.domainItemAttributes?.values?.find {
                                it.attributeDefinitionId == event.targetFieldUiState.attributeDefinitionId
                            }?.attributeCategory?.value is DomainItemAttributeCategoryUiState.Attachment
                        ) {
                            // This branch launches on the composition scope, unlike the
                            // viewModelScope used by onFieldValueChanged.
                            scope.launch { onNavigateForResult(DomainItemScreenNavigationRoutes.getAddAttachmentRoute(event.targetFieldUiState.attributeDefinitionId)) }
                        } else if (event.targetFieldUiState?.parentDisplayGroupItem?.groupType == DisplayGroupTypeUiState.DYNAMIC_FIELD) {
                            val linkType =
                                DomainItemScreenNavigationRoutes.getDomainItemLinkType(
                                    event.targetFieldUiState.fieldValue.fieldDataType,
                                )
                            onNavigate(
                                DomainItemScreenNavigationRoutes.getDomainItemDynamicFieldRoute(
                                    attributeDefinitionId = event.targetFieldUiState.attributeDefinitionId,
                                    linkType = linkType,
                                ),
                            )
                        } else {
                            // Here an accepted value fires the script trigger, and scriptTriggerOn
                            // is not checked as it is on save.
                            val result = viewModel.updateAttributeFieldValue(event)

                            // Execute code snippet event after validation and updating field value
                            if (result) {
                                // Trigger first, then clear, in the same order as the save path.
                                viewModel.raiseEvent(
                                    DomainItemEvents.CodeSnippetsEvent(
                                        CodeSnippetTriggerEvents.TRIGGER,
                                        viewModel.updateIsEditedField(event.targetFieldUiState),
                                    ),
                                )
                                viewModel.raiseEvent(
                                    DomainItemEvents.CleartriggerScriptAttributeEvent(
                                        event.targetFieldUiState,
                                    ),
                                )
                            }
                        }
                    }

                    is AttributeEditorUiEvent.NavigateToPOISelectionFieldEvent -> {
                        viewModel.raiseEvent(DomainItemEvents.PoiTypeHubEvent)
                    }
                    is AttributeEditorUiEvent.OpenLinkEvent -> {
                        // Opens the link with the LocalUriHandler captured on the first
                        // composition.
                        viewModel.launchUrl(event.url, localUriHandler)
                    }

                    else -> Unit
                }
            })
        }

        // Unlike the two handlers above, this one is keyed, so it is rebuilt when the view model
        // or either navigation callback changes. Each event runs handleDomainItemSideEffectAction
        // on viewModelScope with the current callbacks. It is separate from viewModel.raiseEvent,
        // which other call sites use directly.
        val raiseEvent: (DomainItemEvents) -> Unit =
            remember(viewModel, onNavigate, onNavigateForResult) {
                { domainItemEvent ->
                    viewModel.viewModelScope.launch {
                        viewModel.handleDomainItemSideEffectAction(
                            domainItemEvent = domainItemEvent,
                            onNavigateForResult = onNavigateForResult,
                            onNavigate = onNavigate,
                        )
                    }
                }
            }

        // canCreateDomainItemFromGIS decides whether Content shows the bottom sheet action
        // buttons.
        val showBottomSheetActionButtons by viewModel.canCreateDomainItemFromGIS.collectAsState()

        // In this function, only onAttachEvent sets this flag, and it only ever sets it to true.
        val showAttachmentsSheet = rememberSaveable { mutableStateOf(false) }
        // Plain remember, so after recreation the target falls back to the default
        // ActivityFieldDocument.
        val attachmentTarget = remember { mutableStateOf<DocumentActionTarget>(DocumentActionTarget.ActivityFieldDocument()) }

        // Always records the target. For example, (target, false) updates the target but leaves
        // the sheet flag as it was.
        val onAttachEvent: (DocumentActionTarget, Boolean) -> Unit = { target, showBottomSheet ->
            attachmentTarget.value = target
            // avoid opening sheet if caller asked for direct quick-action
            if (showBottomSheet) showAttachmentsSheet.value = true
        }

        val onAttachQuickActionClicked: (Boolean) -> Unit = { clicked ->
            isAttachmentQuickActionClicked.value = clicked
        }

        // Content receives the current values of the remembered handler states, along with the
        // attachment sheet flag and target.
        Content(
            modifier = modifier,
            isSaveEnabled = isSaveEnabled,
            isCreate = isCreate,
            domainItemUiState = domainItemUiState,
            attributesUiState = domainItemUiState.attributes,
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
            showBottomSheetActionButtons = showBottomSheetActionButtons,
            showAttachmentsSheet = showAttachmentsSheet.value,
            attachmentContext = attachmentTarget.value,
            onAttachEvent = onAttachEvent,
            onAttachQuickActionClicked = onAttachQuickActionClicked,
        )

        // The standalone screen is shown only when the first component is exactly true; false or
        // null hides it.
        val stateSnapshot = viewModel.showStandAloneAttachmentsScreen.collectAsState().value
        val addAttachmentsFieldSheetState =
            viewModel.showAddAttachmentsSheet.collectAsState().value

        // After the state is set for showing the standalone screen, show it
        if (stateSnapshot.first == true) {

            // find the attribute the attachments sheet belongs to
            val attrField = domainItemUiState
                .attributes
                .domainItemAttributes
                ?.values?.find {
                    // Matches the sheet's attribute definition id. When there is no match, the
                    // alias is null and the attachment list is empty.
                    it.attributeDefinitionId == addAttachmentsFieldSheetState.attributeDefinitionId
                }

            // Reuses the same field and UI event handlers as the main content. Closing it calls
            // hideStandAloneAttachmentsScreen.
            StandAloneAttachmentsScreen.Content(
                addAttachmentsFieldSheetState,
                attrField?.aliasName,
                attrField?.fieldSpecificAttachments ?: emptyList(),
                onFieldValueChanged.value,
                onUiEvent.value,
                {
                    viewModel.hideStandAloneAttachmentsScreen()
                },
            )
        }

        // Cancelling raises SyncCancelled through viewModel.raiseEvent rather than through the
        // local side-effect handler.
        if (syncProgressViewState.showProgressDialog) {
            ShowProgressDialog(
                syncProgressViewState.message,
                {
                    viewModel.raiseEvent(DomainItemEvents.SyncCancelled)
                },
                syncProgressViewState.percentComplete,
                syncProgressViewState.showCancelButton,
            )
        }

        // skipPartiallyExpanded means this sheet is either fully expanded or hidden.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // A null dialog state means neither the list sheet nor the plain dialog is composed.
        val dialogState = viewModel.dialogDelegate.dialogState.value
        dialogState?.let { currentDialog ->
            val listDialogTypes = listOf(
                DialogType.LIST_CONTENT,
                DialogType.LIST_WITH_DRILL_DOWN,
                DialogType.LIST_WITH_SELECT_AND_SUBMIT,
            )
            // The three list types are shown in the responsive bottom sheet, and every other type
            // uses a plain Dialog.
            val isListDialog = listDialogTypes.contains(currentDialog.dialogType)

            // The dialog state is cleared only if the sheet actually ended Hidden once the hide
            // job completes. For a plain Dialog the sheet was never shown, so it is already Hidden
            // and the state is cleared.
            fun dismissDialog() {
                scope.launch { sheetState.hide() }.invokeOnCompletion {
                    if (sheetState.currentValue == SheetValue.Hidden) {
                        viewModel.dialogDelegate.updateDialogState(null)
                    }
                }
            }

            if (isListDialog) {
                // A missing title is shown as an empty string.
                val listTitle = currentDialog.dialogTitle ?: ""

                ResponsiveBottomSheetDialog(
                    true,
                    sheetState,
                    listTitle,
                    properties = DialogProperties(
                        dismissOnBackPress = true,
                        dismissOnClickOutside = true,
                    ),
                    onDismiss = { dismissDialog() },
                    content = { openQuickUploadScreen -> },
                )
            } else {
                // Plain dialog for the other types
                Dialog(
                    onDismissRequest = { dismissDialog() },
                    properties = DialogProperties(
                        dismissOnBackPress = true,
                        dismissOnClickOutside = true,
                    ),
                    content = { },
                )
            }
        }

        // Shown while the script alert state is non-null. Text edits go back as TEXT_CHANGED
        // copies carrying the new text, and dismissal is reported as a NEGATIVE action.
        viewModel.scriptHelper.alertDialogDelegate.dialogState.value?.let { scriptDialogState ->
            GenericDialog(
                dialogTextValue = "",
                properties = GenericDialogProperties(
                    dialogTitle = scriptDialogState.dialogTitle,
                    dialogText = scriptDialogState.textContent,
                    positiveButtonText = scriptDialogState.positiveButtonText,
                    negativeButtonText = scriptDialogState.negativeButtonText,
                    positiveBtnStyle = ButtonStyle.TEXT_ONLY,
                    negativeBtnStyle = ButtonStyle.TEXT_ONLY,
                    dialogTitleStyle = ModusTheme.typography.h3,
                    dialogTextStyle = ModusTheme.typography.body1,
                    isCancellable = scriptDialogState.isCancellable,
                ),
                onValueChange = { newValue ->
                    // Update the dialog state's textContent so the script can read it
                    viewModel.handleScriptDialogAction(
                        scriptDialogState.copy(
                            textContent = newValue,
                            dialogAction = DialogAction.TEXT_CHANGED,
                        ),

                    )
                },
                onDismiss = {
                    val cancelAction = scriptDialogState.copy(
                        dialogAction = DialogAction.NEGATIVE,
                    )
                    viewModel.handleScriptDialogAction(cancelAction)
                },
            ) {}
        }

        // The documents prompts receive viewModelScope for their work.
        val documentsStateForPermissions = documentsUiState
        PermissionsPrompts(
            uiState = documentsStateForPermissions,
            filesDelegate = viewModel.documentsFileDelegate,
            viewModelScope = viewModel.viewModelScope,
            onDocumentsStateChanged = { nextState ->
                viewModel.updateDocumentsUiState(nextState)
            },
        )

        val barcodeStateForPermissions = barcodeUiState
        // The barcode prompts receive the composition scope, so their jobs end when the screen
        // leaves composition.
        BarcodePermissionsPrompts(
            uiState = barcodeStateForPermissions,
            barcodeDelegate = viewModel.barcodeDelegate,
            scope = scope,
            onBarcodeStateChanged = { nextState ->
                viewModel.updateBarcodeUiState(nextState)
            },
        )

        // DPD DocumentTree Sheet State
        val dpdDocumentTreeSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // Launch the sheet when showDPDDocumentPicker is true
        LaunchedEffect(showDPDDocumentPicker) {
            // The effect restarts whenever the flag changes but only shows the sheet when it
            // becomes true. When it is false, the sheet below is simply not composed.
            if (showDPDDocumentPicker) {
                dpdDocumentTreeSheetState.show()
            }
        }

        // DPD Document Picker Sheet
        if (showDPDDocumentPicker) {
            // Receives the quick-action flag and sends its events straight to
            // viewModel.raiseEvent.
            ConstructDocumentTreeBottomSheet(
                documentsUiState = documentsUiState,
                sheetState = dpdDocumentTreeSheetState,
                isAttachmentQuickActionClicked = isAttachmentQuickActionClicked.value,
                raiseEvent = { event -> viewModel.raiseEvent(event) },
                onDismissRequest = {
                    scope.launch {
                        // hide suspends until the sheet animation finishes.
                        // DismissDPDDocumentPicker goes through the local side-effect handler only
                        // if the sheet is no longer visible afterwards.
                        dpdDocumentTreeSheetState.hide()
                        if (!dpdDocumentTreeSheetState.isVisible) {
                            raiseEvent(
                                DomainItemEvents.DismissDPDDocumentPicker,
                            )
                        }
                    }
                },
            )
        }

        // If the domainItemSheetContent is to show any composable as sheet then draw that sheet here
        ScreenBottomSheet(
            domainItemSheetContent,
            raiseEvent,
            onFieldValueChanged.value,
        )
    }
}
