/*
 * Fires the attach callback with the activity-attachment document target and a true flag.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentActionTarget

internal fun notifyActivityAttachmentDocument(onAttachEvent: (DocumentActionTarget, Boolean) -> Unit) {
    onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
}
