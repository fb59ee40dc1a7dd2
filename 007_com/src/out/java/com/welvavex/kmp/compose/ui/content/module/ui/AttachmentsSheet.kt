/*
 * Shows a bottom sheet of ways to add an attachment: browse project documents, camera or photo and
 * video, gallery, map capture and document upload. AttachmentsSheet wraps Content in a
 * ResponsiveBottomSheetDialog, and Content builds one list row per option. Every row sends an
 * AttributeEditorUiEvent carrying the same actionTarget to onUiEvent and then closes the sheet.
 * Upload rows go through performOnUIEvent, which also calls onSelect. The browse and map rows do
 * not call onSelect. Which rows appear depends on supportsDocuments and on the platform.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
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

@Composable
fun AttachmentsSheet(
    sheetState: SheetState,
    supportsDocuments: Boolean,
    actionTarget: DocumentActionTarget,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSelect : () -> Unit = {},
    onClose: () -> Unit
) {
    // isVisible is fixed to true, so the sheet shows whenever the caller composes
    // AttachmentsSheet; dismissing it by gesture or outside tap only calls onClose, not onSelect.
    ResponsiveBottomSheetDialog(
        isVisible = true,
        sheetState = sheetState,
        title = text(SharedRes.strings.add_attachment),
        onDismiss = {
            onClose.invoke()
        },
        content = {
            Content(supportsDocuments, onUiEvent, actionTarget, onClose, onSelect)
        })
}

/**
 * Shared by the camera, photo, video, gallery and document rows: it sends one UploadFileEvent with
 * the chosen DocumentAddAction, an empty string as second argument and the caller's actionTarget.
 */
private fun performOnUIEvent(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    actionTarget: DocumentActionTarget,
    onClose: () -> Unit,
    onSelect: () -> Unit,
    documentAddAction: DocumentAddAction
) {
    onUiEvent(
        AttributeEditorUiEvent.UploadFileEvent(
            documentAddAction, "",
            actionTarget = actionTarget
        )
    )
    // The sheet is closed before onSelect runs, so onSelect is called with the dismissal already
    // requested.
    onClose.invoke()
    onSelect()
}

@Composable
private fun Content(
    supportsDocuments: Boolean,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    actionTarget: DocumentActionTarget,
    onClose: () -> Unit,
    onSelect: () -> Unit,
    ) {
    // The column and the lazy list both paint the same surface colour, and the list keeps 20 dp of
    // bottom padding below its last row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface_0d7),

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface_0d7),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // The project documents row exists only when supportsDocuments is true. It asks for a
            // file browser in SELECT_FILE mode instead of an upload, then closes without calling
            // onSelect.
            if (supportsDocuments) {
                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.project_documents),
                        onItemClick = {
                            onUiEvent(
                                AttributeEditorUiEvent.BrowseFileEvent(
                                    "", actionTarget,
                                    DocumentsView.DocumentTreeMode.SELECT_FILE
                                )
                            )
                            onClose.invoke()
                        },
                    )
                }
            }
            // Desktop gets a single camera row; other platforms get separate photo and video rows.
            // The desktop camera row and the photo row both send CAMERA. For example, a
            // non-desktop sheet with supportsDocuments true lists six rows, while a desktop sheet
            // with it false lists four.
            if (PLATFORM_NAME == PlatformName.DESKTOP) {
                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.camera),
                        onItemClick = {
                            performOnUIEvent(onUiEvent, actionTarget, onClose, onSelect, DocumentAddAction.CAMERA)
                        },
                    )
                }
            } else {
                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.photo),
                        onItemClick = {
                            performOnUIEvent(onUiEvent, actionTarget, onClose, onSelect, DocumentAddAction.CAMERA)
                        },
                    )
                }

                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.video),
                        onItemClick = {
                            performOnUIEvent(onUiEvent, actionTarget, onClose, onSelect, DocumentAddAction.VIDEO)
                        },
                    )
                }
            }
            // The gallery row appears on every platform, whatever supportsDocuments is.
            item {
                CommonListItemView(
                    title = text(SharedRes.strings.document_upload_gallery),
                    onItemClick = {
                        performOnUIEvent(onUiEvent, actionTarget, onClose, onSelect, DocumentAddAction.GALLERY)
                    },
                )
            }
            // Map capture sends OnMapCaptureEvent with null as its first argument and closes
            // without calling onSelect, unlike the upload rows.
            item {
                CommonListItemView(
                    title = text(SharedRes.strings.map_capture),
                    onItemClick = {
                        onUiEvent(
                            AttributeEditorUiEvent.OnMapCaptureEvent(
                                null,
                                actionTarget
                            )
                        )
                        onClose.invoke()
                    },
                )
            }
            // The last row uploads with the DOCUMENT action through the same helper as the media
            // rows.
            item {
                CommonListItemView(
                    title = text(SharedRes.strings.document),
                    onItemClick = {
                        performOnUIEvent(onUiEvent, actionTarget, onClose, onSelect, DocumentAddAction.DOCUMENT)
                    },
                )
            }
        }
    }
}
