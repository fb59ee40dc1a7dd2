/*
 * Shows a picker of attachment sources for actionTarget: a modal bottom sheet on compact-width
 * windows, otherwise a dialog. The local Content composable builds the same option list for both
 * containers and adds a title header and a Cancel button only in the dialog form. Each option
 * reports the user's choice through onUiEvent with actionTarget and then calls onClose. The upload
 * options also call onSelect after the close.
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
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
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
    onSelect: () -> Unit = {},
    onClose: () -> Unit
) {

    val windowSizeClass = calculateWindowSizeClass()
    // Only the Compact width class counts as the narrow layout, so both Medium and Expanded widths
    // take the dialog path.
    val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

    // Starts an upload with the chosen source, then closes the sheet
    fun performOnUIEvent(documentAddAction: DocumentAddAction) {
        // Order matters here: the upload event is sent first, then onClose, then onSelect, so
        // callers see onSelect after the close callback. onSelect defaults to a no-op.
        onUiEvent(AttributeEditorUiEvent.UploadFileEvent(documentAddAction, "", actionTarget))
        onClose()
        onSelect()
    }

    // Declared locally so it can capture the outer parameters; its own isTablet parameter shadows
    // the outer value.
    @Composable
    fun Content(isTablet: Boolean) {

        Column(modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface)) {
            // The dialog has no drag handle, so the header is drawn inside the content with its
            // close icon turned off. The Cancel button below takes that role.
            if (isTablet) {
                DragHandleWithTitleAndClose(
                    title = SharedRes.strings.add_attachment.text(), showTitle = true, showClose = false, onCloseClick = onClose
                )
            }
            LazyColumn(
                modifier = Modifier.background(ModusTheme.colors.surface),
                contentPadding = PaddingValues(bottom = 20.dp)
            ) {
                // Browsing project documents sends a browse event in SELECT_FILE mode and closes
                // without calling onSelect.
                if (supportsDocuments) {
                    item { CommonListItemView(SharedRes.strings.project_documents.text(), onClick = {
                        onUiEvent(
                            AttributeEditorUiEvent.BrowseFileEvent("", actionTarget,   DocumentsView.DocumentTreeMode.SELECT_FILE)
                        )
                        onClose()
                    })}
                }
                // Desktop gets one Camera entry, while other platforms get separate Photo and
                // Video entries. Camera and Photo both map to DocumentAddAction.CAMERA.
                if (PLATFORM_NAME == PlatformName.DESKTOP) {
                    item { CommonListItemView(SharedRes.strings.camera.text(), onClick = {
                        performOnUIEvent(DocumentAddAction.CAMERA)
                    })}
                } else {
                    item { CommonListItemView(SharedRes.strings.photo.text(), onClick = {
                        performOnUIEvent(DocumentAddAction.CAMERA)
                    })}
                    item { CommonListItemView(SharedRes.strings.video.text(), onClick = {
                        performOnUIEvent(DocumentAddAction.VIDEO)
                    })}
                }
                item { CommonListItemView(SharedRes.strings.document_upload_gallery.text(), onClick = {
                    performOnUIEvent(DocumentAddAction.GALLERY)
                })}
                // Map capture uses its own event rather than an upload action, so like the
                // documents entry it closes without calling onSelect.
                item {
                    CommonListItemView(SharedRes.strings.map_capture.text(), onClick = {
                        onUiEvent(
                            AttributeEditorUiEvent.OnMapCaptureEvent(
                                actionTarget = actionTarget
                            )
                        )
                        onClose()
                    })
                }
                item { CommonListItemView(SharedRes.strings.document.text(), onClick = {
                    performOnUIEvent(DocumentAddAction.DOCUMENT)
                })}
            }
            // The dialog ignores back press and outside clicks and hides the header close icon.
            // That leaves this button as its way to close without picking a source.
            if (isTablet) {
                ModusButton(
                    text = SharedRes.strings.cancel.text(),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
                    leftIcon = null,
                    style = ButtonStyle.OUTLINE_SECONDARY,
                    onClick = onClose)
            }
        }

    }

    // On compact widths the sheet's drag handle carries the title and a close action. Swiping or
    // tapping outside the sheet also reaches onClose through onDismissRequest.
    if(!isTablet) {
        ModalBottomSheet(
            onDismissRequest = { onClose() },
            sheetState = sheetState,
            dragHandle = {
                DragHandleWithTitleAndClose(
                    title = SharedRes.strings.add.text(),
                    showTitle = true,
                    onCloseClick = onClose
                )
            },
            contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
        ) {

          Content(isTablet = isTablet)

        }
    } else {
        // Both dismiss flags are false, so onDismissRequest is not triggered by back press or
        // outside taps. Closing happens through the options or the Cancel button.
        Dialog(onDismissRequest = { onClose() }, content = {
            Content(isTablet = isTablet)
        }, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false))
    }

}
