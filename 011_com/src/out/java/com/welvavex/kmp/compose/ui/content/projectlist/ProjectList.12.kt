/*
 * Renders the trailing controls of one project row in a flow row and turns taps into
 * AppChooserEvent values passed to the caller's onProjectAction. The item's badge count and sync
 * status decide which controls appear and whether the sync button is enabled.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.modus.ActionButtonType
import com.welvavex.kmp.compose.modus.ModusQuickFloatingActionIconButton
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus

// Flow-row content of a project list item: a sync button when there are badges,
// then either a more-actions button or a progress indicator while the item is
// loading, not synced or syncing instances.
@Composable
private fun FlowRowScope.ProjectListItemFlowRowContent(
    item: AppListDisplayItem,
    workflowsInCourtLimitToDisableSync: Int,
    onProjectAction: (AppChooserEvent) -> Unit
) {
    if (item.badgeCount > 0) {

        // Sync is disabled once the badge count exceeds the limit or instances are already
        // syncing. For example, with a limit of 5, six badges give a disabled button while five
        // keep it enabled.
        val isSyncButtonEnabled =
            item.badgeCount <= workflowsInCourtLimitToDisableSync && item.syncStatus != ApplicationDetailsSyncStatus.SYNCING_INSTANCES
        // The click lambda is remembered on its inputs, so a new one is built only when they
        // change. It also rechecks the flag, so a disabled button sends no event.
        ModusQuickFloatingActionIconButton(
            resource = SharedRes.images.sync,
            modifier = Modifier.padding(start = 10.dp),
            enabled = isSyncButtonEnabled,
            type = ActionButtonType.SMALL_EXPANDED,
            contentModifier = Modifier.padding(8.dp),
            onClick = remember(
                isSyncButtonEnabled,
                onProjectAction,
                item
            ) { { if (isSyncButtonEnabled) onProjectAction(AppChooserEvent.SyncProjectEvent(item)) } }
        )
    }
    // Any status other than these three shows the more-actions button, which asks for the
    // MoreActions bottom sheet for this item.
    if (item.syncStatus != ApplicationDetailsSyncStatus.LOADING &&
        item.syncStatus != ApplicationDetailsSyncStatus.NOT_SYNCED &&
        item.syncStatus != ApplicationDetailsSyncStatus.SYNCING_INSTANCES
    ) {
        ModusQuickFloatingActionIconButton(
            modifier = Modifier.padding(start = 10.dp),
            resource = SharedRes.images.ic_more_vertical,
            type = ActionButtonType.SMALL_EXPANDED,
            contentModifier = Modifier.padding(8.dp),
            onClick = remember(onProjectAction, item) { { onProjectAction(AppChooserEvent.OpenBottomSheet(ApplicationSheetState.MoreActions, item)) } }
        )
    }
    else {
        // The spacer keeps the same 10dp gap that the buttons get from their start padding.
        Spacer(modifier = Modifier.size(10.dp))
        // The spinner is centred vertically within the row's line.
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp).align(alignment = Alignment.CenterVertically),
            strokeWidth = 2.dp
        )
    }
}
