package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertLink
import androidx.compose.material.icons.filled.Note
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.ModalBottomSheet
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

@Composable
fun TypeViewFileComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
    documentTreeMode: DocumentsView.DocumentTreeMode = DocumentsView.DocumentTreeMode.SELECT_FILE
) {
    // Rebuilt from attributeUiState on every recomposition, so this is always current, unlike the
    // remembered copies below.
    val displayItem: TypeViewFileDisplayItem = attributeUiState.createTypeFileDisplayItem()

    // remember has no key, so this and displayString keep their first values until the effect
    // below overwrites them.
    val errorState = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    val displayString = remember { mutableStateOf(displayItem.valueDisplayText) }

    // Runs again when attributeUiState.value, showError or isReadOnlyView changes, refreshing the
    // error background and the shown text.
    LaunchedEffect(attributeUiState.value, displayItem.showError, displayItem.isReadOnlyView) {
        displayString.value = displayItem.valueDisplayText
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
    }

    // The sheet opens straight to full height with no half-expanded stop.
    val actionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Saveable, so an open sheet stays requested after the host is recreated. The sheet state
    // above is only remembered and starts hidden again.
    val showActionsSheet = rememberSaveable { mutableStateOf(false) }
    // SheetState.show() suspends, and click callbacks are not coroutines, so the handler needs
    // this scope to call it.
    val scope = rememberCoroutineScope()
    // Attached to the inner column below. requestFocus throws if the requester is not attached, so
    // the click handler depends on that modifier staying in place.
    val focusRequester = remember { FocusRequester() }

    Column(
        modifier = Modifier.background(ModusTheme.colors.let { if (errorState.value) it.errorContainer else backgroundColor })
    ) {
        Row(
            modifier = Modifier
        ) {
            // Repeats the outer background so the padded area also turns errorContainer while
            // errorState is true.
            Column(
                modifier = Modifier.background(ModusTheme.colors.let { if (errorState.value) it.errorContainer else backgroundColor })
                    .padding(horizontal = 16.dp)
                    .focusRequester(focusRequester)
            ) {
                Instructions(
                    instruction = displayItem.instructions,
                    modifierKey = "typeViewFileInstructions"
                )

                FieldLabel(
                    labelText = displayItem.label,
                    modifierKey = "typeViewFileLabel",
                    isFieldMandatory = displayItem.mandatory,
                    isRequiredFieldTextVisible = !displayItem.isReadOnlyView, // hide required text in readonly fields
                    onHelpClicked = {})

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With a file, the row shows its text and a clear button. Without one, it
                    // shows the attach icon unless read-only. A read-only field with no file
                    // leaves this row empty.
                    if (displayItem.fileInfo != null) {
                        Text(displayString.value)

                        // Handle remove action
                        ModusButton(
                            buttonText = "",
                            leadingIcon = Icons.Default.Clear,
                            buttonStyle = ButtonStyle.ICON_ONLY,
                            enabled = !displayItem.isReadOnlyView,
                            onClick = {
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        columName = displayItem.attributeColumnName,
                                        value = null
                                    )
                                )
                            }
                        )
                    } else if (!displayItem.isReadOnlyView) {
                        // Tap and long press do the same thing: open the sheet, or browse directly
                        // in SELECT_FOLDER mode.
                        FieldAttachmentIconComposable(
                            stringResourceId = 0,
                            onAttachmentClick = {
                                handleAddAttachmentClick(
                                    focusRequester,
                                    documentTreeMode,
                                    onUiEvent,
                                    displayItem,
                                    scope,
                                    actionsSheetState,
                                    showActionsSheet
                                )
                            },
                            onAttachmentLongPress = {
                                handleAddAttachmentClick(
                                    focusRequester,
                                    documentTreeMode,
                                    onUiEvent,
                                    displayItem,
                                    scope,
                                    actionsSheetState,
                                    showActionsSheet
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    // The sheet is composed only while the flag is true. Clearing the flag in onClose removes it
    // from composition.
    if (showActionsSheet.value) {
        AttachmentsSheet(
            sheetState = actionsSheetState,
            displayItem = displayItem,
            documentTreeMode = documentTreeMode,
            onUiEvent = onUiEvent
        ) {
            // This is onClose. It runs on dismiss, on the close button, and after every sheet
            // item's action.
            showActionsSheet.value = false
        }
    }
}

/**
 * Bottom sheet with all action buttons to show on
 * (long press of) Add Attachment Icon.
 */
@Composable
fun AttachmentsSheet(
    sheetState: SheetState,
    displayItem: TypeViewFileDisplayItem,
    documentTreeMode: DocumentsView.DocumentTreeMode,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onClose: () -> Unit
) {
    // Swiping down or tapping the scrim also ends in onClose, so the flag is cleared on every exit
    // path.
    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = SharedRes.strings.add_attachment.text(),
                showBackButton = false,
                onClose = onClose
            )
        },
        contentWindowInsets = { WindowInsets(0) },
    ) {
        // Content gets zero window insets from the sheet, so the only bottom spacing is this 20.dp
        // content padding.
        LazyColumn(
            Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            attachmentsItems(onUiEvent, displayItem, documentTreeMode, onClose)
        }
    }
}

/**
 * Handles the click event of the "Add Attachment" icon and controls the visibility of the attachment selection sheet.
 *
 * @param focusRequester The [FocusRequester] used to control focus behavior.
 * @param documentTreeMode Specifies whether the user is selecting a file or a folder.
 * @param onUiEvent Callback to handle UI events triggered by the user.
 * @param displayItem Represents the UI state of the attribute, including its column name.
 * @param scope CoroutineScope used to launch coroutines for UI interactions.
 * @param actionsSheetState State used to control the visibility of the attachment selection bottom sheet.
 * @param showActionsSheet Mutable state that controls the visibility of the attachment selection sheet.
 */
private fun handleAddAttachmentClick(
    focusRequester: FocusRequester,
    documentTreeMode: DocumentsView.DocumentTreeMode,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewFileDisplayItem,
    scope: CoroutineScope,
    actionsSheetState: SheetState,
    showActionsSheet: MutableState<Boolean>
) {
    // Focus moves to this field before either branch runs, so a focused text field elsewhere is
    // left first.
    focusRequester.requestFocus()
    // Folder selection skips the sheet and asks the host to browse directly.
    if (documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
        onUiEvent(
            AttributeEditorUiEvent.BrowseFileEvent(
                columName = displayItem.attributeColumnName,
                actionAttachmentTarget = DocumentActionTarget.ActivityFieldDocument(),
                selectionScreenType = documentTreeMode
            )
        )
    } else {
        // The flag is set before show() so the ModalBottomSheet is already in composition when the
        // animation starts. show() suspends until the sheet is fully expanded.
        scope.launch {
            // Display the bottom sheet
            showActionsSheet.value = true
            actionsSheetState.show()
        }
    }
}

/**
 * Extension function for LazyListScope to add a list of items related to file attachments.
 *
 * This function adds different items to the LazyListScope based on the platform.
 * The "Upload File", "Link" and "Note" items are always added.
 * For platforms other than desktop, the "Open Camera" and "Open Gallery" items are included as well.
 *
 * @param onUiEvent A lambda function to handle the UI events triggered by user actions in the list items.
 * @param displayItem The TypeViewFileDisplayItem that represents displaying the UI state of the attached file.
 * @param documentTreeMode The mode of the document tree, indicating if selecting files or folders.
 * @param onClose A lambda function to handle the closing/dismissal of the attachment options menu.
 */
private fun LazyListScope.attachmentsItems(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewFileDisplayItem,
    documentTreeMode: DocumentsView.DocumentTreeMode,
    onClose: () -> Unit
) {
    // Item order is upload, then camera and gallery when not on desktop, then link, then note.
    item {
        AttachmentsSheetItem(
            dataTestId = "file_upload_mode_button",
            sheetItemIcon = Icons.Default.Folder,
            sheetItemText = SharedRes.strings.upload_file.text(),
            onClick = {
                performOnUIEvent(
                    onUiEvent,
                    displayItem,
                    onClose,
                    documentAddAction = if (documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER)
                        DocumentAddAction.BROWSEFOLDER else DocumentAddAction.UPLOAD
                )
            },
            modifier = Modifier
        )
    }

    // Camera and gallery are left out on desktop. The other three items are always added.
    if (PLATFORM_NAME != PlatformName.DESKTOP) {
        item {
            AttachmentsSheetItem(
                dataTestId = "file_camera_mode_button",
                sheetItemIcon = Icons.Default.PhotoCamera,
                sheetItemText = SharedRes.strings.open_camera.text(),
                onClick = {
                    performOnUIEvent(
                        onUiEvent,
                        displayItem,
                        onClose,
                        documentAddAction = DocumentAddAction.OPENCAMERA
                    )
                },
                modifier = Modifier
            )
        }

        item {
            AttachmentsSheetItem(
                dataTestId = "file_gallery_mode_button",
                sheetItemIcon = Icons.Default.Image,
                sheetItemText = SharedRes.strings.gallery.text(),
                onClick = {
                    performOnUIEvent(
                        onUiEvent,
                        displayItem,
                        onClose,
                        documentAddAction = DocumentAddAction.OPENGALLERY
                    )
                },
                modifier = Modifier
            )
        }
    }

    item {
        AttachmentsSheetItem(
            dataTestId = "file_link_mode_button",
            sheetItemIcon = Icons.Default.InsertLink,
            sheetItemText = SharedRes.strings.take_link.text(),
            onClick = {
                performOnUIEvent(
                    onUiEvent,
                    displayItem,
                    onClose,
                    documentAddAction = DocumentAddAction.ENTERLINK
                )
            },
            modifier = Modifier
        )
    }

    item {
        AttachmentsSheetItem(
            dataTestId = "file_text_mode_button",
            sheetItemIcon = Icons.Default.Note,
            sheetItemText = SharedRes.strings.take_a_note.text(),
            onClick = {
                performOnUIEvent(
                    onUiEvent,
                    displayItem,
                    onClose,
                    documentAddAction = DocumentAddAction.ENTERTEXT
                )
            },
            modifier = Modifier
        )
    }
}

/**
 * Handles the UI event for upload file action.
 * This function triggers the appropriate UI event and closes the attachment menu.
 *
 * @param onUiEvent The callback to handle the UI event.
 * @param displayItem The attribute UI state object representing the field.
 * @param onClose The callback to close the attachment menu.
 * @param documentAddAction The type of action to perform on the document.
 *
 */
private fun performOnUIEvent(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewFileDisplayItem,
    onClose: () -> Unit,
    documentAddAction: DocumentAddAction
) {
    // The event is dispatched before the sheet is closed. Each call builds a new
    // ActivityFieldDocument target.
    onUiEvent(
        AttributeEditorUiEvent.UploadFileEvent(
            columName = displayItem.attributeColumnName,
            actionAttachmentTarget = DocumentActionTarget.ActivityFieldDocument(),
            documentAddAction = documentAddAction
        )
    )
    onClose.invoke()
}
