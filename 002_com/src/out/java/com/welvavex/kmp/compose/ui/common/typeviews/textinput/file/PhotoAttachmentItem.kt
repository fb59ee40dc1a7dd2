/*
 * Composes one list row that offers the camera as an attachment source, titled with the photo
 * string and shown with the camera upload image. Picking it passes both callbacks, the display
 * item and DocumentAddAction.CAMERA to performOnUIEvent.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal class PhotoAttachmentItem(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val displayItem: TypeViewFileDisplayItem,
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // with(itemScope) makes the lazy item scope the receiver while CommonListItemView is
        // composed.
        with(itemScope) {
            CommonListItemView(
                title = text(SharedRes.strings.photo),
                imageRes = SharedRes.images.document_upload_camera,
                onPick = {
                    performOnUIEvent(onUiEvent, displayItem, onClose, DocumentAddAction.CAMERA)
                }
            )
        }
    }
}
