/*
 * Renders an editable or read-only file attribute field, showing either the attached file's text
 * with a clear button or an add-attachment icon. A display item derived from the attribute state
 * drives everything. Two remembered states hold the error flag and display text, and an effect
 * refreshes them. Tapping add either browses straight to a folder or opens a bottom sheet of
 * sources, each of which reports a browse or upload event through onUiEvent. The sheet's
 * visibility flag and animated sheet state are kept in step: the flag is set before show() and
 * cleared only after hide() finishes.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.FieldAttachmentIconComposable
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.isMac
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A Composable function to render a file type view.
 *
 * This composable displays file information and provides options to browse, add, or clear files.
 * It adapts its UI based on whether it's in read-only mode or if a file is present.
 *
 * @param attributeUiState The UI state of the attribute, containing its properties and current value.
 * @param onUiEvent Callback for UI events such as requesting a file browse or upload.
 * @param onValueChanged Callback for when the attribute's value changes (e.g., when a file is removed).
 * @param backgroundColor The background color for the component, defaults to a theme-based color.
 * @param documentTreeMode The mode for document selection (e.g., select file or select folder). Defaults to [DocumentsView.DocumentTreeMode.SELECT_FILE].
 */
@Composable
fun TypeViewFileComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    onValueChanged: (attributeChangeEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
    documentTreeMode: DocumentsView.DocumentTreeMode? = DocumentsView.DocumentTreeMode.SELECT_FILE,
) {
    // All fields read below (label, fileInfo, flags, column name) come from this item, which is
    // rebuilt from attributeUiState on each recomposition.
    val displayItem = createTypeFileDisplayItem(attributeUiState)
    // Recomputed on every recomposition, but the two states below copy from it only once and then
    // only when attributeUiState.value, the error flag or the read-only flag changes.
    val isErrorState = remember {
        // Errors are only highlighted in editable mode: showError = true with isReadOnlyView =
        // true yields false, so the normal background is used.
        mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView)
    }
    val valueDisplayString = remember { mutableStateOf(displayItem.valueDisplayText) }
    // When any key changes, the running effect is cancelled and relaunched, so the states always
    // end with the latest display item's values. On first composition it writes the same values
    // the remember blocks already hold.
    LaunchedEffect(attributeUiState.value, displayItem.showError, displayItem.isReadOnlyView) {
        valueDisplayString.value = displayItem.valueDisplayText
        isErrorState.value = displayItem.showError && !displayItem.isReadOnlyView
    }
    // Skipping the partially expanded state means show() goes straight to full expansion.
    val actionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Saveable, so an open sheet is reopened after the state is restored, such as after
    // recreation.
    val showActionsSheet = rememberSaveable { mutableStateOf(false) }
    // Scope tied to this composable; used for the sheet's show and hide animations, which are
    // suspend calls.
    val coroutineScope = rememberCoroutineScope()
    // Attached to the inner column below, and given focus by the add-attachment click before it
    // acts.
    val focusRequester = remember { FocusRequester() }

    Column(
        modifier = Modifier.background(
            if (isErrorState.value) ModusTheme.colors.errorContainer
            else backgroundColor,
        ),
    ) {
        Row {
            // The focusRequester modifier must be on a composed node before requestFocus() is
            // called, which holds because the add icon is only clickable after this column exists.
            Column(
                modifier = Modifier
                    .background(
                        if (isErrorState.value) ModusTheme.colors.errorContainer
                        else backgroundColor,
                    )
                    .padding(horizontal = 16.dp)
                    .focusRequester(focusRequester),
            ) {
                Instructions(
                    displayItem.instructions,
                    testTagId = "typeViewFileInstructions",
                )
                FieldLabel(
                    label = displayItem.label,
                    testTagId = "typeViewFileLabel",
                    isMandatory = displayItem.mandatory,
                    showEditButton = !displayItem.isReadOnlyView,
                    editButtonClick = {},
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With a file present, the clear button is shown even in read-only mode but
                    // disabled. With no file and read-only, the row stays empty.
                    if (displayItem.fileInfo != null) {
                        Text(valueDisplayString.value)
                        // Clearing sends newValue = null and does not touch valueDisplayString
                        // directly. The shown text changes only once the parent updates
                        // attributeUiState.value and the effect above reruns.
                        ModusButton(
                            text = "",
                            icon = Icons.Default.Clear,
                            style = ButtonStyle.ICON_ONLY,
                            enabled = !displayItem.isReadOnlyView,
                            onClick = {
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        attributeColumnName = displayItem.attributeColumnName,
                                        newValue = null,
                                    ),
                                )

                            },
                        )
                    } else {
                        if (!displayItem.isReadOnlyView) {
                            // Builds a new click lambda on each recomposition, capturing the
                            // current documentTreeMode and display item.
                            val addAttachmentAction =
                                handleAddAttachmentClick(
                                    focusRequester,
                                    documentTreeMode,
                                    onUiEvent,
                                    displayItem,
                                    coroutineScope,
                                    actionsSheetState,
                                    showActionsSheet,
                                )
                            // The same action is passed to both callback parameters, so either
                            // interaction on the icon starts the same add flow.
                            FieldAttachmentIconComposable(
                                0,
                                addAttachmentAction,
                                addAttachmentAction,
                            )
                        }
                    }
                }
            }
        }
    }
    // The sheet is only in composition while this flag is true. The flag stays true until the hide
    // animation in onClose has completed.
    if (showActionsSheet.value) {
        // A null documentTreeMode falls back to SELECT_FILE here, matching
        // handleAddAttachmentClick, which also opens this sheet for null.
        AttachmentsSheet(
            sheetState = actionsSheetState,
            displayItem = displayItem,
            documentTreeMode = documentTreeMode ?: DocumentsView.DocumentTreeMode.SELECT_FILE,
            onUiEvent = onUiEvent,
            onClose = {
                coroutineScope.launch {
                    // hide() suspends until the sheet's closing animation ends, so the flag is not
                    // cleared mid-animation.
                    actionsSheetState.hide()
                }.invokeOnCompletion {
                    // invokeOnCompletion runs whether hide() completes or is cancelled, so the
                    // sheet is always removed from composition.
                    showActionsSheet.value = false
                }
            },
        )
    }
}

/**
 * The bottom sheet dialog with attachment options.
 */
@Composable
fun AttachmentsSheet(
    sheetState: SheetState,
    displayItem: TypeViewFileDisplayItem,
    documentTreeMode: DocumentsView.DocumentTreeMode,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    onClose: () -> Unit,
) {
    // onDismiss uses the same onClose as the items, so dismissing by gesture also goes through
    // hide-then-clear.
    ResponsiveBottomSheetDialog(
        true,
        sheetState = sheetState,
        dialogTitle = text(SharedRes.strings.add_attachment),
        onDismiss = onClose,
    ) {
        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp),
        ) {
            // Unlike the upload items, this sends a BrowseFileEvent carrying the sheet's tree
            // mode, which is never null here, before closing.
            item {
                CommonListItemView(
                    text = text(SharedRes.strings.project_documents),
                    iconRes = SharedRes.images.folder,
                    onClick = {
                        onUiEvent(
                            AttributeEditorUiEvent.BrowseFileEvent(
                                displayItem.attributeColumnName,
                                DocumentActionTarget.ActivityFieldDocument(),
                                documentTreeMode,
                            ),
                        )
                        onClose()
                    },
                )
            }
            // Camera and video entries are left out when isMac() is true. The project documents,
            // gallery and document entries are listed in all cases.
            if (!isMac()) {
                item {
                    CommonListItemView(
                        text = text(SharedRes.strings.photo),
                        iconRes = SharedRes.images.document_upload_camera,
                        onClick = {
                            performOnUiEvent(onUiEvent, displayItem, onClose, DocumentAddAction.CAMERA)
                        },
                    )
                }

                item {
                    CommonListItemView(
                        text = text(SharedRes.strings.video),
                        iconRes = SharedRes.images.document_upload_video,
                        onClick = {
                            performOnUiEvent(onUiEvent, displayItem, onClose, DocumentAddAction.VIDEO)
                        },
                    )
                }
            }
            // Like camera and video, this goes through performOnUiEvent, which differs only in the
            // DocumentAddAction passed.
            item {
                CommonListItemView(
                    text = text(SharedRes.strings.document_upload_gallery),
                    iconRes = SharedRes.images.document_upload_gallery,
                    onClick = {
                        performOnUiEvent(onUiEvent, displayItem, onClose, DocumentAddAction.GALLERY)
                    },
                )
            }

            item {
                CommonListItemView(
                    text = text(SharedRes.strings.document),
                    iconRes = SharedRes.images.document_upload_document,
                    onClick = {
                        performOnUiEvent(onUiEvent, displayItem, onClose, DocumentAddAction.DOCUMENT)
                    },
                )
            }
        }
    }
}

/**
 * Requests focus, then either starts folder browsing or shows the attachment options sheet.
 */
private fun handleAddAttachmentClick(
    focusRequester: FocusRequester,
    documentTreeMode: DocumentsView.DocumentTreeMode?,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewFileDisplayItem,
    coroutineScope: CoroutineScope,
    actionsSheetState: SheetState,
    showActionsSheet: MutableState<Boolean>,
): () -> Unit = {
    focusRequester.requestFocus()
    if (documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
        // In folder mode no sheet is shown: the browse event is sent at once with SELECT_FOLDER.
        onUiEvent(
            AttributeEditorUiEvent.BrowseFileEvent(
                displayItem.attributeColumnName,
                DocumentActionTarget.ActivityFieldDocument(),
                documentTreeMode,
            ),
        )
    } else {
        // For SELECT_FILE or null, the flag is set before show() so that AttachmentsSheet is
        // composed with this sheetState. Only then does show() animate it open.
        coroutineScope.launch {
            showActionsSheet.value = true
            actionsSheetState.show()
        }
    }
}

/**
 * Sends an upload event for the given action and closes the sheet.
 */
private fun performOnUiEvent(
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewFileDisplayItem,
    onClose: () -> Unit,
    documentAddAction: DocumentAddAction,
) {
    // The event is sent before onClose, so the parent receives the chosen action while the sheet
    // is still animating closed. Each call creates a new ActivityFieldDocument target.
    onUiEvent(
        AttributeEditorUiEvent.UploadFileEvent(
            documentAddAction,
            displayItem.attributeColumnName,
            DocumentActionTarget.ActivityFieldDocument(),
        ),
    )
    // onClose starts an asynchronous hide and returns immediately. The visibility flag is cleared
    // later, when that hide finishes.
    onClose()
}
