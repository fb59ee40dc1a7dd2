/*
 * Hides the add-comments form sheet, then raises a SaveComment event on the screen's event handler
 * with the visibility flag and comment text.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.FieldTypeCommentsEvents

internal suspend fun hideAddCommentsSheetAndSave(
    addFieldTypeCommentsFormSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit,
    isPublic: Boolean,
    commentText: String,
) {
    // hide() suspends until the sheet animation ends, so the save event is raised only afterwards;
    // a cancellation during the hide skips it.
    addFieldTypeCommentsFormSheetState.hide()
    raiseEvent(
        DomainItemEvents.AddFieldTypeCommentsFormEvent(
            event = FieldTypeCommentsEvents.SaveComment(isPublic, commentText),
        ),
    )
}
