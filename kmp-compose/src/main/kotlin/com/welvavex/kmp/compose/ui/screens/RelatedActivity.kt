/*
 * Starts the create-related-activity flow for the item in the map details header, using the chosen
 * activity type. It closes the sheet in a separate coroutine on the given scope, then looks up a
 * column name for the item's classification. That name and the header's domain item ID go to the
 * drill-down helper.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun relatedActivity(
    mapViewModel: MapViewModel,
    scope: CoroutineScope,
    item: ActivityTypeDisplayItem,
    dismissSheet: suspend () -> Unit,
) {
    // Does nothing when the header state or its ID is null, or when the ID equals -1.
    mapViewModel.detailsHeaderState.value?.domainItemId?.let { domainItemId ->
        if (domainItemId != -1L) {
            // This is launched, not awaited, so the lookup below runs without waiting for the
            // sheet to close.
            scope.launch { dismissSheet() }
            // orEmpty turns a null name into an empty string, so the next check covers both cases.
            val categoryName = mapViewModel.createDomainItemHelper.getRelatedActivityAttributeColumnName(item.classificationId).orEmpty()
            if (categoryName.isNotEmpty()) {
                mapViewModel.actionsDrillDownHelper.handleCreateRelatedActivityFlow(categoryName, domainItemId)
            }
        }
    }
}
