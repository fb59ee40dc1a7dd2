/*
 * Defines the quick actions on project details, each with an id, a title from QuickActionItems, a
 * sort position and whether it needs geometry; from turns a stored id back into an action.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems

enum class ProjectAction(val id: Int, val title: String, val sortOrder: Int, val requiresGeometry: Boolean = false) {

    Direction(
        id = 1,
        title = QuickActionItems.DIRECTIONS.displayName,
        sortOrder = 1,
        requiresGeometry = true
    ),

    Documents(
        id = 2,
        title = QuickActionItems.DOCUMENTS.displayName,
        sortOrder = 2
    );

    companion object {
        /**
         * Any id without a match falls back to Direction, so from(2) gives Documents but from(7)
         * gives Direction.
         */
        fun from(value: Int): ProjectAction = entries.firstOrNull { it.id == value } ?: Direction
    }
}
