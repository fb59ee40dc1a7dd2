/*
 * Starts the related-activity creation flow for the item in the map's details header, dismissing
 * the open sheet on the way.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun HandleRelatedActivity(
    mapViewModel: MapViewModel,
    coroutineScope: CoroutineScope,
    relatedActivity: ActivityTypeDisplayItem,
    dismissSheet: suspend () -> Unit
) {
    mapViewModel.detailsHeaderState.value?.domainItemId?.let { domainItemId ->
        val domainId = domainItemId.toLong()
        // A missing header, a missing item id or an id of -1 leaves everything untouched.
        if (domainId != -1L) {
            // Dismissal runs in its own coroutine, so the lookup below starts without waiting for
            // the sheet to close.
            coroutineScope.launch { dismissSheet() }
            mapViewModel.createDomainItemHelper.getRelatedActivityAttributeColumnName(relatedActivity.classificationId).let { attrName ->
                if (attrName.isNotEmpty()) {
                    mapViewModel.actionsDrillDownHelper.handleCreateRelatedActivityFlow(attrName, domainId)
                }
            }
        }
    }
}
