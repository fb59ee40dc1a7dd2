/*
 * Renders one row of an attachments sheet that offers adding a document. The row shows the shared
 * "document" text and the upload-document image. A click passes the three constructor values and
 * DocumentAddAction.DOCUMENT to attachmentsSheetPerformOnUIEvent, so that helper decides the
 * resulting event and whether the sheet closes.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Holds the event sink, the field's display item and the close callback, so the composable row can
 * reach them from its click handler.
 */
internal class AttachmentsSheetDocumentItem(
        private val onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
        private val displayItem: TypeViewFileDisplayItem,
        private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        CommonListItemView(
                text = text(SharedRes.strings.document),
                icon = SharedRes.images.document_upload_document,
                onClick = {
                    attachmentsSheetPerformOnUIEvent(
                            onUiEvent,
                            displayItem,
                            onClose,
                            DocumentAddAction.DOCUMENT
                    )
                }
        )
    }
}
