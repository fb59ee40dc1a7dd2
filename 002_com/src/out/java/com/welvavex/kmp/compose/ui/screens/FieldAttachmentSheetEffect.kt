/*
 * Starts the attachment flow for one field from a coroutine scope. The flow runs only when the
 * sheet state is visible and names an attribute definition id. The callback, sheet state and state
 * holder are passed unchanged to attachDocumentToField.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
fun showFieldAttachmentSheet(
    scope: CoroutineScope,
    showFieldSpecificAttachmentSheet: State<FieldAddAttachmentSheetState>,
    onAttachEvent: (DocumentActionTarget?, Boolean) -> Unit,
    attachmentsSheetState: SheetState
) {
    // Both checks must pass, so a visible sheet with a null or empty id launches nothing.
    if (showFieldSpecificAttachmentSheet.value.isVisible && !showFieldSpecificAttachmentSheet.value.attributeDefinitionId.isNullOrEmpty()) {
        scope.launch {
            attachDocumentToField(
                onAttachEvent, attachmentsSheetState,
                showFieldSpecificAttachmentSheet
            )
        }
    }
}
