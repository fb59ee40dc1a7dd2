/*
 * Lists the quick actions for a project, each with an id, a display title and a sort order, and
 * marks which ones need geometry.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

enum class ProjectAction(val id: Int, val title: String, val sortOrder: Int ,  val requiresGeometry: Boolean = false) {
    Zoom(0, QuickActionItems.ZOOM.displayName, 0, requiresGeometry = true),
    Direction(1, QuickActionItems.DIRECTIONS.displayName, 1,  requiresGeometry = true),
    Documents(2, QuickActionItems.DOCUMENTS.displayName, 2 , requiresGeometry = false),
    ViewDetails(3, SharedRes.strings.view_details.text(), 3 , requiresGeometry = false);

    companion object {
        /**
         * Unknown ids fall back to Direction, so from(2) gives Documents and from(9) gives
         * Direction.
         */
        fun from( value: Int) = entries.firstOrNull { it.id == value } ?: Direction
    }
}
