/*
 * Shows a bottom sheet for browsing a document tree and picking a file or folder. Each user action
 * becomes a DomainItemEvents value sent to onEvent, so the sheet never changes documentsState
 * itself and moving between folders shows only once the caller passes new state.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.utils.DragHandleButtonConfig
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
internal fun ConstructDocumentTreeBottomSheet(
    documentsState: DocumentsState,
    sheetState: SheetState,
    fromQuickAction: Boolean = false,
    onEvent: (DomainItemEvents) -> Unit,
    onClose: () -> Unit,
) {
    @Composable
    fun Content() {
        Column {
            DocumentsView.Content(
                documentsState = documentsState,
                onOpenFolder = remember(onEvent) { { onEvent(DomainItemEvents.OpenFolderEvent(it.id)) } },
                onSelectFile = remember(onEvent, fromQuickAction) { { file -> onEvent(DomainItemEvents.SelectFileEvent(file, fromQuickAction)) } },
                onIgnoredFile = remember { { _ -> } },
                onSelectFolder = remember(onEvent) { { onEvent(DomainItemEvents.SelectFolderEvent(it)) } }
            )
        }
    }

    // Only SELECT_FOLDER mode gets the folder title; every other mode shows the select-file title.
    val title = when (documentsState.documentTreeMode) {
        DocumentsView.DocumentTreeMode.SELECT_FOLDER -> text(SharedRes.strings.documents_select_folder)
        else -> text(SharedRes.strings.documents_select_file)
    }
    val goUpButton = DragHandleButtonConfig(
        imageVector = SharedRes.images.arrow_back,
        text = text(SharedRes.strings.back),
        isEnabled = !documentsState.isRootFolder(),
        onClick = remember(onEvent) { { onEvent(DomainItemEvents.GoUpOneFolderEvent) } }
    )

    ResponsiveBottomSheetDialog(
        isVisible = true,
        sheetState = sheetState,
        title = title,
        startButton = goUpButton,
        onDismissRequest = remember(onEvent, onClose) { { onEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false)); onClose() } }
    ) {
        Content()
    }
}
