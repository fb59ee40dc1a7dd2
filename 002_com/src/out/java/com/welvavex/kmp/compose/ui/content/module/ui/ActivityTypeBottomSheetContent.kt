/*
 * Renders a bottom-sheet picker of activity types as Compose UI. The entry composable reads the
 * search text from an ActivityTypeViewModel obtained through Koin. It hands that text, along with
 * the caller's list and callbacks, to a stateless layout. That layout shows a header with a close
 * button, a search field, and a lazy list filtered by the search text. The card composables decide
 * selection by comparing classificationLabel values, and the all-types card reports its choice as
 * a synthetic item carrying only the localized all-types label.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Card
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.borderStrokeSelectedColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToForegroundColor
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Search text is held in the view model rather than in composition. Each edit goes to
 * onSearchTextChange, the collected State changes, and this function recomposes with the new text.
 * Every other argument is passed through unchanged.
 */
@Composable
fun ActivityTypeBottomSheetContent(
    activityTypes: List<ActivityTypeDisplayItem>,
    selectedActivity: ActivityTypeDisplayItem?,
    showCountBadge: Boolean = true,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick : (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
) {
    val viewModel: ActivityTypeViewModel = koinViewModel()
    val searchText by viewModel.searchText.collectAsState()

    ActivityTypeBottomSheetContentUI(
        activityTypes = activityTypes,
        selectedActivity = selectedActivity,
        searchText = searchText,
        showCountBadge = showCountBadge,
        onOptionMenuCloseClick = onOptionMenuCloseClick,
        onActivityTypeSelected = onActivityTypeSelected,
        onDownloadForOfflineClick = onDownloadForOfflineClick,
        onCancelDownloadInstancesClick = onCancelDownloadInstancesClick,
        onSearchTextChange = viewModel::onSearchTextChange
    )
}

/**
 * Stateless: everything shown comes from parameters, so a preview or test can supply a fixed
 * searchText. Edits are only reported through onSearchTextChange and never applied here.
 */
@Composable
fun ActivityTypeBottomSheetContentUI(
    activityTypes: List<ActivityTypeDisplayItem>,
    selectedActivity: ActivityTypeDisplayItem?,
    searchText: String,
    showCountBadge: Boolean = true,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
    onSearchTextChange: (String) -> Unit
) {
    Column(
        modifier = kmpTestTag(
            Modifier.fillMaxSize(),
            "activityTypeBottomSheet"
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title and the close button overlap in one 60dp Box instead of sharing a row. The
        // title is centered across the full width, and the button is pinned to the end edge.
        Box(
            modifier = kmpTestTag(
                Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                "activityTypeBottomSheetTitleContainer"
            )
        ) {
            Text(
                text = text(SharedRes.strings.activity_types),
                modifier = Modifier.align(Alignment.Center),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h5.copy(
                    fontWeight = FontWeight.Bold,
                    color = ModusTheme.colors.onSurface
                ),
            )

            // Close button on the right
            IconButton(
                onClick = onOptionMenuCloseClick,
                modifier = Modifier.align(Alignment.CenterEnd)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = ModusTheme.colors.onSurface
                )
            }
        }
        HorizontalDivider(
            color = ModusTheme.colors.outlineVariant,
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
        )

        // Padding is applied after the width cap, so the 16dp inset is taken out of the 665dp
        // maximum rather than added to it.
        Column(
            modifier = kmpTestTag(
                Modifier,
                "ActivityTypeContentContainer"
            ).widthIn(min = 0.dp, max = 665.dp).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Sums the first badge's text of every item in the unfiltered list, and items with no
            // badges add 0. Each such text must parse as an Int, because toInt throws
            // NumberFormatException otherwise. For example, badges "3" and "5" plus one badge-less
            // item give 8.
            val totalCount = activityTypes.sumOf { it.badges.firstOrNull()?.text?.toInt() ?: 0 }
            // The field displays only the searchText passed in. A typed character therefore
            // appears only after the caller feeds the updated value back.
            SearchField(
                modifier = kmpTestTag(
                    Modifier.fillMaxWidth().padding(top = 16.dp),
                    "searchField"
                ),
                onQueryChange = { onSearchTextChange(it) },
                searchText = searchText,
                placeholderTextColor = ModusTheme.colors.onTertiary,
                cursorColor = ModusTheme.colors.onTertiary,
                isEnabled = true,
            )

            LazyColumn {
                // Filtering runs inside the LazyColumn content lambda on each recomposition. It
                // narrows only the rows shown, so totalCount still counts hidden items. For
                // example, hiding an item with badge "3" leaves it in the total.
                val filteredActivities = activityTypes.filter { it.doesMatchSearchQuery(searchText) }
                items(filteredActivities) { activityType ->
                    ActivityTypeListItem(
                        activityType,
                        showCountBadge,
                        totalCount,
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
 * One activity-type card, selectable by tapping. It is highlighted when activityTypeSelected has
 * the same classificationLabel, and it can carry a count badge in its top corner.
 */
@Composable
fun ActivityTypeItem(
    activityTypeDisplayItem: ActivityTypeDisplayItem,
    activityTypeSelected: ActivityTypeDisplayItem?,
    showCountBadge: Boolean,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
) {
    BadgedBox(
        modifier = Modifier.padding(top = 16.dp),
        badge = {
            if (showCountBadge && !activityTypeDisplayItem.showAssignedToBadge) {
                // The negative x offset pulls the badge 15dp left of the BadgedBox's end edge, so
                // it sits over the card rather than past it.
                Badge(
                    backgroundColor = ModusTheme.colors.primary,
                    modifier = Modifier.offset(x = (-15).dp)
                ) {
                    ActivityTypeItemBadgeText(activityTypeDisplayItem)
                }
            }
        }
    ) {
        // Equality is by label, not identity, so any list items sharing a classificationLabel are
        // all highlighted together. A null selection highlights nothing.
        val isSelected = activityTypeSelected != null && activityTypeSelected.classificationLabel == activityTypeDisplayItem.classificationLabel
        // Background and foreground colors both come from shortCode, keeping the card and its text
        // paired for the same classification.
        val activityTypeColor = classificationShortCodeToColor(activityTypeDisplayItem.shortCode)
        val activityTypeTextColor = classificationShortCodeToForegroundColor(activityTypeDisplayItem.shortCode)

        // A selected card gets a 3dp border in the selected color. Every other card gets a 1dp
        // border in the normal color.
        val border =  if (isSelected) {
            BorderStroke(3.dp, borderStrokeSelectedColor)
        } else {
            BorderStroke(1.dp, borderStrokeNormalColor)
        }

        // The fixed 92dp height keeps every activity-type card the same size. Tapping the card
        // passes back this exact item.
        Card(
            modifier = kmpTestTag(
                Modifier.height(92.dp),
                "AppListItemContainerTag"
            ).fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            border = border,
            elevation = 1.dp,
            onClick = { onActivityTypeSelected(activityTypeDisplayItem) },
        ) {
            ActivityTypeItemContent(
                activityTypeDisplayItem = activityTypeDisplayItem,
                activityTypeColor = activityTypeColor,
                activityTypeTextColor = activityTypeTextColor,
                onDownloadForOfflineClick = onDownloadForOfflineClick,
                onCancelDownloadInstancesClick = onCancelDownloadInstancesClick
            )
        }
    }
}

/**
 * Card for the all-types choice. Its badge shows the totalCount supplied by the caller instead of
 * a per-item count.
 */
@Composable
fun AllActivityTypeItem(
    totalCount: Int,
    selectedActivity: ActivityTypeDisplayItem?,
    showCountBadge: Boolean,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit
) {
    BadgedBox(
        modifier = Modifier.padding(top = 16.dp),
        badge = {
            if (showCountBadge) {
                Badge(
                    backgroundColor = ModusTheme.colors.primary,
                    modifier = Modifier.offset(x = (-15).dp)
                ) {
                    AllActivityTypeItemBadgeText(totalCount)
                }
            }
        }
    ) {
        val allActivityTypesString = text(SharedRes.strings.all_activity_types)
        // Selection here means the selected item's label equals the localized all-types string
        // resolved during this composition. A null selection compares as null and stays
        // unselected. A real activity type with that same label would also highlight this card.
        val isSelected = selectedActivity?.classificationLabel == allActivityTypesString

        val border =  if (isSelected) {
            BorderStroke(3.dp, borderStrokeSelectedColor)
        } else {
            BorderStroke(1.dp, borderStrokeNormalColor)
        }

        // Unlike the per-type cards, this card sets no fixed height and no custom shape, so its
        // height follows AllActivityTypeItemContent.
        Card(
            modifier = kmpTestTag(
                Modifier,
                "AppListItemContainerTag"
            ).fillMaxWidth(),
            border = border,
            elevation = 1.dp,
            onClick = { onActivityTypeSelected(ActivityTypeDisplayItem(classificationLabel = allActivityTypesString)) },
        ) {
            AllActivityTypeItemContent(allActivityTypesString)
        }
    }
}
