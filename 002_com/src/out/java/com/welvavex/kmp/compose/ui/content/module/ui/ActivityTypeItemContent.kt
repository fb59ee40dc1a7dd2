/*
 * Renders one activity-type row as a Compose layout: an optional coloured code square, a title
 * column with an assigned-to-me badge and sync status, and a trailing download or cancel control.
 * The class holds the display item, two colours and two click callbacks, and invoke() reads only
 * those, so each recomposition draws straight from the item the caller passed in. Sync flags drive
 * the branches. supportsOnDemandLoading gates all sync UI, areAllItemsSynced swaps the status for
 * the offline tag and hides the trailing control, and isSyncing picks the icon, its tint and
 * whether the trailing control downloads or cancels.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.BadgeSize
import com.welvavex.kmp.compose.modus.ModusActivityBadge
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.documents.OfflineTag
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * activityTypeColor fills the code square and the progress ring, while activityTypeTextColor is
 * used only for the code text. Both callbacks get back the same item that was rendered, and they
 * are reachable only from the trailing control.
 */
internal class ActivityTypeItemContent(
    private val activityTypeDisplayItem: ActivityTypeDisplayItem,
    private val activityTypeColor: Color,
    private val activityTypeTextColor: Color,
    private val onDownloadForOfflineClick: (activityTypeDisplayItem: ActivityTypeDisplayItem) -> Unit,
    private val onCancelDownloadInstancesClick: (activityTypeDisplayItem: ActivityTypeDisplayItem) -> Unit,
) {
    /**
     * Declaring invoke as an operator lets a caller write ActivityTypeItemContent(...)() inside
     * its own composable to emit the row.
     */
    @Composable
    operator fun invoke() {
        // Children are laid out left to right: code square, spacer, info column, trailing control.
        // The column takes weight(1f), so it absorbs the remaining width and pushes the trailing
        // control to the end.
        Row(
            modifier = Modifier
                .background(ModusTheme.colors.surface_0),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Workflow type icon
            activityTypeDisplayItem.classificationDisplayCode?.let { typeLabel ->
                Box(
                    modifier = Modifier
                        .size(92.dp)
                        .background(activityTypeColor),
                    contentAlignment = Alignment.Center
                ) {
                    // The code is shown uppercased, so "ab" appears as "AB", lifted 5dp off the
                    // square's bottom edge.
                    Text(
                        modifier = Modifier
                            .padding(bottom = 5.dp),
                        text = typeLabel.uppercase(),
                        color = activityTypeTextColor,
                        style = ModusTheme.typography.h2
                    )
                }
            }

            // This spacer is emitted even without a code square, so the row then starts 5dp in.
            // The column below follows the same condition: with a code it is 92dp tall to match
            // the square and has 16dp vertical padding, and without one it is 60dp tall with 8dp
            // padding.
            Spacer(modifier = Modifier.width(5.dp))

            // Workflow type info
            Column(
                modifier = Modifier
                    .padding(
                        start = 8.dp,
                        top = if (activityTypeDisplayItem.classificationDisplayCode != null) 16.dp else 8.dp,
                        end = 8.dp,
                        bottom = if (activityTypeDisplayItem.classificationDisplayCode != null) 16.dp else 8.dp
                    )
                    .weight(1f)
                    .height(if (activityTypeDisplayItem.classificationDisplayCode != null) 92.dp else 60.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // Only the first badge's text is read as the count. With "3" the badge shows the
                // assigned-to-me string formatted with 3, while null, empty or "0" shows no badge.
                if (activityTypeDisplayItem.showAssignedToBadge) {
                    val badge = activityTypeDisplayItem.badges.firstOrNull()
                    val count = badge?.text
                    if (!count.isNullOrEmpty() && count != "0") {
                        ModusActivityBadge(
                            size = BadgeSize.DefaultWithoutMaxWidth,
                            badgeType = ModusBadgeType.ActivityBadgeType.PurpleLight,
                            badgeText = com.welvavex.shared.resources.text(SharedRes.strings.assigned_to_me_with_count, count)
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                    }
                }
                // A null label falls back to "No label". The title is limited to one line when the
                // sync row sits beneath it and two lines otherwise, with any overflow ellipsized.
                Text(
                    modifier = Modifier.padding(bottom = 5.dp),
                    text = activityTypeDisplayItem.classificationLabel ?: "No label",
                    color = ModusTheme.colors.onSurface_0,
                    style = ModusTheme.typography.h4,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (activityTypeDisplayItem.supportsOnDemandLoading) 1 else 2,
                )

                // This row only gets content when on-demand loading is supported; otherwise it is
                // emitted empty.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (activityTypeDisplayItem.supportsOnDemandLoading) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // When everything is synced, only the offline tag is shown and the
                            // item count is omitted.
                            if (activityTypeDisplayItem.areAllItemsSynced) {
                                OfflineTag()
                            } else {
                                // While syncing, the in-progress image is tinted onSurface_0; when
                                // not syncing, the not-synced image is tinted onError_0 as a
                                // warning colour.
                                Icon(
                                    painter = if (activityTypeDisplayItem.isSyncing) painterResource(
                                        SharedRes.images.workflow_type_syncing_in_progress,
                                    ) else painterResource(SharedRes.images.workflow_type_not_synced),
                                    modifier = Modifier.size(width = 14.dp, height = 16.dp),
                                    contentDescription = null,
                                    tint = if (activityTypeDisplayItem.isSyncing) ModusTheme.colors.onSurface_0 else ModusTheme.colors.onError_0
                                )
                                // syncedItemCount is shown as given, and null renders as empty
                                // text next to the icon.
                                Text(
                                    modifier = Modifier.padding(start = 4.dp),
                                    text = activityTypeDisplayItem.syncedItemCount ?: "",
                                    style = ModusTheme.typography.body,
                                )
                            }
                        }
                    }
                }
            }

            // This is the same condition that selects the icon-and-count status above, so the
            // trailing control appears exactly when that status does.
            if (activityTypeDisplayItem.supportsOnDemandLoading && !activityTypeDisplayItem.areAllItemsSynced) {
                Box(
                    modifier = Modifier
                        .padding(end = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // When idle, the control is a 32dp sync button that asks the caller to
                    // download the item for offline use; it carries a test tag for UI tests.
                    if (!activityTypeDisplayItem.isSyncing) {
                        RoundedImageButton(
                            modifier = Modifier
                                .kmpTestTag("domainItemListItemDownloadDetailsButton"),
                            imageVector = painterResource(SharedRes.images.sync),
                            imageSize = 32.dp,
                            contentDescription = com.welvavex.shared.resources.text(SharedRes.strings.make_document_available_offline),
                            onClick = { onDownloadForOfflineClick(activityTypeDisplayItem) },
                        )
                    } else {
                        // The 4dp padding leaves 24dp inside this 32dp box, so the children's 32dp
                        // size requests are held to that space.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .padding(4.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The pause button starts cancellation through the cancel callback and
                            // has no content description.
                            RoundedImageButton(
                                modifier = Modifier
                                    .size(16.dp)
                                    .align(Alignment.Center),
                                imageVector = painterResource(SharedRes.images.video_pause),
                                contentDescription = null,
                                onClick = { onCancelDownloadInstancesClick(activityTypeDisplayItem) },
                            )
                            // Because the progress ring is declared after the pause button, it is
                            // drawn on top of it, as a 2dp ring in the activity type colour.
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(32.dp)
                                    .align(Alignment.Center),
                                color = activityTypeColor,
                                strokeWidth = 2.dp
                            )
                        }

                    }
                }
            }
        }
    }
}
