/*
 * Lays out one project row as a horizontal pair of columns: a fixed-width image slot on the left,
 * and text plus actions on the right. The image slot shows a spinner while the item's sync status
 * is LOADING. Otherwise it shows the bitmap that projectListItemBitmap returns for the shared
 * appBitmap state, or a placeholder image when that bitmap is null. The right column stacks
 * badges, title, target date, description, an optional 3D models button, offline progress and the
 * flow of action items. User actions leave the row only through onProjectAction, as
 * AppChooserEvent values.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.InCourtBadge
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.appChooserIconBackgroundColor
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.documents.OfflineTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

// Content of one project row: app image, status badges, title, target date, description and actions.
@Composable
private fun projectListItemContent(
    item: AppListDisplayItem,
    appBitmap: MutableState<ImageBitmap>,
    onProjectAction: (AppChooserEvent) -> Unit,
    workflowsInCourtLimitToDisableSync: Int
) {

    // The 218dp minimum height gives the children's fillMaxHeight modifiers a height to fill, so
    // the image slot and the text column stretch to at least that height.
    Row(
        modifier = Modifier
            .heightIn(min = 218.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start) {
        // The image slot is fixed at 80dp wide, so long titles or descriptions never narrow the
        // image.
        Column(
            modifier = Modifier
                .width(80.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Branches are tried in order, so a LOADING item shows the spinner even when a
                // bitmap is already available.
                when {
                    (item.syncStatus == ApplicationDetailsSyncStatus.LOADING) -> CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = ModusTheme.colors.primary
                    )
                    // This branch is chosen only when the helper returns a non-null bitmap for
                    // appBitmap. The Image then asks the helper again for the value it draws.
                    projectListItemBitmap(appBitmap) != null -> Image(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        bitmap = projectListItemBitmap(appBitmap)!!,
                        contentDescription = null,
                        contentScale = ContentScale.FillHeight
                    )
                    else -> Image(
                        modifier = Modifier
                            .fillMaxSize()
                            .align(Alignment.Center)
                            .background(appChooserIconBackgroundColor),
                        painter = painterResource(SharedRes.images.application_image_placeholder),
                        contentDescription = null,
                        contentScale = ContentScale.None
                    )
                }
            }
        }
        // SpaceBetween pins the badge and title group to the top and the date, description and
        // actions group to the bottom, with the free height between them.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                    verticalAlignment = Alignment.Top
                ) {
                    // An empty status name adds no badge, so the in-court badge then starts the
                    // row.
                    if (item.statusName.isNotEmpty()) {
                        ModusStatusBadge(
                            modifier = Modifier.kmpTestTag("projectStatusName"),
                            label = item.statusName
                        )
                    }
                    // Composed for every item, with the raw badgeCount passed through.
                    InCourtBadge(badgeCount = item.badgeCount)
                }
                // No maxLines is set and overflow is Visible, so a long title wraps onto more
                // lines and makes the row taller.
                Text(
                    text = item.title,
                    style = ModusTheme.typography.h4.copy(fontWeight = FontWeight.W600),
                    color = ModusTheme.colors.onSurface,
                    modifier = Modifier.kmpTestTag("projectTitle"),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Visible
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                // A missing targetDate or date becomes an empty string, so the label still renders
                // with nothing after the colon.
                val targetDate = item.targetDate?.date?.let { DateUtilsJvm.format(it) } ?: ""
                // The date value always follows the localized label after a colon and a space.
                val dateStringResource = "${stringResource(SharedRes.strings.project_target_date)}: $targetDate"

                // softWrap false with one line keeps the label and date on a single line even in a
                // narrow column.
                Text(
                    text = dateStringResource,
                    style = ModusTheme.typography.h6.copy(fontWeight = FontWeight.W700),
                    color = ModusTheme.colors.onSurfaceVariant,
                    modifier = Modifier.kmpTestTag("projectTargetDate"),
                    textAlign = TextAlign.Start,
                    softWrap = false,
                    maxLines = 1
                )
                // The description is cut to one line and ends in an ellipsis when it is too long.
                Text(
                    text = item.description,
                    style = ModusTheme.typography.body.copy(fontWeight = FontWeight.Normal),
                    color = ModusTheme.colors.onSurface,
                    modifier = Modifier.kmpTestTag("projectDescription"),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // The 3D models button is composed only while this global flag is true when the
                // row composes.
                if (GlobalState.isWelvavexConnectEnabled) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Keying remember on onProjectAction and item keeps the same click lambda
                        // across recompositions and builds a new one only when either changes.
                        // Each click sends a View3DModelsEvent that carries this item.
                        val onClickView3DModelsClick =
                            remember(onProjectAction, item) {
                                {
                                    onProjectAction.invoke(
                                        AppChooserEvent.View3DModelsEvent(item)
                                    )
                                }
                            }
                        RoundedImageButton(
                            modifier = Modifier.kmpTestTag("domainItemListItemView3DModelsButton"),
                            image = painterResource(SharedRes.images.ic_three_d_models_outline),
                            imageSize = 32.dp,
                            content = "3d_model",
                            onClick = onClickView3DModelsClick
                        )
                    }
                }

                // SpaceBetween places the offline indicator at the start and the action flow at
                // the end of the same row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // With no badge count there is nothing to sync, so no offline indicator is
                    // shown at all.
                    if (item.badgeCount > 0) {
                        // A null synced count is shown as 0.
                        val badgeCount = item.syncedItemsCount ?: 0
                            val totalCount = item.badgeCount
                            // For example, 3 synced items and a badgeCount of 5 give "3/5 "
                            // followed by the localized offline tag text.
                            val offlineWithBadgeCount =
                                "$badgeCount/$totalCount ${
                                    text(SharedRes.strings.offline_tag)
                                }"

                            // The raw syncedItemsCount is compared here, not the defaulted value.
                            // Because totalCount is above zero here, a null count never matches
                            // and shows the fraction. Only a fully synced item shows the plain
                            // OfflineTag.
                            if (item.syncedItemsCount != totalCount) {

                                ModusText(
                                    text = offlineWithBadgeCount,
                                    style = ModusTheme.typography.body,
                                    color = ModusTheme.colors.onSurface,
                                    modifier = Modifier.padding(start = 5.dp)
                                )
                            } else {
                                OfflineTag(
                                )
                            }
                    }

                    // FlowRow wraps the action items onto further lines when they exceed the
                    // width. Items stay right-aligned with 5dp between lines.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterVertically)
                    ) {
                        // The in-court limit and the callback are passed through unchanged, so the
                        // flow content decides how they are used.
                        projectListItemFlowContent(item, workflowsInCourtLimitToDisableSync, onProjectAction)
                    }

                }

            }
        }
    }
}
