/*
 * Opens the attachments sheet for a single field. When the field-specific sheet state is visible
 * and holds an attribute definition id, it reports an attach event aimed at that field, clears the
 * quick-action flag and then shows the sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DomainItemFieldAttachmentLaunch(
    private val scope: CoroutineScope,
    private val showFieldSpecificAttachmentSheet: State<FieldAddAttachmentSheetState>,
    private val onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    private val onAttachQuickActionClicked: (Boolean) -> Unit,
    private val attachmentsSheetState: SheetState,
) {
    fun run() {
        // Both checks must pass. A null or empty id skips the whole launch, so no event is sent
        // and no sheet opens.
        if (showFieldSpecificAttachmentSheet.value.isVisible
            && !showFieldSpecificAttachmentSheet.value.attributeDefinitionId.isNullOrEmpty()
        ) {
            // SheetState.show() suspends, which is why these steps run inside a launched coroutine
            // instead of directly in run().
            scope.launch {
                onAttachEvent(
                    DocumentActionTarget.ActivityFieldDocument(
                        attributeDefinitionId = showFieldSpecificAttachmentSheet.value.attributeDefinitionId
                    ),
                    true
                )
                onAttachQuickActionClicked(false)
                attachmentsSheetState.show()
            }
        }
    }
}
