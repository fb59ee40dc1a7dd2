/*
 * Hides the field-type comments form sheet, then raises a cancel-add-comment event for that form.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.FieldTypeCommentsEvents

internal suspend fun hideFieldTypeCommentsSheet(
    addFieldTypeCommentsFormSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit
) {
    addFieldTypeCommentsFormSheetState.hide()
    // The cancel event is raised only after hide() returns, wrapped in an
    // AddFieldTypeCommentsFormEvent.
    raiseEvent(
        DomainItemEvents.AddFieldTypeCommentsFormEvent(
            FieldTypeCommentsEvents.CancelAddComment
        )
    )
}
