/*
 * Builds pieces of the project list screen: a card that selects all activity types at once,
 * helpers that turn a sort field and direction into localized labels, and a renderer that chooses
 * the bottom-sheet body from the filter/sort state. Nothing here holds state of its own. Sort,
 * filter and modal events leave through onSortEvent, and project selections and actions leave
 * through onProjectSelectedEvent. In the more-actions sheet both callbacks fire for one tap: the
 * modal is closed first, then the action is forwarded.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.sync.cityworkssync.ShortCodes
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToForegroundColor
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet.ProjectListFilterSortContent
import com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet.ProjectListFilterSummaryContent
import com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet.ProjectListStatusList
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The opt-in is needed because the clickable Card overload that takes onClick is marked
 * experimental in Material.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun AllProjectsItem(
    totalCount: Int?,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
) {

    val measurements = calculateWindowSizeClass()
    // Any width class other than Compact counts as a tablet, so both Medium and Expanded widths
    // get the taller card.
    val isTablet = measurements.widthSizeClass != WindowWidthSizeClass.Compact

    // The fill and text colors both come from the ALL short code, so the chip keeps its own
    // matching foreground and background pair.
    val activityTypeColor = classificationShortCodeToColor(ShortCodes.ALL.shortCode)
    val activityTypeTextColor = classificationShortCodeToForegroundColor(ShortCodes.ALL.shortCode)

    // This one value sets a fixed height on the Card and a minimum height on the inner Column:
    // 218dp on tablets and 92dp on phones.
    val treeMinHeight = if (isTablet) 218.dp else 92.dp
    Card(
        // Selecting this card picks a synthetic item that stands for every activity type.
        onClick = remember(onProjectSelectedEvent) {
            {
                // The lambda is remembered with the callback as its key, so it is rebuilt only
                // when the callback instance changes and not on every recomposition.
                onProjectSelectedEvent(
                    AppChooserEvent.AppSelectEvent(
                        AppListDisplayItem(
                            projectAppIdentifier = "ALL_ACTIVITY_TYPES",
                            progressDisplayType = ShortCodes.ALL.shortCode,
                            productName = null,
                        ),
                    ),
                )
            }
        },
        modifier = Modifier
            .height(treeMinHeight)
            .kmpTestTag("AppListItemContainerTag")
            .fillMaxWidth(),
        shape = RoundedCornerShape(5.dp),
        border = BorderStroke(1.dp, borderStrokeNormalColor),
        elevation = 0.dp,
    ) {
        // With a minimum height equal to the card's height and Bottom arrangement, the single row
        // is pushed to the bottom edge and the space above it stays empty.
        Column(
            modifier = Modifier
                .heightIn(min = treeMinHeight)
                .padding(
                    top = 16.dp,
                    start = 12.dp,
                    end = 12.dp,
                    bottom = 12.dp,
                ),
            verticalArrangement = Arrangement.Bottom,
        ) {
            // SpaceBetween puts the "All" chip at the start and the count at the end, and Bottom
            // alignment lines up their lower edges.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                Box(
                    modifier = Modifier
                        .background(color = activityTypeColor, shape = CircleShape),
                ) {
                    Text(
                        text = "All",
                        color = activityTypeTextColor,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    )
                }
                // totalCount is nullable, so the count text is left out until the count is known.
                if (totalCount != null) {
                    // A count of 12 is shown as "12 Projects" in bold 14sp, while the other text
                    // properties come from the current local text style.
                    Text(
                        text = "$totalCount Projects",
                        style = LocalTextStyle.current.copy(
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * The when has no else branch, so it must cover every SortField value, and a new field will not
 * compile until it is given a label. Each field maps to its localized string through text().
 */
fun fieldNameFromEnum(sortField: SortField): String {
    return when (sortField) {
        SortField.LastOpened -> text(SharedRes.strings.filter_option_date_last_opened)
        SortField.CreatedDate -> text(SharedRes.strings.filter_option_date_created)
        SortField.Name -> text(SharedRes.strings.filter_option_project_name)
        SortField.Status -> text(SharedRes.strings.filter_option_status)
        SortField.StartDate -> text(SharedRes.strings.filter_option_start_date)
        SortField.TargetDate -> text(SharedRes.strings.filter_option_target_date)
    }
}

/**
 * The four date fields (LastOpened, CreatedDate, StartDate and TargetDate) get date-order
 * descriptions, and every other field falls through to the alphabetical ones. For example,
 * TargetDate with Ascending uses the "description_last" string, while Name with Descending uses
 * the Z-to-A string.
 */
fun sortDirectionText(
    sortField: SortField,
    sortDirection: SortDirection,
): String {
    return when (sortDirection) {
        SortDirection.Ascending -> when (sortField) {
            SortField.LastOpened, SortField.CreatedDate, SortField.StartDate, SortField.TargetDate -> text(
                SharedRes.strings.filter_option_date_created_description_last,
            )

            else -> text(SharedRes.strings.filter_description_a_to_z)
        }

        SortDirection.Descending -> when (sortField) {
            SortField.LastOpened, SortField.CreatedDate, SortField.StartDate, SortField.TargetDate -> text(
                SharedRes.strings.filter_option_date_created_description_first,
            )

            else -> text(SharedRes.strings.filter_description_z_to_a)
        }
    }
}

@Composable
private fun ProjectListSheetContentRenderer(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
) {
    // The sheet body depends only on screenState, so changing that value in FilterSortUIState is
    // what switches between the filter, sort, status and more-actions views.
    when (uiFilterSortState.screenState) {
        // The filter summary is the only branch that receives the grid scroll state.
        ApplicationSheetState.Filter -> ProjectListFilterSummaryContent(
            uiFilterSortState = uiFilterSortState,
            scrollState = scrollState,
            onSortEvent = onSortEvent,
        )

        ApplicationSheetState.Sort -> ProjectListFilterSortContent(
            uiFilterSortState = uiFilterSortState,
            onSortEvent = onSortEvent,
        )

        ApplicationSheetState.Status -> ProjectListStatusList(
            uiFilterSortState = uiFilterSortState,
            onSortEvent = onSortEvent,
        )

        // This is the only branch that reads the app chooser state, and it passes along the
        // currently selected list item for the actions menu.
        ApplicationSheetState.MoreActions -> {
            MoreActionsSheetContent(
                uiState.selectedListItem,
                onProjectSelected = remember(onSortEvent, onProjectSelectedEvent) {
                    { action: ProjectAction ->
                        onSortEvent(FilterSortEvent.CloseModal)
                        // The modal is closed before the action is forwarded, and the remembered
                        // lambda is keyed on both callbacks so it never holds a stale one.
                        onProjectSelectedEvent(AppChooserEvent.ProjectActionEvent(action))
                    }
                },
                onCloseModal = remember(onSortEvent) { { onSortEvent(FilterSortEvent.CloseModal) } },
            )
        }
    }
}
