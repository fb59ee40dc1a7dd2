/*
 * Asks for the activity attachment document target to be shown by calling onAttachEvent with shown
 * set to true.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentActionTarget

fun attachActivityDocument(
    onAttachEvent: (
        attachmentDocumentType: DocumentActionTarget,
        shown: Boolean
    ) -> Unit
) {
    onAttachEvent(
        DocumentActionTarget.ActivityAttachmentDocument,
        true
    )
}
