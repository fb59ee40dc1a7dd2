/*
 * Builds the project chooser screen from an AppChooserUIState and a FilterSortUIState, and sends
 * every user action back out through callbacks instead of changing state itself. Top to bottom it
 * shows a blocking progress dialog while a sync or load runs, then a logout or close button, the
 * title, an optional search field, the filter bar and either a grid of project cards or an empty
 * placeholder. Project selection, logout and close go through onProjectSelectedEvent. Search text
 * goes through onSearchChanged, and sheet and toggle requests go through onSortEvent.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import co.touchlab.kermit.Logger
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.sync.cityworkssync.ShortCodes
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusDotLoader
import com.welvavex.kmp.compose.modus.ModusDotLoaderSize
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.modus.ModusImage
import com.welvavex.kmp.compose.modus.ModusLinearProgress
import com.welvavex.kmp.compose.modus.ModusProgressSize
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.content.appchooser.SyncingResultState
import com.welvavex.kmp.compose.ui.utils.Adaptive
import com.welvavex.kmp.compose.ui.utils.UniformHeightGrid
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

// Project content: the progress dialog, the logout or close button, the title, the search field,
// the filter and sort bar, and the project grid or empty placeholder.
@Composable
private fun ProjectContent(
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    sizeThresholdToShowSearch: Int,
    onSearchChanged: (String) -> Unit,
    uiFilterSortState: FilterSortUIState,
    onSortEvent: (FilterSortEvent) -> Unit
) {
        // Spacing of 8.dp between children applies to every optional section. When a section such
        // as the search field is skipped, no gap is left for it.
        Column(
            modifier = Modifier.fillMaxSize()
                .background(ModusTheme.colors.background)
                .padding(top = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start,
        ) {
            // The dialog is part of the column's composition, so it appears and disappears only as
            // showProgressDialog changes in the state.
            if (uiState.showProgressDialog) {
                // dialogProgress is treated as a percentage and turned into a 0..1 fraction for
                // the bar, so 45 becomes 0.45f. When no value is known, progress stays null and
                // the indeterminate loader is shown.
                val progress = uiState.dialogProgress?.let {
                    (it / 100f)
                }
                // The dismiss request is ignored, so back presses and taps outside cannot close
                // the dialog. It stays until the state stops asking for it.
                Dialog(onDismissRequest = { }) {
                    // The outer fixed-size square centres its content. The inner column adds
                    // padding and a 24.dp gap between the image, the indicator and the text.
                    Column(
                        modifier = Modifier.size(220.dp).background(
                            color = Color(0xFF03060C),
                            shape = RoundedCornerShape(8.dp)
                        ),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Column (
                            modifier = Modifier.padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(24.dp),
                        ){
                            ModusImage(
                                id = SharedRes.images.waiting,
                                modifier = Modifier.size(56.dp),
                                contentDescription = LocalizedString.loading
                            )
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                // Both checks hold or fail together, because progress is derived
                                // from dialogProgress. A known value gives a determinate bar, and
                                // anything else falls back to the dot loader.
                                if (uiState.dialogProgress != null && progress != null) {
                                    // A traversal index of -20f puts the bar ahead of the search
                                    // field's -10f, so screen readers reach the sync progress
                                    // first.
                                    ModusLinearProgress(
                                        progress = progress,
                                        size = ModusProgressSize.LARGE,
                                        modifier = Modifier.fillMaxWidth().kmpTestTag("syncProgress")
                                            .semantics { this.traversalIndex = -20f },
                                    )
                                } else {
                                    ModusDotLoader(
                                        modifier = Modifier.fillMaxWidth().height(12.dp),
                                        size = ModusDotLoaderSize.LG
                                    )
                                }
                            }
                            // The percentage text needs both a sync state and a progress value;
                            // otherwise the generic loading label is shown, even under a
                            // determinate bar. The percentage is rebuilt as progress * 100 and
                            // passed as a Float string, so it carries a decimal part such as
                            // "45.0" rather than "45".
                            ModusText(
                                text = if (uiState.syncState != null && progress != null) stringResource(
                                    SharedRes.strings.upload_progress,
                                    (progress * 100).toString()
                                ) else
                                    LocalizedString.loading,
                                style = ModusTheme.typography.s1.copy(color = ModusTheme.colors.white),
                            )
                        }
                    }
                }
            }

            // Opening from the login screen offers logout, since there is nothing to return to.
            // Otherwise a close icon is shown. Both buttons report through the same event
            // callback.
            if (uiState.isFromLoginScreen) {
                ModusFloatingActionButton(
                    text = stringResource(SharedRes.strings.logout),
                    modifier = Modifier.kmpTestTag("logoutButton"),
                    image = SharedRes.images.logout,
                    null,
                    size = ButtonSize.DEFAULT,
                    style = FloatingActionButtonStyle.TERTIARY,
                    true,
                    onClick = { onProjectSelectedEvent(AppChooserEvent.LogoutEvent) },
                )
            } else {
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("closeButton"),
                    icon = Icons.Default.Close,
                    size = ButtonSize.LARGE,
                    onClick = { onProjectSelectedEvent(AppChooserEvent.CloseEvent) },
                    style = FloatingActionButtonStyle.TERTIARY,
                )
            }

            Text(
                text = stringResource(SharedRes.strings.projects),
                modifier = Modifier
                    .kmpTestTag("selectProjectTitle")
                    .padding(horizontal = 16.dp, vertical = 5.dp),
                style = ModusTheme.typography.h3.copy(
                    fontWeight = FontWeight.W600
                ),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // With a threshold of 5, a list of 3 apps hides the search field. It stays visible
            // whenever the shown list is empty, so a search that matched nothing can still be
            // edited or cleared.
            if (uiState.unfilteredAppsSize > sizeThresholdToShowSearch || uiState.appsList.isEmpty()) {
                SearchField(
                    modifier = Modifier
                        .kmpTestTag("projectSearchField")
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 5.dp)
                        .semantics {
                            // With results, screen readers hear the query plus the filtered count,
                            // such as "Search abc. Showing list filtered to 4 items". With no
                            // results they hear only the raw query.
                            contentDescription =
                                if (uiState.appsList.isNotEmpty())
                                    "${LocalizedString.search} ${uiState.searchValue}. Showing list filtered to ${uiState.appsList.size} items"
                                else
                                    uiState.searchValue
                            // Read after the progress bar (-20f) but before elements with the
                            // default traversal order.
                            traversalIndex = -10f
                        },
                    true,
                    label = LocalizedString.search,
                    showClear = uiState.appsList.isNotEmpty() || uiState.searchValue.isNotEmpty(),
                    value = uiState.searchValue,
                    clearText = text(SharedRes.strings.wcag_clear_search),
                    onValueChange = onSearchChanged,
                    backgroundColor = ModusTheme.colors.surface,
                    enabled = true,
                )
            }

            // The second argument tells the bar whether any projects exist before filtering. Each
            // handler is remembered with onSortEvent as its key, so FilterBar gets the same lambda
            // instances across recompositions until the handler itself changes.
            FilterBar(
                uiFilterSortState,
                uiState.unfilteredAppsSize > 0,
                onSheetToOpen = remember(onSortEvent) {
                    { onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Filter)) }
                },
                onSortSheetToOpen = remember(onSortEvent) {
                    { onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Sort)) }
                },
                onFilterSheetToOpen = remember(onSortEvent) {
                    { onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Status)) }
                },
                onHasInCourtItemsToggled = remember(onSortEvent) {
                    { checked ->
                        onSortEvent(FilterSortEvent.SelectedHasInCourtItemsToggle(checked))
                    }
                },
            )

            // Only the filtered appsList decides between the grid and the placeholder. The
            // unfiltered counts only shape the search field, the filter bar and the placeholder
            // text.
            if (uiState.appsList.isNotEmpty()) {
                // A synthetic entry with the uuid "ALL_ACTIVITY_TYPES" is put in front of the real
                // projects, so 3 filtered projects give 4 cards. Choosing it sends that uuid like
                // any other card. Every card receives the same unverified-items error flag, taken
                // from the shared syncState.
                UniformHeightGrid(
                    modifier = Modifier
                        .kmpTestTag("projectListVerticalGrid")
                        .background(ModusTheme.colors.background),
                    items = listOf(
                        AppListDisplayItem(
                            uuid = "ALL_ACTIVITY_TYPES",
                            name = ShortCodes.ALL.shortCode,
                            null,
                        )
                    ) + uiState.appsList,
                    columns = Adaptive(343.dp),
                    itemSpacing = 8.dp,
                    verticalArrangement = 8.dp,
                ) { item ->
                    ProjectCard(
                        data = item,
                        unverifiedItemsSyncErrorState = uiState.syncState == SyncingResultState.UNVERIFIED_ITEMS_ERROR,
                        onClick = {
                            Logger.i(
                                tag = trackerTag,
                                message = "Application selected, selectedApp = ${item.name}",
                            )
                            onProjectSelectedEvent(
                                AppChooserEvent.ProjectSelectedEvent(item.uuid, 0, 0)
                            )
                        }
                    )
                }
            } else {
                // An empty list counts as filtered-out only if projects exist before filtering and
                // a search, a status filter or the in-court toggle is active. For example, 10
                // projects with the search "zzz" give the search-empty text, while no projects at
                // all give the plain empty text.
                val hasActiveFiltersOnUnfilteredProjects = uiState.unfilteredProjects.isNotEmpty() &&
                    (uiState.searchValue.isNotEmpty() ||
                        uiFilterSortState.appliedStatusFilter.isNotEmpty() ||
                        uiFilterSortState.hasInCourtItemsToggled)
                val placeHolderStringRes = if (hasActiveFiltersOnUnfilteredProjects)
                    stringResource(SharedRes.strings.search_empty_projects_list)
                else
                    stringResource(SharedRes.strings.empty_projects_list)
                EmptyPlaceHolder(placeHolderStringRes)
            }
        }
}
