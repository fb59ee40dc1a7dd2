/*
 * Renders one project row of the app chooser list, plus small filter-bar pieces.
 * ProjectListItemContent lays out an image column and a text column. The image is a loader, the
 * fetched bitmap or a placeholder. The text column holds badges, title, target date, description,
 * an optional 3D models button and an offline/actions row. The actions come from
 * projectListItemFlowContent inside a FlowRow. Item buttons only wrap the item in an
 * AppChooserEvent and hand it to onProjectAction, so the caller owns every state change.
 * GlobalState flags, read at composition, decide which controls appear, and the filter-bar
 * composables use isEnabled to switch to disabled colours.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import com.welvavex.kmp.compose.theme.filterChipText

// Content of a project list item: image, badges, title, target date, description and actions.
@Suppress("CyclomaticComplexMethod", "LongMethod", "MagicNumber")
@Composable
private fun ProjectListItemContent(
    item: AppListDisplayItem,
    onProjectAction: (AppChooserEvent) -> Unit,
    appBitmap: MutableState<ImageBitmap?>,
    workflowsInCourtLimitToDisableSync: Int,
) {
    // The row keeps a minimum of 218dp high and 343dp wide. The image column repeats the 218dp
    // minimum height so the picture spans the full row height.
    Row(
        modifier =
            Modifier.heightIn(min = 218.dp)
                .widthIn(min = 343.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // image
        Column(
            modifier = Modifier.width(80.dp).height(IntrinsicSize.Max).heightIn(218.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Branch order matters: LOADING is checked first, so the spinner wins even when a
                // bitmap is already held. The bitmap is shown only when not loading, and the
                // placeholder covers everything else.
                when {
                    item.syncStatus == ApplicationDetailsSyncStatus.LOADING -> {
                        // Show loader while fetching app details
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                            color = ModusTheme.colors.primary,
                        )
                    }

                    appBitmap.value != null -> {
                        // The fetched bitmap is drawn at a fixed 218dp height with FillHeight. Its
                        // scaled width follows the aspect ratio inside the 80dp-wide column.
                        Image(
                            bitmap = appBitmap.value!!,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().height(218.dp),
                            contentScale = ContentScale.FillHeight,
                        )
                    }

                    else -> {
                        // The placeholder keeps its natural size (ContentScale.None) and is
                        // centred. The background colour fills the whole box around it.
                        Image(
                            painter = painterResource(resource = SharedRes.images.application_image_placeholder),
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .align(Alignment.Center)
                                    .background(appChooserIconBackgroundColor),
                            contentScale = ContentScale.None,
                        )
                    }
                }
            }
        }

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.Top,
            ) {
                // The status badge is left out when statusName is empty. The in-court badge that
                // follows is always composed with badgeCount.
                if (item.statusName.isNotEmpty()) {
                    ModusStatusBadge(
                        modifier = Modifier.kmpTestTag("projectStatusName"),
                        statusName = item.statusName,
                    )
                }
                InCourtBadge(
                    count = item.badgeCount,
                )
            }
            // Setting minLines and maxLines both to 2 makes every title take exactly two lines of
            // height. This keeps items the same height whether the title is short or long.
            Text(
                text = item.title,
                modifier = Modifier.kmpTestTag("projectTitle"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                maxLines = 2,
                minLines = 2,
                style = ModusTheme.typography.h4.copy(fontWeight = FontWeight.W600),
            )
            // A null targetDate or null inner date gives an empty string, so the label and ": "
            // still render with nothing after them.
            val dateString = item.targetDate?.date?.let { DateUtilsJvm.format(it) } ?: ""
            Text(
                text = stringResource(resource = SharedRes.strings.project_target_date) + ": " + dateString,
                modifier = Modifier.kmpTestTag("projectTargetDate"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                maxLines = 1,
                style = ModusTheme.typography.h5.copy(fontWeight = FontWeight.W700),
            )
            Text(
                text = item.description,
                modifier = Modifier.kmpTestTag("projectDescription"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ModusTheme.typography.body.copy(fontWeight = FontWeight.Normal),
            )

            // The 3D models button exists only while the flag is on. The click lambda is
            // remembered, keyed on onProjectAction and item, so it is rebuilt only when either
            // changes.
            if (GlobalState.isWelvavexConnectEnabled) {
                val handleViewModelsClick =
                    remember(onProjectAction, item) {
                        { onProjectAction(AppChooserEvent.View3DModelsEvent(item)) }
                    }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("domainItemListItemView3DModelsButton"),
                        painter = painterResource(resource = SharedRes.images.ic_three_d_models_outline),
                        imageSize = 32.dp,
                        contentDescription = "3d_model",
                        onClick = handleViewModelsClick,
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Offline sync progress, or the offline tag once every item is synced
                if (item.badgeCount > 0 && item.syncedItemsCount != item.badgeCount) {
                    // Shows partial offline progress, for example syncedItemsCount 3 and
                    // badgeCount 5 gives "3/5" followed by the offline tag text. A null
                    // syncedItemsCount prints as 0, giving "0/5". When synced equals badgeCount
                    // the plain OfflineTag shows, and when badgeCount is 0 neither shows.
                    ModusText(
                        text = "${item.syncedItemsCount ?: 0}/${item.badgeCount} ${text(SharedRes.strings.offline_tag)}",
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.body,
                        modifier = Modifier.padding(start = 5.dp),
                    )
                } else if (item.badgeCount > 0) {
                    OfflineTag()
                }

                // The action buttons wrap onto new lines when the row is too narrow. They stay
                // right-aligned with 5dp vertical spacing between lines.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterVertically),
                ) {
                    // The item, the callback and the in-court limit are passed straight through;
                    // this function adds nothing to them.
                    projectListItemFlowContent(item, onProjectAction, workflowsInCourtLimitToDisableSync)
                }
            }
        }
    }
}

/**
 * Chooses the action buttons for one item. With the warehouse flag on and badgeCount above 0, it
 * shows a sync-or-remove control followed by the assigned-users toggle. Otherwise only the toggle
 * shows. Each click handler is remembered, keyed on onProjectAction and item.
 */
@Suppress("CyclomaticComplexMethod", "LongMethod")
@Composable
private fun FlowRowScope.projectListItemFlowContent(
    item: AppListDisplayItem,
    onProjectAction: (AppChooserEvent) -> Unit,
    workflowsInCourtLimitToDisableSync: Int,
) {
    // Both the global flag and a positive badgeCount are needed for offline data actions. An item
    // with 0 badges falls to the else branch even when the warehouse is enabled.
    if (GlobalState.isWarehouseEnabled && item.badgeCount > 0) {
        val handleSyncData =
            remember(onProjectAction, item) {
                { onProjectAction(AppChooserEvent.SyncAppDataEvent(item)) }
            }
        val handleRemoveOfflineData =
            remember(onProjectAction, item) {
                { onProjectAction(AppChooserEvent.RemoveOfflineAppDataEvent(item)) }
            }
        // Everything is already downloaded when syncedItemsCount equals badgeCount. With 4 of 4
        // synced, the remove button shows. With 2 of 4, or a null synced count, SyncData shows
        // instead.
        if (item.badgeCount == item.syncedItemsCount && item.badgeCount > 0) {
            RemoveDownloadedData(paddingStart = true, onClick = handleRemoveOfflineData)
        } else {
            // SyncData receives the in-court limit and the item's badge count as keys, next to the
            // sync click handler.
            SyncData(
                paddingStart = true,
                onClick = handleSyncData,
                limitToDisableTitleKey = workflowsInCourtLimitToDisableSync,
                totalNumberOfItemsKey = item.badgeCount,
            )
        }
        // The toggle's look comes from item.assignedUsersInfoExpanded. Expanded shows a chevron-up
        // that sends RemoveAssignedUsersExpandEvent, and collapsed shows an eye that sends
        // AddAssignedUsersExpandEvent. The flag only changes when the caller handles the event and
        // supplies a new item.
        if (item.assignedUsersInfoExpanded) {
            val handleExpandCollapseClick =
                remember(onProjectAction, item) {
                    { onProjectAction(AppChooserEvent.RemoveAssignedUsersExpandEvent(item)) }
                }
            // The test tag differs between the collapse and expand buttons, so UI tests can tell
            // which state is shown.
            RoundedImageButton(
                modifier = Modifier.kmpTestTag("domainItemListItemCollapseButton"),
                painter = painterResource(resource = SharedRes.images.ic_chevron_up),
                imageSize = 32.dp,
                onClick = handleExpandCollapseClick,
                contentDescription = "Collapse Assigned Users",
            )
        } else {
            val handleExpandClick =
                remember(onProjectAction, item) {
                    { onProjectAction(AppChooserEvent.AddAssignedUsersExpandEvent(item)) }
                }
            RoundedImageButton(
                modifier = Modifier.kmpTestTag("domainItemListItemViewButton"),
                painter = painterResource(resource = SharedRes.images.ic_eye_open),
                imageSize = 32.dp,
                onClick = handleExpandClick,
                enabled = true,
                contentDescription = "Expand Assigned Users",
            )
        }
    } else {
        // Without offline actions the same expand/collapse toggle is built. So the toggle is
        // present in both outer branches.
        if (item.assignedUsersInfoExpanded) {
            val handleExpandCollapseClick =
                remember(onProjectAction, item) {
                    { onProjectAction(AppChooserEvent.RemoveAssignedUsersExpandEvent(item)) }
                }
            RoundedImageButton(
                modifier = Modifier.kmpTestTag("domainItemListItemCollapseButton"),
                painter = painterResource(resource = SharedRes.images.ic_chevron_up),
                imageSize = 32.dp,
                onClick = handleExpandCollapseClick,
                enabled = true,
                contentDescription = "Collapse Assigned Users",
            )
        } else {
            val handleExpandClick =
                remember(onProjectAction, item) {
                    { onProjectAction(AppChooserEvent.AddAssignedUsersExpandEvent(item)) }
                }
            // Same eye button and AddAssignedUsersExpandEvent as the warehouse branch, with its
            // own remembered handler.
            RoundedImageButton(
                modifier = Modifier.kmpTestTag("domainItemListItemViewButton"),
                painter = painterResource(resource = SharedRes.images.ic_eye_open),
                imageSize = 32.dp,
                onClick = handleExpandClick,
                enabled = true,
                contentDescription = "Expand Assigned Users",
            )
        }
    }
}

/**
 * The filter icon button marks whether filtering is on. isEnabled controls both the badge dot and
 * the icon's opacity.
 */
@Composable
private fun FilterBarFilterButton(isEnabled: Boolean) {
    // The badge slot is an empty 9dp dot shifted 4dp left and 6dp down onto the icon. It is
    // composed only while isEnabled is true.
    BadgedBox(
        badge = {
            // The badge dot is only shown while the filter is enabled
            if (isEnabled) {
                Badge(
                    modifier = Modifier
                        .size(9.dp)
                        .offset(x = (-4).dp, y = 6.dp),
                    backgroundColor = ModusTheme.colors.primary,
                ) { }
            }
        },
        modifier = Modifier.size(30.dp),
    ) {
        // The icon keeps onTertiary's colour but uses alpha 1 when enabled and 0.4 when disabled.
        // Its description comes from a shared string resource for accessibility.
        Icon(
            painter = painterResource(SharedRes.images.ic_filter),
            contentDescription = SharedRes.strings.wcag_filter_icon.text(),
            modifier = Modifier.size(28.dp),
            tint = ModusTheme.colors.onTertiary.copy(alpha = if (isEnabled) 1f else 0.4f),
        )
    }
}

/**
 * Shows the name of the currently applied sort field as bold text.
 */
@Composable
private fun FilterBarFilterChip(uiFilterSortState: FilterSortUIState, isEnabled: Boolean) {
    // fieldNameFromEnum maps the applied sort field to the displayed label.
    val sortText = fieldNameFromEnum(uiFilterSortState.appliedSortField)
    // Enabled uses filterChipText and disabled uses modusDisabledChipText, the same switch the
    // sort icons use.
    Text(
        text = sortText,
        modifier = Modifier.kmpTestTag("filterChipItem"),
        color = if (isEnabled) filterChipText else ModusTheme.colors.modusDisabledChipText,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Draws the sort direction arrow and a dropdown caret side by side. Both are tinted by isEnabled
 * the same way as the chip text.
 */
@Composable
private fun FilterSortIcons(uiFilterSortState: FilterSortUIState, isEnabled: Boolean) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Ascending selects the upward arrow and Descending the downward arrow, drawn at 22dp.
        Icon(
            painter = when (uiFilterSortState.sortDirection) {
                SortDirection.Ascending ->
                    painterResource(SharedRes.images.arrow_upward)
                SortDirection.Descending ->
                    painterResource(SharedRes.images.arrow_downward)
            },
            contentDescription = null,
            modifier = Modifier
                .kmpTestTag("sortDownIcon")
                .size(22.dp),
            tint = if (isEnabled) filterChipText else ModusTheme.colors.modusDisabledChipText,
        )
        // Padding is applied before size, so the 8dp caret sits inside 8dp of padding on each
        // side. It takes 24dp in total.
        Icon(
            painter = painterResource(SharedRes.images.ic_caret_down_filled),
            contentDescription = null,
            modifier = Modifier
                .kmpTestTag("sortDownIcon")
                .padding(8.dp)
                .size(8.dp),
            tint = if (isEnabled) filterChipText else ModusTheme.colors.modusDisabledChipText,
        )
    }
}
