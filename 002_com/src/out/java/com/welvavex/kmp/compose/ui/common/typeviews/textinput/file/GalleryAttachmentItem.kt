/*
 * Composes one pickable list row that offers the gallery as an attachment source. Picking the row
 * passes the event callback, the display item, the close callback and DocumentAddAction.GALLERY to
 * performOnUIEvent. The class keeps no state beyond its constructor values.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal class GalleryAttachmentItem(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val displayItem: TypeViewFileDisplayItem,
    private val onClose: () -> Unit
) {
    /**
     * Calling the instance like a function composes the row. It takes a LazyItemScope, so it has
     * to be called from inside a lazy list item.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        with(itemScope) {
            CommonListItemView(
                title = text(SharedRes.strings.document_upload_gallery),
                imageRes = SharedRes.images.document_upload_gallery,
                onPick = {
                    performOnUIEvent(onUiEvent, displayItem, onClose, DocumentAddAction.GALLERY)
                }
            )
        }
    }
}
