/*
 * Builds parts of the project list screen: a card that selects all activity types at once, helpers
 * that turn the sort field and direction into localized labels, and a renderer that picks which
 * bottom-sheet body to show. The all-projects card and the more-actions sheet report through
 * AppChooserEvent callbacks, while the sheet bodies report through FilterSortEvent callbacks. The
 * renderer reads screenState on each recomposition to choose its branch, and the more-actions
 * branch sends CloseModal before it forwards an action to the app chooser.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Clicking the card builds an AppListDisplayItem tagged with the ALL short code and a null third
 * argument, and sends it as a normal AppSelectEvent. Both colors also come from the ALL short
 * code.
 */
@Composable
private fun AllProjectsItem(totalCount: Int?, onProjectSelectedEvent: (AppChooserEvent) -> Unit) {
    // Any width class other than Compact counts as a tablet, so Medium and Expanded widths both
    // stretch the card.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    val activityTypeColor = classificationShortCodeToColor(ShortCodes.ALL.shortCode)
    val activityTypeTextColor = classificationShortCodeToForegroundColor(ShortCodes.ALL.shortCode)

    // Tablets stretch the card to the row height; phones use a fixed height
    val projectCardModifier = Modifier
        .kmpTestTag("AppListItemContainerTag")
        .fillMaxWidth()
        .then(if (isTablet) Modifier.fillMaxHeight() else Modifier.height(92.dp))

    Card(
        onClick = {
            val allItem = AppListDisplayItem(
                "ALL_ACTIVITY_TYPES",
                ShortCodes.ALL.shortCode,
                null
            )
            onProjectSelectedEvent(AppChooserEvent.AppSelectEvent(allItem))
        },
        modifier = projectCardModifier,
        shape = RoundedCornerShape(5.dp),
        border = BorderStroke(1.dp, borderStrokeNormalColor),
        elevation = 0.dp
    ) {
        // totalCount may be null and is passed on unchanged for the content to handle.
        allProjectsItemContent(isTablet, activityTypeColor, activityTypeTextColor, totalCount)
    }
}

/**
 * The when is exhaustive, so a new SortField value will not compile until it is given a label
 * here.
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
 * All four date fields share one pair of strings, and Name and Status share the alphabetical pair.
 * For example, Name with Ascending gives the A-to-Z text, and TargetDate with Descending gives the
 * date "first" description.
 */
fun sortDirectionText(sortField: SortField, sortDirection: SortDirection): String {
    return when (sortDirection) {
        SortDirection.Ascending -> when (sortField) {
            SortField.LastOpened, SortField.CreatedDate, SortField.StartDate, SortField.TargetDate -> text(SharedRes.strings.filter_option_date_created_description_last)
            SortField.Name, SortField.Status -> text(SharedRes.strings.filter_description_a_to_z)
        }

        SortDirection.Descending -> when (sortField) {
            SortField.LastOpened, SortField.CreatedDate, SortField.StartDate, SortField.TargetDate -> text(SharedRes.strings.filter_option_date_created_description_first)
            SortField.Name, SortField.Status -> text(SharedRes.strings.filter_description_z_to_a)
        }
    }
}

@Composable
private fun projectListSheetContentRenderer(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
) {
    // Each ApplicationSheetState value maps to exactly one sheet body.
    when (uiFilterSortState.screenState) {
        // Only the filter summary receives the grid scroll state.
        ApplicationSheetState.Filter -> ProjectListFilterSummaryContent(
            uiFilterSortState,
            scrollState,
            onSortEvent
        )

        ApplicationSheetState.Sort -> ProjectListFilterSortContent(uiFilterSortState, onSortEvent)
        ApplicationSheetState.Status -> ProjectListStatusList(uiFilterSortState, onSortEvent)
        ApplicationSheetState.MoreActions -> {
            // The more-actions sheet describes whichever item the app chooser state currently
            // holds as selected.
            val selectedListItem = uiState.selectedListItem

            MoreActionsSheetContent(selectedListItem, { projectAction: ProjectAction ->
                onSortEvent(FilterSortEvent.CloseModal)
                onProjectSelectedEvent(AppChooserEvent.ProjectActionEvent(projectAction))
            }) {
                // Dismissing the sheet only closes the modal and sends no event to the app
                // chooser.
                onSortEvent(FilterSortEvent.CloseModal)
            }
        }
    }
}
