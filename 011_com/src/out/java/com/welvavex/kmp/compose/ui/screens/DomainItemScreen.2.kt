/*
 * DomainItemContent collects the view model's state flows into Compose state, lays out the screen
 * through Content, and then adds overlays: the stand-alone attachments screen, a sync progress
 * dialog, the view model's dialog, a script alert dialog, permission prompts, the document tree
 * sheet and ScreenBottomSheet. Results from media capture, the file picker and the barcode scanner
 * come back through callbacks registered on the view model's delegates and are passed to view
 * model methods. The saveable flag isAttachmentQuickActionClicked is shared by these callbacks.
 * When it is set, a captured or picked file is opened or sent on for navigation instead of going
 * through the add-attachment flow, and the flag is cleared once used. Editor and screen events
 * reach the view model through lambdas that also carry the navigation callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.LaunchedEffect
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
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.presenter.domainitem.DialogAction
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemScreen {

    // Collects the view model state and wires the pickers, scanners, dialogs and sheets around the screen content.
    @Composable
    private fun DomainItemContent(
        viewModel: DomainItemViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        modifier: Modifier,
        isCreate: Boolean = false,
        onBack: () -> Unit
    ) {
        // Passed as scope to onAttributeEditorUiEvent. The separate uiScope below runs capture
        // handling, barcode lookups and sheet dismissal. Both scopes are tied to this composition,
        // so their coroutines are cancelled when the content leaves composition.
        val scope = rememberCoroutineScope()

        // The whole state goes to Content. Its attributes are also searched further down to find
        // the attribute shown on the stand-alone attachments screen.
        val state by viewModel.domainItemUiState.collectAsState()
        val isSaveEnabled by viewModel.enableSaveButtonState.collectAsState()
        val showAttributesEditorView by viewModel.showAttributesEditorView.collectAsState()
        val selectedDisplayGroupItem by viewModel.selectedDisplayGroupItem.collectAsState()
        val autoScrollToPageWithValidationError by viewModel.autoScrollToPageWithValidationError.collectAsState()
        val showDPDDocumentPicker by viewModel.showDPDDocumentPicker.collectAsState()
        val domainItemSheetContent by viewModel.domainItemSheetContent.collectAsState()
        val documentsUiState by viewModel.documentsUiState.collectAsState()
        val barcodeUiState by viewModel.barcodeUiState.collectAsState()
        val uriHandler = LocalUriHandler.current
        val uiScope = rememberCoroutineScope()

        val syncProgressViewState by viewModel.syncProgessViewState.collectAsState()

        // rememberSaveable keeps the flag across recreation. It is set through onUiEvent and
        // onAttachQuickActionClicked, read by the capture and picker callbacks and by the document
        // tree sheet, and cleared when a capture or pick consumes it.
        var isAttachmentQuickActionClicked by rememberSaveable { mutableStateOf(false) }
        BindEffect(viewModel.documentsFileDelegate.permissionsController)

        // Handle MediaCapture complete event from Document Provider
        viewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete { result: DocumentResult ->
            uiScope.launch {
                // collectLatest cancels the block still running for an earlier emission when a new
                // one arrives. A Success whose suspending onNavigateForResult has not returned can
                // therefore be cut short by a later Loading or Error.
                viewModel.processMediaCapture(result).collectLatest {
                    when (it) {
                        is MediaCaptureResult.Success -> {
                            // The file is persisted first, then the flag is cleared before
                            // navigating, so a later capture follows the normal path. The result
                            // of onNavigateForResult is ignored here.
                            if (isAttachmentQuickActionClicked) {
                                val tempFileCreatedForFile = viewModel.persistCapturedFile(it)
                                isAttachmentQuickActionClicked = false
                                onNavigateForResult(
                                    tempFileCreatedForFile
                                )
                            } else {
                                viewModel.onMediaCaptureSuccess(it)
                            }
                        }

                        is MediaCaptureResult.Error -> {
                            // Loading is switched off before the message is shown, so a failed
                            // capture does not leave the progress indicator visible.
                            viewModel.showLoading(false)
                            viewModel.showMessage(it.message)
                        }

                        is MediaCaptureResult.Loading -> {
                            // Loading carries its own boolean, so this one branch both shows and
                            // hides the indicator.
                            viewModel.showLoading(it.loading)
                        }
                    }
                }
            }
        }

        viewModel.documentsFileDelegate.filePicker.handleOnFileSelected { documentResult ->
            when (documentResult) {
                is DocumentResult.Success -> {
                    // With the quick action pending, the picked file is opened on the platform and
                    // the flag is cleared. Otherwise the add-attachment dialog opens, pre-filled
                    // with the picked file's name and path.
                    if (isAttachmentQuickActionClicked) {
                        isAttachmentQuickActionClicked = false
                        viewModel.openFileInPlatform(documentResult.path)

                    } else viewModel.showAddAttachmentDialog(
                        true,
                        documentName = documentResult.name,
                        documentPath = documentResult.path
                    )
                }

                is DocumentResult.Error -> {
                    // Picker errors only show a message. The quick action flag is left as it was.
                    viewModel.showMessage(documentResult.message)
                }
            }
        }

        viewModel.barcodeDelegate.barcodeScanner.ScannerResult { code ->
            if (barcodeUiState is BarcodeState.Error && code.isNotEmpty())
                return@ScannerResult

            if (code.isNotEmpty()) {
                // A code recognised as a domain item label goes straight to the launch-app-or-ring
                // confirmation with a null second argument. Any other non-empty code is searched
                // as a UID in uiScope.
                if (viewModel.isDomainItemLabel(code)) {
                    viewModel.onLaunchAppOrRingDialogConfirm(code, null)
                } else {
                    //Search the domain items for this barcode
                    uiScope.launch {
                        viewModel.findDomainItemByUID(code)
                    }
                }
            }
        }

        // Wrapping the lambda in remember plus mutableStateOf keeps one instance across
        // recompositions. It captures viewModel and onNavigateForResult from the first
        // composition, so later values of these parameters are not seen by this handler or by
        // onUiEvent below.
        val onFieldValueChanged by remember {
            mutableStateOf({ event: AttributeEditorUiEvent.ValueChangedEvent ->
                viewModel.onFieldValueChanged(event, onNavigateForResult)
            })
        }
        val onUiEvent by remember {
            // Forwards every attribute editor event together with both scopes, the URI handler and
            // a setter for the quick action flag. This lets the view model start captures and
            // navigation on the screen's behalf.
            mutableStateOf({ event: AttributeEditorUiEvent ->
                viewModel.onAttributeEditorUiEvent(
                    event,
                    scope = scope,
                    uiScope = uiScope,
                    onNavigateForResult = onNavigateForResult,
                    onAttachQuickActionClicked = { isAttachmentQuickActionClicked = it },
                    uriHandler = uriHandler,
                    onNavigate = onNavigate
                )
            })
        }

        // Not remembered, so a new lambda is built on each recomposition. It is shared by Content,
        // the tree sheet's dismiss handler and ScreenBottomSheet.
        val raiseEvent  ={ event: DomainItemEvents ->
            viewModel.raiseEvent(
                event,
                onNavigateForResult = onNavigateForResult,
                onNavigate = onNavigate
            )
        }

        val canCreateDomainItemFromGIS by viewModel.canCreateDomainItemFromGIS.collectAsState()
        // Plain remember, so after recreation the sheet is hidden again and the target goes back
        // to a default ActivityFieldDocument.
        var showAttachmentsSheet by remember { mutableStateOf(false) }
        var attachmentTarget by remember {
            mutableStateOf<DocumentActionTarget>(
                DocumentActionTarget.ActivityFieldDocument()
            )
        }
        // Content reports the target and the visibility in one call, so the sheet always opens
        // with the target it was requested for.
        val onAttachEvent: (DocumentActionTarget, Boolean) -> Unit = { actionTarget, visible ->
            attachmentTarget = actionTarget
            showAttachmentsSheet = visible
        }

        val onAttachQuickActionClicked: (Boolean) -> Unit = {
            isAttachmentQuickActionClicked = it
        }

        Content(
            modifier,
            isSaveEnabled,
            isCreate,
            state,
            state.attributes,
            showAttributesEditorView,
            selectedDisplayGroupItem,
            autoScrollToPageWithValidationError,
            viewModel,
            raiseEvent,
            onFieldValueChanged,
            onUiEvent,
            onBack,
            onNavigate,
            onNavigateForResult,
            canCreateDomainItemFromGIS,
            showAttachmentsSheet,
            attachmentTarget,
            onAttachEvent,
            onAttachQuickActionClicked
        )

        val showStandAloneAttachmentsScreen by viewModel.showStandAloneAttachmentsScreen.collectAsState()
        val showAddAttachmentsSheet by viewModel.showAddAttachmentsSheet.collectAsState()
        // Only a first value of exactly true shows the screen. The comparison also treats a null
        // first value as hidden.
        if (showStandAloneAttachmentsScreen.first == true) {
            // The attribute is matched on the definition id held in the add-attachment state. If
            // there are no attributes or no match, the name is null and the attachment list is
            // empty.
            val attribute = state.attributes.domainItemAttributes?.values?.firstOrNull { showAddAttachmentsSheet.attributeDefinitionId == it.attributeDefinitionId }
            val attributeName = attribute?.aliasName
            val fieldSpecificAttachments = attribute?.fieldSpecificAttachments.orEmpty()
            StandAloneAttachmentsScreen.Content(
                addAttachmentState = showAddAttachmentsSheet,
                attributeName = attributeName,
                fieldSpecificAttachments = fieldSpecificAttachments,
                onFieldValueChanged = onFieldValueChanged,
                onUiEvent = onUiEvent,
                onBack = { viewModel.hideStandAloneAttachmentsScreen() },
            )
        }

        // The dialog stays while showProgressDialog is true. Cancel raises SyncCancelled through a
        // callback remembered per view model.
        if (syncProgressViewState.showProgressDialog) {
            val message = syncProgressViewState.message
            ShowProgressDialog(
                message = message,
                onCancel = remember(viewModel) {
                    { viewModel.raiseEvent(DomainItemEvents.SyncCancelled) }
                },
                percentComplete = syncProgressViewState.percentComplete,
                showCancelButton = syncProgressViewState.showCancelButton
            )
        }

        // The block runs only while the dialog delegate holds a dialog. Back press and outside
        // taps both dismiss it.
        viewModel.dialogDelegate.dialogState.value?.let {
            val properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true // Allow to click outside to dismiss
            )
            // Dismissal clears the dialog state first and then runs the dialog's optional
            // onCancelled. Keying on the dialog gives each new dialog its own callback.
            val onDismiss = remember(viewModel, it) {
                {
                    viewModel.dialogDelegate.updateDialogState(null)
                    it.onCancelled?.invoke()
                }
            }
            Dialog(
                onDismissRequest = onDismiss,
                properties = properties
            ) {
                // The dialog body depends on the dialog type
                when (it.type) {
                    DomainItemDialogType.Documents -> {
                        AttachmentsPreviewUI(viewModel)
                    }

                    DomainItemDialogType.LaunchAndRing -> {
                        ExceptionDialog(
                            selectedRing = it.context,
                            viewModel,
                            uiScope,
                            onNavigateForResult,
                            onBack,
                            onNavigate
                        )
                    }

                    DomainItemDialogType.ImportMappingError -> {
                        ImportMappingErrorScreen(importMapping = it.context)
                    }

                    DomainItemDialogType.AttachmentsSlider -> {
                        // The rotation reset runs whenever this branch is composed, not only when
                        // the slider first opens.
                        viewModel.resetRotationArray()
                        // The nullable cast lets the slider open with a null context. A context of
                        // another type would throw ClassCastException.
                        val attachment = it.context as AttachmentUIItem?
                        AttachmentsSliderUI(
                            attachment = attachment,
                            onPreviousImage = {
                                val previousIndex =
                                    viewModel.getPreviousSliderImage(attachment?.filePath)
                                if (previousIndex != -1) {
                                    // A neighbour lookup of -1 means there is none. Otherwise the
                                    // current page is set one below the returned index, while the
                                    // initial page is that attachment. For example, nextIndex 3
                                    // sets current page 2 and initial page attachments[3].
                                    viewModel.updatePagerCurrentPage(previousIndex - 1)
                                    viewModel.updatePagerInitialPage(viewModel.attachments[previousIndex])
                                }

                            },
                            onNextImage = {
                                val nextIndex = viewModel.getNextSliderImage(attachment?.filePath)
                                if (nextIndex != -1) {
                                    viewModel.updatePagerCurrentPage(nextIndex - 1)
                                    viewModel.updatePagerInitialPage(viewModel.attachments[nextIndex])
                                }
                            },
                            onCloseSlider = { viewModel.updatePagerInitialPage(null) },
                            onRotateClockwise = { viewModel.rotateCurrentSliderImageClockwise(it) },
                            onRotateCounterClockwise = { viewModel.rotateCurrentSliderImageCounterClockWise(it) }
                        )
                    }

                    DomainItemDialogType.Barcode -> {
                        // Barcode dialogs must carry a Barcode context. The non-null cast fails on
                        // null or any other type.
                        GenerateBarcode(barcode = (it.context as Barcode))
                    }

                    else -> {
                        // Every other dialog type falls back to the generic button dialog. A null
                        // message gives an empty title.
                        com.welvavex.kmp.compose.ui.content.dialog.DialogContent(
                            onPositiveButtonClick(it.onPositiveButtonClicked, viewModel),
                            onNegativeButtonClick(it.onNegativeButtonClicked),
                            positiveButtonText = it.positiveButtonText,
                            negativeButtonText = it.negativeButtonText,
                            titleText = it.message ?: ""
                        )
                    }

                }
            }
        }

        // Script alert dialogs are shown independently of the dialog above, so both can be present
        // at once. Their properties are rebuilt from the current state on each composition.
        viewModel.scriptHelper.alertDialogDelegate.dialogState.value?.let {
            val properties = GenericDialogProperties(
                dialogTitle = it.dialogTitle,
                dialogMessage = it.textContent,
                positiveButtonText = it.positiveButtonText,
                negativeButtonText = it.negativeButtonText,
                positiveBtnStyle = ButtonStyle.TEXT_ONLY,
                negativeBtnStyle = ButtonStyle.TEXT_ONLY,
                titleTextStyle = ModusTheme.typography.h3,
                messageTextStyle = ModusTheme.typography.body1,
                isCancellable = it.isCancellable
            )

            // Typed text is copied into a new state object, which is handed to the view model. The
            // shown state is not changed in place.
            val onTextChanged = remember(it, viewModel) {
                { text: String ->
                    it.copy(userInput = text).let { updatedDialogState ->
                        viewModel.handleOnUserInput(updatedDialogState)
                    }
                }
            }

            val onNegative = remember(it, viewModel) {
                {
                    // The negative press sends a copy of the state marked NEGATIVE, so the view
                    // model learns which button closed the dialog.
                    it.copy(dialogAction = DialogAction.NEGATIVE)
                        .let { updatedDialogState ->
                            viewModel.handleScriptDialogAction(
                                updatedDialogState
                            )
                        }
                }
            }
            GenericDialog(
                inputText = "",
                dialogProperties = properties,
                onTextChanged = onTextChanged,
                onNegative = onNegative,
                additionalContent = { }
            )
        }

        // The documents prompts use viewModelScope, so their coroutines live as long as the view
        // model. The barcode prompts below use uiScope, which ends with this composition.
        PermissionsPrompts(
            documentsState = documentsUiState,
            documentsFileDelegate = viewModel.documentsFileDelegate,
            scope = viewModel.viewModelScope,
            onDocumentsState = { viewModel.onDocumentsState(documentsState = it) },
        )
        BarcodePermissionsPrompts(
            barcodeState = barcodeUiState,
            barcodeDelegate = viewModel.barcodeDelegate,
            scope = uiScope,
            onBarcodeState = { viewModel.onBarcodeState(it) }
        )

        // skipPartiallyExpanded makes the sheet open fully instead of stopping at half height.
        val dpdDocumentTreeSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )

        // The effect restarts whenever the flag changes but only acts when it becomes true. Hiding
        // is done in onDismiss.
        LaunchedEffect(showDPDDocumentPicker) {
            if (showDPDDocumentPicker) {
                dpdDocumentTreeSheetState.show()
            }
        }

        // The sheet is composed only while the flag is true. shouldOpenTreeInPlatform follows the
        // quick action flag, so a quick-action pick opens on the platform.
        if (showDPDDocumentPicker) {
            ConstructDocumentTreeBottomSheet(
                documentsState = documentsUiState,
                bottomSheetState = dpdDocumentTreeSheetState,
                shouldOpenTreeInPlatform = isAttachmentQuickActionClicked,
                onDocumentsEvent = remember(viewModel) { { viewModel.raiseEvent(it) } },
                onDismiss = remember(uiScope, dpdDocumentTreeSheetState, raiseEvent) {
                    {
                        // The hide animation is awaited before HideDPDDocumentPicker is raised.
                        // The sheet is therefore removed from composition only after it has slid
                        // away.
                        uiScope.launch {
                            dpdDocumentTreeSheetState.hide()
                            raiseEvent(DomainItemEvents.HideDPDDocumentPicker)
                        }
                    }
                }
            )
        }

        // The view model's sheet content gets the same raiseEvent and onFieldValueChanged handlers
        // as the main content.
        ScreenBottomSheet(domainItemSheetContent, raiseEvent, onFieldValueChanged)
    }
}
