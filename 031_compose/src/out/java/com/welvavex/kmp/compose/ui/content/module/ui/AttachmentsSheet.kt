/*
 * Shows a scrollable bottom sheet that lists ways to add an attachment. Each row sends one
 * AttributeEditorUiEvent through onUiEvent, always carrying the caller's actionTarget, and then
 * closes the sheet. AttachmentsSheet supplies the dialog frame and passes its callbacks on to
 * Content. Content decides which rows appear from supportsDocuments and the platform. The upload
 * rows share performOnUIEvent, which fires the event, then onClose, then onSelect. The
 * document-browse and map-capture rows build their own events and call only onClose.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import unnamed.PLATFORM_NAME
import unnamed.PlatformName

/**
 * Entry point for the sheet. onSelect defaults to a no-op, so callers that don't need to know an
 * upload action was picked may leave it out. sheetState is only passed on to the dialog.
 */
@Composable
fun AttachmentsSheet(
    sheetState: SheetState,
    supportsDocuments: Boolean,
    actionTarget: DocumentActionTarget,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSelect: () -> Unit = {},
    onClose: () -> Unit,
) {
    ResponsiveBottomSheetDialog(
        scrollable = true,
        sheetState = sheetState,
        title = text(SharedRes.strings.add_attachment),
        onClose = { onClose() }
    ) {
        // The same onClose is given to the rows, so picking an option closes the sheet just as the
        // dialog's own close does.
        Content(
            supportsDocuments = supportsDocuments,
            onUiEvent = onUiEvent,
            actionTarget = actionTarget,
            onClose = onClose,
            onSelect = onSelect
        )
    }
}

/**
 * Builds four to six rows. With supportsDocuments true on a non-desktop platform there are six:
 * project documents, photo, video, gallery, map capture and document. With it false on desktop
 * there are four: camera, gallery, map capture and document.
 */
@Composable
private fun Content(
    supportsDocuments: Boolean,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    actionTarget: DocumentActionTarget,
    onClose: () -> Unit,
    onSelect: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface)
    ) {
        LazyColumn(
            modifier = Modifier
                .background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // The project-documents row sends a BrowseFileEvent in SELECT_FILE mode rather than an
            // upload event. It then closes the sheet without calling onSelect.
            if (supportsDocuments) {
                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.project_documents),
                        onListItemClick = {
                            onUiEvent(
                                AttributeEditorUiEvent.BrowseFileEvent(
                                    "",
                                    actionTarget,
                                    DocumentsView.DocumentTreeMode.SELECT_FILE
                                )
                            )
                            onClose()
                        }
                    )
                }
            }
            // Desktop gets a single camera row. Other platforms split it into photo and video
            // rows. Both the desktop camera row and the mobile photo row send
            // DocumentAddAction.CAMERA.
            if (PLATFORM_NAME == PlatformName.DESKTOP) {
                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.camera),
                        onListItemClick = {
                            performOnUIEvent(
                                onUiEvent,
                                actionTarget,
                                onClose,
                                onSelect,
                                DocumentAddAction.CAMERA
                            )
                        }
                    )
                }
            } else {
                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.photo),
                        onListItemClick = {
                            performOnUIEvent(
                                onUiEvent,
                                actionTarget,
                                onClose,
                                onSelect,
                                DocumentAddAction.CAMERA
                            )
                        }
                    )
                }
                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.video),
                        onListItemClick = {
                            performOnUIEvent(
                                onUiEvent,
                                actionTarget,
                                onClose,
                                onSelect,
                                DocumentAddAction.VIDEO
                            )
                        }
                    )
                }
            }
            item {
                CommonListItemView(
                    title = text(SharedRes.strings.document_upload_gallery),
                    onListItemClick = {
                        performOnUIEvent(
                            onUiEvent,
                            actionTarget,
                            onClose,
                            onSelect,
                            DocumentAddAction.GALLERY
                        )
                    }
                )
            }
            // Map capture sends its own OnMapCaptureEvent instead of an upload event. Like the
            // browse row, it calls only onClose, so onSelect does not run for this option.
            item {
                CommonListItemView(
                    title = text(SharedRes.strings.map_capture),
                    onListItemClick = {
                        onUiEvent(AttributeEditorUiEvent.OnMapCaptureEvent(actionTarget = actionTarget))
                        onClose()
                    }
                )
            }
            item {
                CommonListItemView(
                    title = text(SharedRes.strings.document),
                    onListItemClick = {
                        performOnUIEvent(
                            onUiEvent,
                            actionTarget,
                            onClose,
                            onSelect,
                            DocumentAddAction.DOCUMENT
                        )
                    }
                )
            }
        }
    }
}

/**
 * Shared click path for the camera, photo, video, gallery and document rows. It wraps the chosen
 * DocumentAddAction and the actionTarget in an UploadFileEvent.
 */
private fun performOnUIEvent(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    actionTarget: DocumentActionTarget,
    onClose: () -> Unit,
    onSelect: () -> Unit,
    documentAddAction: DocumentAddAction,
) {
    onUiEvent(
        AttributeEditorUiEvent.UploadFileEvent(
            documentAddAction,
            "",
            actionTarget
        )
    )
    // The event is dispatched before the sheet is closed. onSelect runs last, so a caller's
    // onSelect sees the upload event already sent and the close already requested.
    onClose()
    onSelect()
}
