package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Checks the field-specific attachment-sheet state and, when it is
 * visible AND carries a non-empty `attributeDefinitionId`, launches in [scope]
 * a coroutine that reports a [DocumentActionTarget.ActivityFieldDocument] for
 * that field through [onAttachEvent] and then opens the bottom sheet.
 */
private fun checkFieldAttachmentSheet(
    scope: CoroutineScope,
    showFieldSpecificAttachmentSheet: State<FieldAddAttachmentSheetState>,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentsSheetState: SheetState,
) {
    // Both checks are required: a visible state whose id is null or empty reports nothing and
    // opens no sheet.
    if (showFieldSpecificAttachmentSheet.value.isVisible &&
        !showFieldSpecificAttachmentSheet.value.attributeDefinitionId.isNullOrEmpty()
    ) {
        scope.launch {
            // The state is read again inside the coroutine, so the id reported is the one current
            // when it runs.
            onAttachEvent(
                DocumentActionTarget.ActivityFieldDocument(
                    attributeDefinitionId = showFieldSpecificAttachmentSheet.value.attributeDefinitionId,
                ),
                true,
            )
            // show() suspends only inside the launched coroutine, so this function returns without
            // waiting for the sheet.
            attachmentsSheetState.show()
        }
    }
}
