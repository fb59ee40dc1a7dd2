/*
 * Shows a searchable list of activity types as selectable cards, each with its offline sync state
 * and download controls. The entry composable reads only the search text from
 * ActivityTypeViewModel and passes it, with the view model's change handler, to a stateless UI
 * composable. The UI filters the caller's list by that text on every recomposition and draws one
 * ActivityTypeItem per match. Selection, download and cancel taps are not handled here; each item
 * hands them back to the caller through the callbacks.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.DisplayCode
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.borderStrokeSelectedColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToForegroundColor
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.documents.OfflineTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import moe.tlaster.precompose.koin.koinViewModel

/**
 * The list and the selection come from the caller; the view model only supplies the search query
 * and takes its edits.
 */
@Composable
fun ActivityTypeBottomSheetContent(
    activityTypes: List<ActivityTypeDisplayItem>,
    selectedActivity: ActivityTypeDisplayItem?,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
) {
    // The view model is resolved through Koin, and its searchText flow is the only source of the
    // query used for both the field and the filter.
    val viewModel = koinViewModel<ActivityTypeViewModel>()
    // Each emission of the flow updates this state and recomposes the UI, so the filter is
    // reapplied to the same list.
    val searchText by viewModel.searchText.collectAsState()

    ActivityTypeBottomSheetContentUI(
        activityTypes = activityTypes,
        selectedActivity = selectedActivity,
        onOptionMenuCloseClick = onOptionMenuCloseClick,
        onActivityTypeSelected = onActivityTypeSelected,
        onDownloadForOfflineClick = onDownloadForOfflineClick,
        onCancelDownloadInstancesClick = onCancelDownloadInstancesClick,
        onSearchTextChange = viewModel::onSearchTextChange,
        searchText = searchText
    )
}

/**
 * All data and callbacks come in as parameters; the only state held here is the list scroll
 * position.
 */
@Composable
fun ActivityTypeBottomSheetContentUI(
    activityTypes: List<ActivityTypeDisplayItem>,
    selectedActivity: ActivityTypeDisplayItem?,
    searchText : String,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
    onSearchTextChange: (String) -> Unit,
){
    Column(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag(
                tag = "activityTypeBottomSheet"
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 1 dp full-width divider sits outside the width-capped inner column, so it still
        // spans the whole sheet on wide screens.
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth().height(1.dp),
            color = ModusTheme.colors.outlineVariant
        )
        // The width is capped at 665 dp. Centering places the search field and the list in the
        // middle of that column.
        Column(
            modifier = Modifier
                .kmpTestTag("ActivityTypeContentContainer")
                .widthIn(0.dp, 665.dp)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The field shows only the text passed in. Typed text reaches the view model through
            // onSearchTextChange and returns through searchText, so the field changes only once
            // that state updates.
            SearchField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .kmpTestTag(
                        tag = "searchField"
                    ),
                enabled = true,
                onValueChange = onSearchTextChange,
                value = searchText,
                trailingIconColor = ModusTheme.colors.onTertiary,
                leadingIconColor = ModusTheme.colors.onTertiary
            )

            // Remembering the state keeps the scroll position across recompositions, including
            // those caused by typing in the search field.
            val state = rememberLazyListState()
            LazyListScrollable(
                state = state,
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // The matching rule lives in doesMatchSearchQuery. The filter is recomputed each
                // time the list content is rebuilt, for example 5 types with 2 matches give 2
                // cards.
                val filteredActivityItems = activityTypes.filter { it.doesMatchSearchQuery(searchText) }
                // No key is given, so cards are tracked by their position in the filtered list.
                items(filteredActivityItems) { item ->
                    ActivityTypeItem(
                        item,
                        selectedActivity,
                        onActivityTypeSelected,
                        onDownloadForOfflineClick,
                        onCancelDownloadInstancesClick
                    )
                }
            }
        }
    }
}

/**
 * forCreate decides which badges appear: only those whose showOnCreate equals it. With the default
 * false, this sheet shows the badges not marked for creation.
 */
@Composable
fun ActivityTypeItem(
    activityTypeDisplayItem: ActivityTypeDisplayItem,
    activityTypeSelected: ActivityTypeDisplayItem?,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
    forCreate: Boolean = false
) {
    // Selection is matched by classificationLabel, not by identity. Items sharing a label are all
    // highlighted, including two null labels when something is selected.
    val isSelected = activityTypeSelected != null && activityTypeSelected.classificationLabel == activityTypeDisplayItem.classificationLabel
    // Both colors are derived from shortCode. The background color is reused for the display-code
    // box and the sync progress spinner.
    val activityTypeColor = activityTypeDisplayItem.shortCode.classificationShortCodeToColor()
    val activityTypeTextColor = activityTypeDisplayItem.shortCode.classificationShortCodeToForegroundColor()
    // The whole card is the tap target for selection. The 102 dp height minus 5 dp vertical
    // padding on each side leaves 92 dp, the size of the code box.
    Card(
        onClick = { onActivityTypeSelected(activityTypeDisplayItem) },
        modifier = Modifier
            .height(102.dp)
            .kmpTestTag("Activity Type ${activityTypeDisplayItem.classificationLabel}")
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        shape = RoundedCornerShape(8.dp),
        border = if (isSelected) BorderStroke(3.dp, borderStrokeSelectedColor) else BorderStroke(1.dp, borderStrokeNormalColor),
        elevation = 1.dp
    ) {
        // The surface background is painted on the row inside the card.
        Row(
            modifier = Modifier.background(ModusTheme.colors.surface),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The colored code box is drawn only when a display code exists; otherwise the text
            // column shrinks to 60 dp.
            activityTypeDisplayItem.classificationDisplayCode?.let {
                Box(
                    modifier = Modifier
                        .size(92.dp)
                        .background(activityTypeColor),
                    contentAlignment = Alignment.Center
                ) {
                    // The code is shown as given when classificationId equals the ALL display
                    // code, and uppercased in every other case.
                    val displayCodeText = if(activityTypeDisplayItem.classificationId == DisplayCode.ALL.displayCode()) it else it.uppercase()
                    Text(
                        text = displayCodeText,
                        modifier = Modifier.padding(bottom = 5.dp),
                        style = ModusTheme.typography.h2,
                        color = activityTypeTextColor
                    )
                }
            }

            Spacer(Modifier.width(5.dp))
            // weight(1f) gives this column the width left between the code box and the trailing
            // action.
            Column(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp).weight(1f).height(if(activityTypeDisplayItem.classificationDisplayCode != null) 92.dp else 60.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(
                        space = 8.dp,
                        alignment = Alignment.Start
                    ),
                    verticalAlignment = Alignment.Top
                ) {
                    // For example, with forCreate false, a badge with showOnCreate true is skipped
                    // and one with false is drawn.
                    activityTypeDisplayItem.badges.filter { it.showOnCreate == forCreate }.forEach { badgeData ->
                        ModusBadge(
                            modifier = Modifier.background(
                                badgeData.backgroundColor,
                                ModusTheme.shapes.badge
                            ),
                            text = badgeData.text,
                            textColor = badgeData.textColor
                        )
                    }
                }
                // A null label shows "No label". Items with on-demand loading get one line because
                // the sync status row is drawn below; other items get two.
                Text(
                    modifier = Modifier.padding(bottom = 5.dp),
                    text = activityTypeDisplayItem.classificationLabel ?: "No label",
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if(activityTypeDisplayItem.supportsOnDemandLoading) 1 else 2,
                    style = ModusTheme.typography.h4,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The sync status appears only for on-demand items.
                    if (activityTypeDisplayItem.supportsOnDemandLoading) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A fully synced item shows only the offline tag.
                            if (activityTypeDisplayItem.areAllItemsSynced) {
                                OfflineTag()
                            } else {
                                // The icon tells syncing apart from not synced. The tint is
                                // onSurface while syncing and onError when not synced.
                                val image = if (activityTypeDisplayItem.isSyncing) {
                                    painterResource(SharedRes.images.workflow_type_syncing_in_progress)
                                } else {
                                    painterResource(SharedRes.images.workflow_type_not_synced)
                                }
                                val iconColor = if (activityTypeDisplayItem.isSyncing) {
                                    ModusTheme.colors.onSurface
                                } else {
                                    ModusTheme.colors.onError
                                }
                                Icon(
                                    modifier = Modifier.size(14.dp, 16.dp),
                                    painter = image,
                                    tint = iconColor,
                                    contentDescription = null
                                )
                                // The synced count is shown as given, or as empty text when it is
                                // null.
                                Text(
                                    modifier = Modifier.padding(start = 4.dp),
                                    text = activityTypeDisplayItem.syncedItemCount ?: "",
                                    color = ModusTheme.colors.onSurface,
                                    style = ModusTheme.typography.body,
                                )
                            }
                        }
                    }
                }
            }
            // The trailing action has three states. Nothing is shown when on-demand loading is off
            // or all items are synced. A download button is shown when not syncing, and a pause
            // button under a spinner while syncing.
            if (activityTypeDisplayItem.supportsOnDemandLoading) {
                if (!activityTypeDisplayItem.areAllItemsSynced) {
                    Box(
                        modifier = Modifier.padding(end = 10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        if (!activityTypeDisplayItem.isSyncing) {
                            // Offline download is only offered for at most 10 items
                            val isEnabled = activityTypeDisplayItem.itemCount <= 10
                            // The early return in onClick means onDownloadForOfflineClick is not
                            // called when isEnabled is false, whatever RoundedImageButton does
                            // with enabled. For example, an itemCount of 11 disables the button.
                            RoundedImageButton(
                                modifier = Modifier.kmpTestTag("domainItemListItemDownloadDetailsButton"),
                                painter = painterResource(SharedRes.images.sync),
                                size = 32.dp,
                                text = text(SharedRes.strings.make_document_available_offline),
                                onClick = {
                                    if (!isEnabled) return@RoundedImageButton

                                    onDownloadForOfflineClick(activityTypeDisplayItem)
                                },
                                enabled = isEnabled
                            )
                        } else {
                            // The box takes the same 32 dp as the download button, so the row
                            // layout does not shift when syncing starts or stops.
                            Box(
                                modifier = Modifier.size(32.dp).padding(4.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Tapping the 16 dp pause icon reports a cancel for this item
                                // through onCancelDownloadInstancesClick.
                                RoundedImageButton(
                                    modifier = Modifier.size(16.dp).align(Alignment.Center),
                                    painter = painterResource(SharedRes.images.video_pause),
                                    text = null,
                                    onClick = {
                                        onCancelDownloadInstancesClick(activityTypeDisplayItem)
                                    }
                                )
                                // The spinner is declared after the pause button, so it is drawn
                                // on top of it. With no progress value it is indeterminate. It
                                // asks for 32 dp, but the parent's 4 dp padding leaves a 24 dp
                                // content area.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(32.dp).align(
                                        Alignment.Center
                                    ),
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
}
