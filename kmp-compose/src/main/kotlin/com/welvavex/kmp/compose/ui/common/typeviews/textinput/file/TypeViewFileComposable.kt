/*
 * Renders a file-attachment field for one attribute and reports the user's choices back as editor
 * events. TypeViewFileComposable derives a display item from the attribute state and shows
 * instructions, a label and then either the chosen file's text with a clear button or an
 * add-attachment icon. Clearing sends a ValueChangedEvent with a null value. Adding sends a
 * BrowseFileEvent at once in folder mode, or otherwise opens AttachmentsSheet. The sheet's rows
 * send a BrowseFileEvent or, through performOnUIEvent, an UploadFileEvent, and then call onClose,
 * which resets the flag that keeps the sheet composed.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.FieldAttachmentIconComposable
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.launch

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

/**
 * A null documentTreeMode is not SELECT_FOLDER, so the add click opens the sheet, and the sheet
 * then receives SELECT_FILE as a fallback. backgroundColor is used only while no error is shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TypeViewFileComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
    documentTreeMode: DocumentsView.DocumentTreeMode? = DocumentsView.DocumentTreeMode.SELECT_FILE,
) {
    // Recomputed from attributeUiState on every recomposition, unlike the two remembered states
    // below.
    val displayItem = attributeUiState.createTypeFileDisplayItem()
    // Both states are remembered without a key, so a new displayItem alone does not update them.
    // They are refreshed only by the effect below, when the value or the error flags change.
    val errorState = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    var displayString by remember { mutableStateOf(displayItem.valueDisplayText) }

    // The effect runs on first composition and again on each change of the value, showError or
    // isReadOnlyView.
    LaunchedEffect(attributeUiState.value, displayItem.showError, displayItem.isReadOnlyView) {
        displayString = displayItem.valueDisplayText
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
    }

    // With skipPartiallyExpanded set, show() opens the sheet straight to its full height.
    val actionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Saveable, so an open sheet is recomposed again after saved state is restored.
    var showActionsSheet by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Attached to the field's column below and requested on the add click, so focus moves to this
    // field before browsing or opening the sheet.
    val focusRequester = remember { FocusRequester() }

    // The outer and inner columns use the same error-dependent colour, so the whole field is
    // tinted, padding included.
    Column(modifier = Modifier.background(if (errorState.value) ModusTheme.colors.errorContainer else backgroundColor)) {
        Row {
            Column(
                modifier = Modifier
                    .background(if (errorState.value) ModusTheme.colors.errorContainer else backgroundColor)
                    .padding(horizontal = 16.dp)
                    .focusRequester(focusRequester),
            ) {
                Instructions(displayItem.instructions, "typeViewFileInstructions")

                // The fourth argument is true only for an editable view, and the click callback
                // does nothing.
                FieldLabel(
                    displayItem.label,
                    "typeViewFileLabel",
                    displayItem.mandatory,
                    !displayItem.isReadOnlyView,
                    { },
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Whether a file is shown depends on fileInfo, but the text comes from
                    // displayString, which updates only when the effect above runs.
                    if (displayItem.fileInfo != null) {
                        Text(displayString)
                        // Icon-only button, enabled only when editable; its click clears the value
                        // by sending null for this attribute's column.
                        ModusButton(
                            text = "",
                            leadingIcon = SharedRes.images.close,
                            style = ButtonStyle.ICON_ONLY,
                            enabled = !displayItem.isReadOnlyView,
                            onClick = {
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        displayItem.attributeColumnName,
                                        null,
                                    ),
                                )
                            },
                        )
                    } else {
                        // A read-only view with no file leaves this row empty.
                        if (!displayItem.isReadOnlyView) {
                            val onAddAttachmentClick: () -> Unit = {
                                focusRequester.requestFocus()
                                // Folders are browsed directly; files are picked through the attachment sheet
                                if (documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
                                    onUiEvent(
                                        AttributeEditorUiEvent.BrowseFileEvent(
                                            displayItem.attributeColumnName,
                                            DocumentActionTarget.ActivityFieldDocument(),
                                            documentTreeMode,
                                        ),
                                    )
                                } else {
                                    // The flag is set before show() so the sheet is in composition
                                    // when it animates; show() suspends, hence the launch in the
                                    // remembered scope.
                                    scope.launch {
                                        showActionsSheet = true
                                        actionsSheetState.show()
                                    }
                                }
                            }
                            // The same click handler is passed for both callback parameters, so
                            // either one triggers the add flow.
                            FieldAttachmentIconComposable(
                                0,
                                onAddAttachmentClick,
                                onAddAttachmentClick,
                            )
                        }
                    }
                }
            }
        }
    }

    // The sheet exists only while the flag is true; onClose clears it and removes the sheet from
    // composition without calling hide().
    if (showActionsSheet) {
        AttachmentsSheet(
            actionsSheetState,
            displayItem,
            documentTreeMode ?: DocumentsView.DocumentTreeMode.SELECT_FILE,
            onUiEvent
        ) {
            showActionsSheet = false
        }
    }
}

/**
 * Shows a bottom sheet of attachment sources for the field. Every row sends one event for the
 * field's column with an ActivityFieldDocument target and then closes the sheet. The project
 * documents row browses using documentTreeMode. The photo, video, gallery and document rows
 * request an upload with the matching DocumentAddAction.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttachmentsSheet(
    sheetState: SheetState,
    displayItem: TypeViewFileDisplayItem,
    documentTreeMode: DocumentsView.DocumentTreeMode,
    onUiEvent:  (AttributeEditorUiEvent) -> Unit,
    onClose: () -> Unit
) {
    // A swipe-down or outside tap and the close button in the drag handle both end in onClose.
    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.add_attachment),
                showClose = true,
                onClose = onClose,
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
    ) {
        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp),
        ) {
            // Unlike the other rows, this one browses existing documents in the given tree mode
            // instead of starting an upload.
            item {
                CommonListItemView(
                    text = text(SharedRes.strings.project_documents),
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
                    leftImageResource = SharedRes.images.folder,
                )
            }
            // Camera and video rows are left out on desktop, so there the list has three rows, and
            // five on other platforms.
            if (PLATFORM_NAME != PlatformName.DESKTOP) {
                item {
                    CommonListItemView(
                        text = text(SharedRes.strings.photo),
                        onClick = { performOnUIEvent(onUiEvent, displayItem, onClose, DocumentAddAction.CAMERA) },
                        leftImageResource = SharedRes.images.document_upload_camera,
                    )
                }
                item {
                    CommonListItemView(
                        text = text(SharedRes.strings.video),
                        onClick = { performOnUIEvent(onUiEvent, displayItem, onClose, DocumentAddAction.VIDEO) },
                        leftImageResource = SharedRes.images.document_upload_video,
                    )
                }
            }
            item {
                CommonListItemView(
                    text = text(SharedRes.strings.document_upload_gallery),
                    onClick = { performOnUIEvent(onUiEvent, displayItem, onClose, DocumentAddAction.GALLERY) },
                    leftImageResource = SharedRes.images.document_upload_gallery,
                )
            }
            item {
                CommonListItemView(
                    text = text(SharedRes.strings.document),
                    onClick = { performOnUIEvent(onUiEvent, displayItem, onClose, DocumentAddAction.DOCUMENT) },
                    leftImageResource = SharedRes.images.document_upload_document,
                )
            }
        }
    }
}

/**
 * Sends the upload event before onClose, so the caller has the request before the sheet's flag is
 * cleared.
 */
private fun performOnUIEvent(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewFileDisplayItem,
    onClose: () -> Unit,
    documentAddAction: DocumentAddAction
) {
    onUiEvent(
        AttributeEditorUiEvent.UploadFileEvent(
            documentAddAction,
            displayItem.attributeColumnName,
            DocumentActionTarget.ActivityFieldDocument(),
        ),
    )
    onClose()
}
