/*
 * Builds a field-specific attachment target from the attribute definition id in the sheet state,
 * reports it through onAttachEvent, and then suspends while the attachments sheet is shown. It
 * must therefore run inside a coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState

internal suspend fun launchFieldAttachmentSheet(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentsSheetState: SheetState,
    showFieldSpecificAttachmentSheet: State<FieldAddAttachmentSheetState>
) {
    // The first constructor parameter keeps its default value
    val attachmentTarget = DocumentActionTarget.ActivityFieldDocument(
        attributeDefinitionId = showFieldSpecificAttachmentSheet.value.attributeDefinitionId
    )
    onAttachEvent(attachmentTarget, true)
    attachmentsSheetState.show()
}
