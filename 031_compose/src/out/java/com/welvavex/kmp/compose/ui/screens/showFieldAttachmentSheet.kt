/*
 * Reports an ActivityFieldDocument target built from the field state's attribute definition id,
 * passes false to the quick-action callback, then shows the attachments sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState

internal suspend fun showFieldAttachmentSheet(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    onAttachQuickActionClicked: (Boolean) -> Unit,
    attachmentsSheetState: SheetState,
    showFieldSpecificAttachmentSheet: State<FieldAddAttachmentSheetState>,
) {
    // The id is read at call time and is not checked here; showAttachmentSheetIfFieldSelected
    // checks it before launching.
    onAttachEvent(
        DocumentActionTarget.ActivityFieldDocument(
            attributeDefinitionId =
                showFieldSpecificAttachmentSheet
                    .value
                    .attributeDefinitionId,
        ),
        true,
    )
    onAttachQuickActionClicked(false)
    // Suspends until the sheet is shown.
    attachmentsSheetState.show()
}
