/*
 * Opens the field-specific attachments sheet only when the shared field sheet state is visible and
 * holds a non-empty attribute definition id. Because this function does not suspend, it launches
 * showFieldAttachmentSheet in the given scope so the suspending sheet animation runs in a new
 * coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun showAttachmentSheetIfFieldSelected(
    scope: CoroutineScope,
    showFieldSpecificAttachmentSheet: State<FieldAddAttachmentSheetState>,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    onAttachQuickActionClicked: (Boolean) -> Unit,
    attachmentsSheetState: SheetState,
) {
    if (showFieldSpecificAttachmentSheet.value.isVisible) {
        val attributeDefinitionId =
            showFieldSpecificAttachmentSheet
                .value
                .attributeDefinitionId
        // Both null and empty ids fail this check, so a visible state without an id opens nothing.
        if (attributeDefinitionId.isNullOrEmpty().not()) {
            // showFieldAttachmentSheet reads the State again, so it uses the id current at that
            // moment rather than the one checked here.
            scope.launch {
                showFieldAttachmentSheet(
                    onAttachEvent = onAttachEvent,
                    onAttachQuickActionClicked = onAttachQuickActionClicked,
                    attachmentsSheetState = attachmentsSheetState,
                    showFieldSpecificAttachmentSheet = showFieldSpecificAttachmentSheet,
                )
            }
        }
    }
}
