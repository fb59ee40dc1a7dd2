package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Screen showing a single domain item together with its bottom sheet.
 */
object DomainItemScreen {
    /**
     * Shows the bottom sheet for the current [DomainItemSheetContent].
     *
     * @param state The current [DomainItemSheetContent] for the active sheet state.
     * @param raiseEvent A lambda function to raise domain item events.
     */
    @Composable
    private fun ScreenBottomSheet(
        state: DomainItemSheetContent,
        raiseEvent: (DomainItemEvents) -> Unit,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    ) {
        val scope = rememberCoroutineScope()
        // Skipping the partially expanded state makes the sheet open straight to full height and
        // never stop at half.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

        // The sheet is shown for every content except None. The lambda's isTablet comes from the
        // dialog and is the value passed to the settings sheet.
        ResponsiveBottomSheetDialog(
            show = state != DomainItemSheetContent.None,
            sheetState = sheetState,
            null,
            onDismiss = {
                dismissSheet(scope = scope, sheetState = sheetState, raiseEvent = raiseEvent)
            }
        ) { isTablet ->
            when (state) {
                is DomainItemSheetContent.Settings -> {
                    // This cast assumes a Settings sheet always carries CommonSettings. Any other
                    // AttributeSettingUiState here throws a ClassCastException while composing.
                    val attributeSettingUiState =
                        (state.state as AttributeSettingUiState.CommonSettings)
                    // Each action closes the sheet first and then raises its event with the
                    // column's name, type and label. Confirm and cancel only close the sheet and
                    // raise nothing else.
                    SettingsSheet(
                        state = attributeSettingUiState.state,
                        isTablet = isTablet,
                        onDeleteClicked = {
                            dismissSheet(
                                scope = scope,
                                sheetState = sheetState,
                                raiseEvent = raiseEvent
                            )
                            raiseEvent(
                                DomainItemEvents.OnDeleteButtonClicked(
                                    attributeSettingUiState.state.columnName,
                                    attributeSettingUiState.state.columnType,
                                    attributeSettingUiState.state.label
                                )
                            )
                        },
                        onEditClicked = {
                            dismissSheet(
                                scope = scope,
                                sheetState = sheetState,
                                raiseEvent = raiseEvent
                            )
                            raiseEvent(
                                DomainItemEvents.OnEditButtonClicked(
                                    attributeSettingUiState.state.columnName,
                                    attributeSettingUiState.state.columnType,
                                    attributeSettingUiState.state.label
                                )
                            )
                        },
                        onMoveLeftClickedWithState = {
                            dismissSheet(
                                scope = scope,
                                sheetState = sheetState,
                                raiseEvent = raiseEvent
                            )
                            raiseEvent(
                                DomainItemEvents.OnMoveLeftClicked(
                                    attributeSettingUiState.state.columnName,
                                    attributeSettingUiState.state.columnType,
                                    attributeSettingUiState.state.label
                                )
                            )
                        },
                        onMoveRightClickedWithState = {
                            dismissSheet(
                                scope = scope,
                                sheetState = sheetState,
                                raiseEvent = raiseEvent
                            )
                            raiseEvent(
                                DomainItemEvents.OnMoveRightClicked(
                                    attributeSettingUiState.state.columnName,
                                    attributeSettingUiState.state.columnType,
                                    attributeSettingUiState.state.label
                                )
                            )
                        },
                        onColumnWidthChanged = {
                        },
                        onConfirmClicked = {
                            dismissSheet(
                                scope = scope,
                                sheetState = sheetState,
                                raiseEvent = raiseEvent
                            )
                        },
                        onCancelClicked = {
                            dismissSheet(
                                scope = scope,
                                sheetState = sheetState,
                                raiseEvent = raiseEvent
                            )
                        }
                    )
                }

                is DomainItemSheetContent.Editor -> {
                    // The value is read once into a local, so each branch's smart cast applies to
                    // this value.
                    val uiState = state.value
                    // The text, multi-option and checkbox editors close the sheet after every
                    // change or clear. The integer and decimal editors only send the value and
                    // leave the sheet open, so several edits can be made before it is dismissed.
                    when (uiState) {
                        is AttributeUiState.TextFieldInput -> StringTypeEditor(
                            title = state.title,
                            hint = state.hint,
                            value = uiState.value as String?,
                            multiLine = uiState.isMultiLine,
                            onValueChanged = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        if (uiState.columnType == SupportedColumnType.SUPPORTED_SET) {
                                            // A SUPPORTED_SET column stores a list, so the single
                                            // text entered is wrapped in a one-element list. Every
                                            // other column type gets the plain string. The branch
                                            // checks the column type held by the input state, not
                                            // the one sent in the event.
                                            listOf(it)
                                        } else {
                                            it
                                        },
                                    )
                                )
                                dismissSheet(
                                    scope = scope,
                                    sheetState = sheetState,
                                    raiseEvent = raiseEvent
                                )
                            },
                            onClearButtonClicked = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        value = null
                                    )
                                )

                                dismissSheet(
                                    scope = scope,
                                    sheetState = sheetState,
                                    raiseEvent = raiseEvent
                                )
                            }
                        )

                        is AttributeUiState.IntegerInput -> IntegerTypeEditor(
                            title = state.title,
                            hint = state.hint,
                            value = uiState.value as Int?,
                            onValueChanged = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        it
                                    )
                                )
                            },
                            onClearButtonClicked = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        value = null
                                    )
                                )
                            }
                        )

                        is AttributeUiState.DecimalInput -> DecimalTypeEditor(
                            title = state.title,
                            hint = state.hint,
                            decimalAccuracy = uiState.decimalAccuracy,
                            value = if (uiState.hasDecimalUnit)
                                ((uiState.value as Pair<Double, Float>).first) else uiState.value as Double?,
                            decimalUnit = if (uiState.hasDecimalUnit)
                                (uiState.value as Pair<Double, Float>).second else null,
                            units = uiState.validMeasurementUnits,
                            onValueChanged = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        it
                                    )
                                )
                            },
                            onClearButtonClicked = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        value = null
                                    )
                                )
                            }
                        )

                        is AttributeUiState.MultiOptionPicker -> MultiOptionPickerEditor(
                            title = state.title,
                            hint = state.hint,
                            selection = uiState.selection ?: listOf(),
                            options = uiState.options,
                            isEditable = uiState.isEditable,
                            dependencyAttributeDelegate = uiState.dependencyAttributeDelegate,
                            onValueChanged = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        it
                                    )
                                )
                                dismissSheet(
                                    scope = scope,
                                    sheetState = sheetState,
                                    raiseEvent = raiseEvent
                                )
                            },
                            onClearButtonClicked = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        value = null
                                    )
                                )
                                dismissSheet(
                                    scope = scope,
                                    sheetState = sheetState,
                                    raiseEvent = raiseEvent
                                )
                            },
                            onCommentAdded = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        it
                                    )
                                )
                                dismissSheet(
                                    scope = scope,
                                    sheetState = sheetState,
                                    raiseEvent = raiseEvent
                                )
                            },
                            onCommentDeleted = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        it
                                    )
                                )
                                dismissSheet(
                                    scope = scope,
                                    sheetState = sheetState,
                                    raiseEvent = raiseEvent
                                )
                            }
                        )

                        is AttributeUiState.CheckboxInput -> CheckboxEditor(
                            title = state.title,
                            category = state.category,
                            value = uiState.value as? Boolean ?: false,
                            selection = if (uiState.hasOption)
                                (uiState.value as Pair<Double, Boolean>).second else false,
                            onValueChanged = {
                                onFieldValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        state.columnName,
                                        state.columnType,
                                        it
                                    )
                                )

                                dismissSheet(
                                    scope = scope,
                                    sheetState = sheetState,
                                    raiseEvent = raiseEvent
                                )
                            },
                            hasOption = uiState.hasOption
                        )
                    }
                }

                // Nothing is drawn here; show is already false for None.
                DomainItemSheetContent.None -> {}
            }
        }
    }
}

/**
 * Logs the route and navigates to it.
 *
 * @param navigator The navigator for navigation.
 * @param routeString The route to navigate to.
 */
private fun navigateToRoute(navigator: Navigator, routeString: String) {
    // The route is logged before navigating, so it is recorded even if navigation throws.
    info("DomainItemScreen -  Route- $routeString")
    navigator.navigate(routeString)
}

/**
 * Checks if the attributes editor is visible.
 *
 * @param showAttributesEditor State indicating whether the attributes editor is visible.
 * @return True if the attributes editor is visible, false otherwise.
 */
private fun isAttributesEditorVisible(showAttributesEditor: State<Boolean>) =
    showAttributesEditor.value

/**
 * Checks if the DPD document picker is visible.
 *
 * @param show A state indicating whether the DPD document picker is visible.
 * @return True if the DPD document picker is visible, false otherwise.
 */
private fun isDpdDocumentPickerVisible(show: State<Boolean>) = show.value

/**
 * Returns the current [DomainItemSheetContent] for the active sheet state.
 *
 * @param sheetContentState A state holding the current [DomainItemSheetContent].
 * @return The current [DomainItemSheetContent].
 */
private fun domainItemSheetContentOf(sheetContentState: State<DomainItemSheetContent>) =
    sheetContentState.value

/**
 * Returns the current [DocumentsState] for the active attachments state.
 *
 * @param state A state holding the current [DocumentsState].
 * @return The current [DocumentsState].
 */
private fun documentsUiStateOf(state: State<DocumentsState>) = state.value

/**
 * Returns the current [BarcodeState] for the active scanner state.
 *
 * @param state A state holding the current [BarcodeState].
 * @return The current [BarcodeState].
 */
private fun barcodeUiStateOf(state: State<BarcodeState>) = state.value

/**
 * Returns the current [SyncProgressState] for the sync progress view state.
 *
 * @param state A state holding the current [SyncProgressState].
 * @return The current [SyncProgressState].
 */
private fun syncProgressViewStateOf(state: State<SyncProgressState>) = state.value

/**
 * Checks if the attachment quick action is clicked.
 *
 * @param isAttachmentQuickActionClicked State indicating whether the attachment quick action is clicked.
 * @return True if the attachment quick action is clicked, false otherwise.
 */
private fun isAttachmentQuickActionClicked(
    isAttachmentQuickActionClicked: MutableState<Boolean>
) = isAttachmentQuickActionClicked.value

/**
 * Sets the attachment quick action clicked state.
 *
 * @param isAttachmentQuickActionClicked A mutable state holding the attachment quick action clicked state.
 * @param clicked The new state value.
 */
private fun setAttachmentQuickActionClicked(
    isAttachmentQuickActionClicked: MutableState<Boolean>,
    clicked: Boolean
) {
    // Writing the state triggers recomposition in every reader of this flag.
    isAttachmentQuickActionClicked.value = clicked
}

/**
 * Handles the result of attaching document result.
 *
 * @param viewModel The view model for the domain item.
 * @param isAttachmentQuickActionClicked State indicating whether the attachment quick action is clicked.
 * @param documentResult The result of the document attachment.
 */
private fun onAttachmentDocumentResult(
    scope: CoroutineScope,
    viewModel: DomainItemViewModel,
    onNavigateForResult: (navigatePath: String, data: Any) -> Unit,
    isAttachmentQuickActionClicked: MutableState<Boolean>,
    documentResult: DocumentResult
) {
    // The attachment is handled inside a launched coroutine, so this returns at once. Any
    // navigation or view model updates come later, in scope.
    scope.launch(
        block = attachmentDocumentCoroutine(
            documentResult,
            viewModel,
            onNavigateForResult,
            scope,
            isAttachmentQuickActionClicked
        )
    )
}

/**
 * Attaches a document result to the domain item.
 *
 * @param viewModel The view model for the domain item.
 * @param isAttachmentQuickActionClicked State indicating whether the attachment quick action is clicked.
 * @param documentResult The result of the document attachment.
 */
private fun attachDocumentResult(
    viewModel: DomainItemViewModel,
    isAttachmentQuickActionClicked: MutableState<Boolean>,
    documentResult: DocumentResult
) {
    // The attribute id and column name are set only for an ActivityFieldDocument target. The
    // comment id is set only for an ActivityCommentDocument target. So at most one of the two
    // groups is non-null, and any other target leaves all three null.
    val attribute =
        if (documentResult.documentActionTarget is DocumentActionTarget.ActivityFieldDocument)
            (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument)
                .attributeDefinitionId else null

    // This is null whenever the target is not a field document, matching the attribute id above.
    val attributeColumnName = if (documentResult.documentActionTarget is
        DocumentActionTarget.ActivityFieldDocument
    ) (documentResult.documentActionTarget as
        DocumentActionTarget.ActivityFieldDocument).columnName else null

    // Like the two values above, this is null for any target that is not a comment document.
    val commentId = if (documentResult.documentActionTarget is
        DocumentActionTarget.ActivityCommentDocument
    ) (documentResult.documentActionTarget as
        DocumentActionTarget.ActivityCommentDocument).commentId else null

    // Only single selection is handled here. For any other gallery selection mode this function
    // does nothing.
    if (documentResult.gallerySelectionMode == GallerySelectionMode.SINGLE) {
        // If the result holds no documents, the function returns before adding an attachment or
        // recording analytics. Any documents after the first are ignored.
        val documentInfo =
            documentResult.documentsInfo.firstOrNull() ?: return
        // A new attachment always has a null attachmentId. It is linked to the comment or the
        // field attribute resolved above, or to neither.
        viewModel.addNewAttachment(
            commentId = commentId,
            attachmentPath = documentInfo.fullPath,
            attachmentTitle = documentInfo.fileName,
            fileExtension = documentInfo.fileExtension,
            attributeDefinitionId = attribute,
            attachmentId = null,
            attributeDefinitionColumnName = attributeColumnName
        )

        // The event is tracked only after the attachment is added. It records the quick-action
        // flag as it stands now; this function reads that flag but never resets it.
        viewModel.trackAnalyticDomainItemEvent(
            event = DomainItemEvents.AttachDocument(
                DocumentAddAction.DOCUMENT,
                attachmentPath = documentInfo.fullPath,
                attachmentTitle = documentInfo.fileName,
                fileExtension = documentInfo.fileExtension,
                isAttachmentQuickActionClicked(isAttachmentQuickActionClicked)
            )
        )
    }
}

/**
 * Handles the scanned barcode result.
 *
 * @param barcodeUiState The current state of the barcode scanner.
 * @param scope The coroutine scope for launching coroutines.
 * @param viewModel The view model for the domain item.
 * @param scanResult The result of the barcode scan.
 */
private fun onBarcodeScanned(
    barcodeUiState: State<BarcodeState>,
    scope: CoroutineScope,
    viewModel: DomainItemViewModel,
    scanResult: String
) {
    // The column can be null here. The log still records the scan before the null check below.
    info("Barcode scanned target column: ${barcodeUiStateOf(state = barcodeUiState).columnName} :: result: $scanResult")
    // If the scanner state has no target column, the scan result is only logged and then dropped,
    // and no coroutine is started.
    barcodeUiStateOf(
        state = barcodeUiState
    ).columnName?.let { barcodeFieldColumnName ->
        scope.launch(
            block = barcodeScanCoroutine(
                viewModel = viewModel,
                barcodeFieldColumnName = barcodeFieldColumnName,
                scanResult = scanResult
            )
        )
    }
}

/**
 * Handles the value change event for a field.
 *
 * @param viewModel The view model for the domain item.
 * @param onNavigateForResult Lambda function to navigate and wait for a result.
 * @param e The value changed event.
 */
private fun onFieldValueChangedEvent(
    viewModel: DomainItemViewModel,
    onNavigateForResult: (navigatePath: String, data: Any) -> Unit,
    e: AttributeEditorUiEvent.ValueChangedEvent
) {
    // Logs the column and raw new value; a clear event logs null.
    info("Selected: ${e.columnName} ${e.value}")
    // This is the value before the change, read now, before the coroutine starts. It is null when
    // the attribute map is null, when the column has no entry, or when the stored value is null.
    // The coroutine receives it together with the new value in the event.
    val currentValue = viewModel.domainItemUiState.value.attributes.domainItemAttributes
        ?.get(e.columnName)
        ?.value
    // This runs in the view model's scope, not in a composition scope, so its lifetime follows the
    // view model rather than this screen's composition.
    viewModel.viewModelScope.launch(
        block = fieldValueChangedCoroutine(
            viewModel = viewModel,
            e = e,
            onNavigateForResult = onNavigateForResult,
            currentValue = currentValue
        )
    )
}

/**
 * Retrieves the current value change event from the state.
 *
 * @param onFieldValueChangedEvent A mutable state holding the field value changed event.
 * @return The current field value changed event.
 */
private fun onFieldValueChangedState(onFieldValueChangedEvent: MutableState<(AttributeEditorUiEvent.ValueChangedEvent) -> Unit>) =
    onFieldValueChangedEvent.value

/**
 * Forwards the target string to onNavigate unchanged.
 */
private fun navigateToTarget(
    onNavigate: (String) -> Unit,
    navigationTarget: String
) { onNavigate(navigationTarget) }

/**
 * Handles UI events.
 *
 * @param coroutineScope The coroutine scope for launching coroutines.
 * @param viewModel The view model for the domain item.
 * @param scope The coroutine scope used for opening external URLs.
 * @param onNavigateForResult Lambda function to navigate and wait for a result.
 * @param isAttachmentQuickActionClicked State indicating whether the attachment quick action is clicked.
 * @param localUriHandler The URI handler for handling external URLs.
 * @param onNavigate Lambda function to handle navigation events.
 * @param e The attribute editor UI event.
 */
private fun onUiEvent(
    coroutineScope: CoroutineScope,
    viewModel: DomainItemViewModel,
    scope: CoroutineScope,
    onNavigateForResult: (navigatePath: String, data: Any) -> Unit,
    isAttachmentQuickActionClicked: MutableState<Boolean>,
    localUriHandler: UriHandler,
    onNavigate: (String) -> Unit,
    e: AttributeEditorUiEvent
) {
    // Map capture and unhandled events run in coroutineScope, URL opening runs in scope, and
    // advance locate runs synchronously on the calling thread.
    when (e) {
        is AttributeEditorUiEvent.OnMapCaptureEvent -> {
        // Map capture may navigate for a result, so it runs in a coroutine rather than inline.
        coroutineScope.launch(
            block = mapCaptureCoroutine(
                onNavigateForResult,
                viewModel,
                e,
                isAttachmentQuickActionClicked
            )
        )
        }

        is AttributeEditorUiEvent.OnOpenExternalUrlEvent -> {
        // The event is raised before the URL is checked, so every open-in-web request is recorded
        // whether or not a link opens.
        viewModel.raiseEvent(DomainItemEvents.OnOpenInWeb)
        // OnOpenInWeb has already been raised above, even for an empty URL. An empty string skips
        // opening the link; a URL that is only whitespace is still passed on.
        if (e.url != "") {
            // Opening the link is launched in scope, separate from the coroutineScope used for map
            // capture and other events.
            scope.launch(
                block = openExternalUrlCoroutine(
                    localUriHandler = localUriHandler,
                    e = e
                )
            )
        }
    }
        is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
        // This is raised before the advance-locate handling, so it is recorded even when the
        // geometry is missing.
        viewModel.raiseEvent(DomainItemEvents.OnAdvanceLocateEvent)
        // When domainItemData is null, 0L is passed as the item id. A missing destination geometry
        // produces a warning snackbar instead of a navigation.
        viewModel.quickActionDelegate.handleAdvanceLocate(
            barcodeItemId = viewModel.domainItemData?.internalid ?: 0L,
            onGeometryMissing = {
                viewModel.showSnackBarMessage(
                    message = text(SharedRes.strings.missing_destination_geometry),
                    snackbarType = SnackbarType.WARNING
                )
            },
            onNavigate = { navigateToTarget(onNavigate, it) }
        )
    }
        else -> {
        // Every event not matched above goes here with both navigation lambdas, so adding a branch
        // above takes that event away from this handler.
        coroutineScope.launch(
            block = unhandledUiEventCoroutine(
                viewModel,
                e,
                onNavigate,
                onNavigateForResult
            )
        )
    }
    }
}

/**
 * Retrieves the current UI event handler from the state.
 *
 * @param onUiEvent A mutable state holding the UI event handler.
 * @return The current UI event handler.
 */
private fun onUiEventState(onUiEvent: MutableState<(AttributeEditorUiEvent) -> Unit>) =
    onUiEvent.value
