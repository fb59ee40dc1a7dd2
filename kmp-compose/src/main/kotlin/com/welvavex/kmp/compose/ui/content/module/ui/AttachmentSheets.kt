/*
 * Shows a chooser of attachment sources for a target and turns each choice into an
 * AttributeEditorUiEvent sent through onUiEvent. AttachmentsSheet picks the container from the
 * window width: a modal bottom sheet on compact widths and a dialog otherwise, and both host the
 * same AttachmentsSheetContent. Most options go through attachmentsSheetPerformOnUIEvent, which
 * sends an upload event and then calls onClose and onSelect in that order. No state is kept here;
 * the caller owns sheetState and decides what closing means.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

/**
 * onSelect defaults to a no-op, so callers that only need closing can leave it out. onClose is
 * required because every way out of the chooser ends by calling it: each option, the close and
 * cancel controls, and dismissal.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun AttachmentsSheet(
    sheetState: SheetState,
    supportsDocuments: Boolean,
    actionTarget: DocumentActionTarget,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSelect: () -> Unit = {},
    onClose: () -> Unit
) {
    val windowSizeClass = calculateWindowSizeClass()
    // Any width class other than Compact, meaning Medium or Expanded, counts as tablet. This one
    // flag picks the container below and also decides whether the content draws its own header and
    // cancel button.
    val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact
    // Wraps onClose in a lambda remembered against onClose, so the dismiss callback given to the
    // sheet or dialog keeps its identity across recompositions until the caller passes a different
    // onClose.
    val onDismiss = remember(onClose) { { onClose() } }

    if (!isTablet) {
        // On compact widths the sheet's drag handle carries the title and the close button. The
        // content is told isTablet is false, so it skips its own header and cancel button.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = sheetState,
            dragHandle = {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.add),
                    showClose = true,
                    onClose = onClose
                )
            },
            contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current }
        ) {
            AttachmentsSheetContent(isTablet,onClose, supportsDocuments, onUiEvent, actionTarget, onSelect)
        }
    } else {
        // The dialog turns off dismissal by back press and by outside taps. The user leaves
        // through the header close button, the cancel button or an option, and all of these call
        // onClose.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false)
        ) {
            AttachmentsSheetContent(
                isTablet = isTablet,
                onClose = onClose,
                supportsDocuments = supportsDocuments,
                onUiEvent = onUiEvent,
                actionTarget = actionTarget,
                onSelect = onSelect
            )
        }
    }
}

/**
 * Shared handler for the upload options. It sends an UploadFileEvent with the chosen
 * DocumentAddAction and the target, then closes the chooser and calls onSelect.
 */
private fun attachmentsSheetPerformOnUIEvent(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    actionTarget: DocumentActionTarget,
    onClose: () -> Unit,
    onSelect: () -> Unit,
    documentAddAction: DocumentAddAction
) {
    onUiEvent(
        AttributeEditorUiEvent.UploadFileEvent(
            documentType = documentAddAction,
            columnName = "",
            actionTarget = actionTarget
        )
    )
    // onClose runs before onSelect, so anything reacting to onSelect sees that closing has already
    // been requested.
    onClose()
    onSelect()
}

/**
 * Builds the option list for both containers. When isTablet is true it adds its own header and
 * cancel button, because the dialog has no drag handle to provide them.
 */
@Composable
private fun AttachmentsSheetContent(
    isTablet: Boolean,
    onClose: () -> Unit,
    supportsDocuments: Boolean,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    actionTarget: DocumentActionTarget,
    onSelect: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface)
    ) {
        // The dialog header uses the add attachment title without a divider, while the bottom
        // sheet's handle uses the add title.
        if (isTablet) {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.add_attachment),
                showClose = true,
                showDivider = false,
                onClose = onClose
            )
        }
        // Options in order: project documents (only when supportsDocuments is true), the
        // platform-dependent capture options, gallery, map capture and document.
        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // Project documents does not use the upload helper. It asks for a document tree browse
            // in file selection mode and then only closes, without calling onSelect.
            if (supportsDocuments) {
                item {
                    CommonListItemView(
                        text = text(SharedRes.strings.project_documents),
                        onClick = remember(onUiEvent, actionTarget, onClose) {
                            {
                                onUiEvent(
                                    AttributeEditorUiEvent.BrowseFileEvent(
                                        columnName = "",
                                        actionTarget = actionTarget,
                                        documentTreeMode = DocumentsView.DocumentTreeMode.SELECT_FILE
                                    )
                                )
                                onClose()
                            }
                        })
                }
            }

            // Desktop gets a single camera option, and every other platform gets photo and video
            // instead. The desktop camera option and the photo option both send
            // DocumentAddAction.CAMERA; only video sends VIDEO.
            if(PLATFORM_NAME == PlatformName.DESKTOP) {
                item {
                    CommonListItemView(
                        text = text(SharedRes.strings.camera),
                        onClick = remember(onUiEvent, actionTarget, onClose, onSelect) {
                            {
                                attachmentsSheetPerformOnUIEvent(
                                    onUiEvent,
                                    actionTarget,
                                    onClose,
                                    onSelect,
                                    DocumentAddAction.CAMERA
                                )
                            }
                        })
                }
            }else {
                item {
                    CommonListItemView(
                        text = text(SharedRes.strings.photo),
                        onClick = remember(onUiEvent, actionTarget, onClose, onSelect) {
                            {
                                attachmentsSheetPerformOnUIEvent(
                                    onUiEvent,
                                    actionTarget,
                                    onClose,
                                    onSelect,
                                    DocumentAddAction.CAMERA
                                )
                            }
                        })
                }
                item {
                    CommonListItemView(
                        text = text(SharedRes.strings.video),
                        onClick = remember(onUiEvent, actionTarget, onClose, onSelect) {
                            {
                                attachmentsSheetPerformOnUIEvent(
                                    onUiEvent,
                                    actionTarget,
                                    onClose,
                                    onSelect,
                                    DocumentAddAction.VIDEO
                                )
                            }
                        })
                }
            }
            // Gallery upload is offered on every platform and goes through the upload helper, so
            // it also triggers onSelect.
            item {
                CommonListItemView(
                    text = text(SharedRes.strings.document_upload_gallery),
                    onClick = remember(onUiEvent, actionTarget, onClose, onSelect) {
                        {
                            attachmentsSheetPerformOnUIEvent(
                                onUiEvent, actionTarget, onClose,onSelect, DocumentAddAction.GALLERY
                            )
                        }
                    })
            }
            // Map capture sends its own event that carries only the target. Like project
            // documents, it closes without calling onSelect, which is why its remember keys leave
            // onSelect out.
            item {
                CommonListItemView(
                    text = text(SharedRes.strings.map_capture),
                    onClick = remember(onUiEvent, actionTarget, onClose) {
                        {
                            onUiEvent(
                                AttributeEditorUiEvent.OnMapCaptureEvent(
                                    actionTarget = actionTarget
                                )
                            )
                            onClose()
                        }
                    })
            }
            // The document option uploads with DocumentAddAction.DOCUMENT. Unlike project
            // documents it goes through the upload helper, so it calls onSelect after closing.
            item {
                CommonListItemView(
                    text = text(SharedRes.strings.document),
                    onClick = remember(onUiEvent, actionTarget, onClose, onSelect) {
                        {
                            attachmentsSheetPerformOnUIEvent(
                                onUiEvent, actionTarget, onClose, onSelect, DocumentAddAction.DOCUMENT
                            )
                        }
                    })
            }
        }
        // The cancel button appears only in the dialog layout; in the bottom sheet the drag
        // handle's close button takes its place. It only calls onClose and sends no event.
        if (isTablet) {
            ModusButton(
                text = text(SharedRes.strings.cancel),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                leadingIcon = null,
                style = ButtonStyle.OUTLINE_SECONDARY,
                onClick = onClose
            )
        }
    }
}
