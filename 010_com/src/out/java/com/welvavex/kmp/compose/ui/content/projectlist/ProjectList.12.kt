package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.modus.ActionButtonType
import com.welvavex.kmp.compose.modus.ModusQuickFloatingActionIconButton
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus

/**
 * Writing the state value recomposes any readers of appBitmap.
 */
fun projectListItemLambda55(appBitmap: MutableState<ImageBitmap?>, bitmap: ImageBitmap?) {
    appBitmap.value = bitmap
}


@Composable
private fun FlowRowScope.projectListItemFlowRowContent(
    item: AppListDisplayItem,
    workflowsInCourtLimitToDisableSync: Int,
    onProjectAction: (AppChooserEvent) -> Unit
) {
    // A badge count of zero or less hides the sync button entirely rather than disabling it.
    if (item.badgeCount > 0) {
        // Sync is only allowed while the badge count stays within the limit and no instances are syncing
        val enabled = item.badgeCount <= workflowsInCourtLimitToDisableSync &&
                item.syncStatus != ApplicationDetailsSyncStatus.SYNCING_INSTANCES
        ModusQuickFloatingActionIconButton(
            modifier = Modifier.padding(start = 10.dp),
            imageResource = SharedRes.images.sync,
            type = ActionButtonType.SMALL_EXPANDED,
            enabled = enabled,
            iconModifier = Modifier.padding(8.dp),
            onClick = remember(enabled, onProjectAction, item) {
                {
                    // Clicks are ignored while disabled, whatever the button does with its enabled
                    // flag. Keying remember on enabled rebuilds the lambda when the flag changes.
                    if (enabled) {
                        onProjectAction(AppChooserEvent.SyncProjectEvent(item))
                    }
                }
            }
        )
    }
    // The more-actions button and the progress spinner are mutually exclusive, so exactly one of
    // them always follows the sync button. LOADING, NOT_SYNCED and SYNCING_INSTANCES show the
    // spinner.
    if (item.syncStatus != ApplicationDetailsSyncStatus.LOADING &&
        item.syncStatus != ApplicationDetailsSyncStatus.NOT_SYNCED &&
        item.syncStatus != ApplicationDetailsSyncStatus.SYNCING_INSTANCES
    ) {
        ModusQuickFloatingActionIconButton(
            modifier = Modifier.padding(start = 10.dp),
            imageResource = SharedRes.images.ic_more_vertical,
            type = ActionButtonType.SMALL_EXPANDED,
            iconModifier = Modifier.padding(8.dp),
            onClick = remember(onProjectAction, item) {
                {
                    onProjectAction(AppChooserEvent.OpenBottomSheet(ApplicationSheetState.MoreActions, item))
                }
            }
        )
    } else {
        // Keeps the same 10dp leading gap as the buttons' start padding.
        Spacer(modifier = Modifier.size(10.dp))
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp).align(Alignment.CenterVertically),
            strokeWidth = 2.dp
        )
    }
}
