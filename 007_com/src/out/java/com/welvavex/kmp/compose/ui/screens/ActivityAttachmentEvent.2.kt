/*
 * Reports the activity attachment document target to the handler with the flag true, the
 * counterpart of the false sent on hide.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun activityAttachmentEvent(onAttachEvent: (DocumentActionTarget, Boolean) -> Unit) {
    onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
}
