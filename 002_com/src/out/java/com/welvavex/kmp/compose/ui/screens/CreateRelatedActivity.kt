/*
 * Starts a related-activity flow for the item in the map's details header, after closing the
 * sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem

suspend fun createRelatedActivity(
    mapViewModel: MapViewModel,
    dismissSheet: () -> Unit,
    item: ActivityTypeDisplayItem,
) {
    val detailsHeader = mapViewModel.detailsHeaderState.value
    val domainItemId = detailsHeader?.domainItemId
    // A null or -1 id ends the call before the sheet is dismissed.
    if (domainItemId == null || domainItemId == -1L) return
    dismissSheet()
    val columnName = mapViewModel.createDomainItemHelper
        .getRelatedActivityAttributeColumnName(item.classificationId)
    // An empty column name skips the flow, though the sheet is already closed.
    if (columnName.isNotEmpty()) {
        mapViewModel.actionsDrillDownHelper.handleCreateRelatedActivityFlow(columnName, domainItemId)
    }
}
