/*
 * Lists a project's quick actions, each with an id, a title and a sort position, and maps stored
 * ids back to actions.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

enum class ProjectAction(val id: Int, val title: String, val sortOrder: Int, val requiresGeometry: Boolean = false) {
    Direction(1, QuickActionItems.DIRECTIONS.displayName, 1, true),
    Documents(2, QuickActionItems.DOCUMENTS.displayName, 2),
    ViewDetails(3, text(SharedRes.strings.view_details), 3);

    companion object {
        /**
         * Unknown ids fall back to Direction, so from(7) returns Direction.
         */
        fun from(value: Int): ProjectAction = entries.find { it.id == value } ?: Direction
    }
}
