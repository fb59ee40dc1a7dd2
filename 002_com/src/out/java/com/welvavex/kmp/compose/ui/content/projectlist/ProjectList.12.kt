/*
 * Builds the project picker screen from an AppChooserUIState and a FilterSortUIState. Nothing here
 * holds state: every branch is chosen from the passed-in state, and user actions go out as
 * AppChooserEvent or FilterSortEvent through the two callbacks. The grid's LazyGridState and a
 * CoroutineScope come from the caller and are passed to the tablet filter/sort dialog as well, so
 * the grid and that dialog share one scroll state. Spacing values come from the private
 * ProjectListConstants object.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope

/**
 * Lays out the project picker: progress dialog, logout or close button, title, search field,
 * sort and filter bar, project grid or empty placeholder, and on tablets the filter/sort dialog.
 */
@Composable
@Suppress("LongMethod")
private fun ProjectContent(
    isTablet: Boolean,
    uiState: AppChooserUIState,
    onSortEvent: (FilterSortEvent) -> Unit,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    sizeThresholdToShowSearch: Int,
    onSearchChanged: (String) -> Unit,
    scrollState: LazyGridState,
    uiFilterSortState: FilterSortUIState,
    scrollScope: CoroutineScope
) {
    // Children are separated by PROJECT_LIST_BOTTOM_PADDING (8dp) through spacedBy, so that
    // constant acts as the gap between rows rather than as padding at the bottom; only the top
    // edge gets PROJECT_LIST_TOP_PADDING (10dp).
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.background)
            .padding(top = ProjectListConstants.PROJECT_LIST_TOP_PADDING.dp),
        verticalArrangement = Arrangement.spacedBy(ProjectListConstants.PROJECT_LIST_BOTTOM_PADDING.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start
    ) {
        // Progress dialog - It will be displayed on top of projects while refreshing
        if (uiState.showProgressDialog) {
            // The dismiss handler is empty, so back presses or outside taps leave the dialog up;
            // it disappears only when a later state has showProgressDialog false.
            Dialog(
                onDismissRequest = { },
            ) {
                // Only the message comes from state; the other three arguments are fixed here.
                CustomLinearProgressBar(
                    uiState.progressMessage,
                    "",
                    null,
                    false
                )
            }
        }

        // Logout button or Close Icon
        if (uiState.isFromLoginScreen) {
            // The labelled logout action is shown only when the screen was reached from login;
            // every other entry gets the close icon instead. The click lambda is remembered
            // against the callback, so a new instance is made only when onProjectSelectedEvent
            // changes.
            ModusFloatingActionButton(
                text = stringResource(SharedRes.strings.logout),
                modifier = Modifier.kmpTestTag("logoutButton"),
                icon = SharedRes.images.logout,
                size = ButtonSize.DEFAULT,
                style = FloatingActionButtonStyle.TERTIARY,
                showLabel = true,
                onClick = remember(onProjectSelectedEvent) {
                    { onProjectSelectedEvent(AppChooserEvent.LogoutEvent) }
                },
            )
        } else {
            // Sends CloseEvent through the same callback as project selection, so the caller tells
            // the two apart by event type.
            ModusFloatingActionIconButton(
                icon = Icons.Default.Close,
                modifier = Modifier.kmpTestTag("closeButton"),
                size = ButtonSize.LARGE,
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = remember(onProjectSelectedEvent) {
                    { onProjectSelectedEvent(AppChooserEvent.CloseEvent) }
                }
            )
        }

        // Project title
        Text(
            stringResource(SharedRes.strings.projects),
            modifier = Modifier.kmpTestTag("selectProjectTitle")
                .padding(
                    horizontal = ProjectListConstants.PROJECT_LIST_PADDING_HORIZONTAL.dp,
                    vertical = ProjectListConstants.PROJECT_LIST_PADDING_VERTICAL.dp
                ),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ModusTheme.typography.h3.copy(
                fontWeight = FontWeight.W600
            )
        )

        // Search input field - shown for larger app lists or when the list is empty
        if (uiState.unfilteredAppsSize > sizeThresholdToShowSearch || uiState
                .appsList.isEmpty()
        ) {
            // Shown when the unfiltered count is above the threshold or the visible list is empty.
            // With a threshold of 10, 12 unfiltered apps show it, and so do 5 apps that a search
            // has filtered down to none, which keeps a query that leaves no results editable.
            SearchField(
                modifier = Modifier.kmpTestTag("projectSearchField").fillMaxWidth()
                    .padding(
                        horizontal = ProjectListConstants.PROJECT_LIST_PADDING_HORIZONTAL.dp,
                        vertical = ProjectListConstants.PROJECT_LIST_PADDING_VERTICAL.dp
                    ).semantics {
                        // Marks the field as a polite live region in two cases: a search that
                        // matched nothing (list empty, query non-empty) or a full list with no
                        // query (list non-empty, query empty). A non-empty query with results does
                        // not set it.
                        if (uiState.appsList.isEmpty() && uiState.searchValue.isNotEmpty() ||
                            uiState.appsList.isNotEmpty() && uiState.searchValue.isEmpty()
                        ) {
                            // Polite mode lets accessibility services announce the change without
                            // interrupting current speech.
                            liveRegion = LiveRegionMode.Polite
                        }
                    },
                value = uiState.searchValue,
                placeholder = LocalizedString.search,
                enabled = true,
                onValueChanged = onSearchChanged,
                backgroundColor = ModusTheme.colors.surface,
                contentDescription = text(SharedRes.strings.wcag_clear_search),
                showClearButton = uiState.appsList.isNotEmpty() || uiState.searchValue.isNotEmpty(),
                showLeadingIcon = true
            )
        }

        // Filter section - Showing filter icon for other sort and status filters.
        FilterBar(
            isVisible = uiState.unfilteredAppsSize > 0,
            onFilterClick = remember(onSortEvent) {
                { onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Filter)) }
            },
            onSortClick = remember(onSortEvent) {
                { onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Sort)) }
            },
            onStatusFilterClick = remember(onSortEvent) {
                { onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Status)) }
            }
        )

        // List of project - If we have list of apps, then show them in the grid view
        if (uiState.appsList.isNotEmpty()) {
            // Adaptive columns fit as many 340dp-minimum cells as the width allows. For an 800dp
            // width, the 16dp padding on each side leaves 768dp, and with 16dp gaps
            // (768+16)/(340+16) rounds down to 2 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(340.dp),
                state = scrollState,
                contentPadding = PaddingValues(
                    horizontal = ProjectListConstants.PROJECT_LIST_PADDING_VERY_LARGE.dp,
                    vertical = ProjectListConstants.PROJECT_LIST_PADDING_VERY_LARGE.dp
                ),
                verticalArrangement = Arrangement.spacedBy(ProjectListConstants.PROJECT_LIST_PADDING_VERY_LARGE.dp),
                horizontalArrangement = Arrangement.spacedBy(ProjectListConstants.PROJECT_LIST_PADDING_VERY_LARGE.dp),
                modifier = Modifier.kmpTestTag("projectListVerticalGrid")
                    .background(color = ModusTheme.colors.background)
            ) {
                // Grouped Projects
                item(
                    span = { GridItemSpan(maxCurrentLineSpan) }
                ) {
                    // Spans the full row through maxCurrentLineSpan, so the favourites row never
                    // shares a line with a project card. Because it sits inside the non-empty
                    // branch, it is absent whenever appsList is empty.
                    FavoriteProjectsGroupedLazyRow(
                        uiState,
                        onProjectSelectedEvent
                    )
                }

                // Recent Accessed Projects
                item(
                    span = { GridItemSpan(maxCurrentLineSpan) }
                ) {
                    // Also full width, and always the second grid item, just before the individual
                    // project cards.
                    RecentlyAccessedGroupedLazyRow(
                        uiState,
                        onProjectSelectedEvent
                    )
                }

                // All Projects
                items(uiState.appsList) { item ->
                    ProjectItem(
                        item,
                        onProjectSelectedEvent = onProjectSelectedEvent,
                    )
                }
            }
        } else {
            // Else show empty place holder features.
            val placeHolder = if (uiState.searchValue.isEmpty() &&
                uiFilterSortState.appliedStatusFilter.isEmpty()
            ) {
                // Used only when there is no search text and no status filter applied; an empty
                // list then means there are no projects at all.
                stringResource(SharedRes.strings.empty_projects_list)
            } else {
                // Any search text or applied status filter gives the no-results message. Other
                // sort or filter settings are not checked here.
                stringResource(SharedRes.strings.search_empty_projects_list)
            }
            // Takes the place of the whole grid, so the favourite and recent rows are not shown
            // either.
            EmptyPlaceHolder(placeHolder)
        }
    }

    // Handle apps state (bottom-sheet and modal/dialog) - Bottom-sheet - Filter sort selection.
    // For tablet - Showing Modal instead of Bottom sheet.
    if (isTablet && uiState.showBottomSheet) {
        // Emitted after the Column and only for tablets; on other devices this composable draws
        // nothing for showBottomSheet. Back press and outside taps are both turned off, and any
        // dismiss request that still reaches this dialog is sent as CloseModal.
        Dialog(
            onDismissRequest = remember(onSortEvent) {
                { onSortEvent(FilterSortEvent.CloseModal) }
            },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
            ),
        ) {
            // Receives the same scrollState and scrollScope the grid uses, so it works on the
            // grid's live scroll position.
            SheetContentRenderer(
                uiFilterSortState,
                onSortEvent,
                onProjectSelectedEvent,
                isTablet,
                scrollScope,
                scrollState
            )
        }
    }
}

/**
 * Internal constants specific to this file.
 */
private object ProjectListConstants {
    /**
     * Applied once, as top padding on the outer Column.
     */
    const val PROJECT_LIST_TOP_PADDING = 10
    /**
     * Used as the vertical gap between the Column's children.
     */
    const val PROJECT_LIST_BOTTOM_PADDING = 8
    /**
     * Horizontal inset for the title and the search field.
     */
    const val PROJECT_LIST_PADDING_HORIZONTAL = 16
    /**
     * Vertical inset for the title and the search field.
     */
    const val PROJECT_LIST_PADDING_VERTICAL = 5
    /**
     * Serves as the grid's content padding and its row and column gaps. It has the same value as
     * PROJECT_LIST_PADDING_HORIZONTAL but is a separate constant, so changing one leaves the other
     * unchanged.
     */
    const val PROJECT_LIST_PADDING_VERY_LARGE = 16
}
