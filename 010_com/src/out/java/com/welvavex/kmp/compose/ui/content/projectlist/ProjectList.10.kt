package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * Lays out the project screen: progress dialog, logout or close button, title, search field,
 * filter bar, project grid or empty placeholder, and on tablets the filter/sort sheet dialog.
 */
@Composable
private fun ProjectContent(
    isTablet: Boolean,
    uiState: AppChooserUIState,
    onSortEvent: (FilterSortEvent) -> Unit,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    sizeThresholdToShowSearch: Int,
    onSearchChanged: (str: String) -> Unit,
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
) {
    Column(
        modifier = Modifier.fillMaxSize()
            .background(ModusTheme.colors.background).padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start,
    ) {
        if (uiState.showProgressDialog) {
            // Dismiss requests are ignored, so back presses and outside taps leave the progress
            // dialog up; it closes only when showProgressDialog turns false.
            Dialog(
                onDismissRequest = {
                },
            ) {
                projectDialogContent(uiState)
            }
        }
        // Arriving from login offers logout, since there is no earlier screen to close back to.
        // Otherwise a close button returns.
        if (uiState.isFromLoginScreen) {
            ModusFloatingActionButton(
                label = stringResource(SharedRes.strings.logout),
                modifier = Modifier.kmpTestTag("logoutButton"),
                icon = SharedRes.images.logout,
                null,
                size = ButtonSize.DEFAULT,
                style = FloatingActionButtonStyle.TERTIARY,
                isText = true,
                onClick = { onProjectSelectedEvent(AppChooserEvent.LogoutEvent) },
            )
        } else {
            ModusFloatingActionIconButton(
                icon = Icons.Default.Close,
                modifier = Modifier.kmpTestTag("closeButton"),
                size = ButtonSize.LARGE,
                style = FloatingActionButtonStyle.TERTIARY,
            ) { onProjectSelectedEvent(AppChooserEvent.CloseEvent) }
        }
        Text(
            modifier = Modifier.kmpTestTag("selectProjectTitle")
                .padding(horizontal = 16.dp, vertical = 5.dp),
            text = stringResource(SharedRes.strings.projects),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ModusTheme.typography.h3.copy(fontWeight = FontWeight.W600),
            color = ModusTheme.colors.onSurface,
        )
        // The search field stays visible when nothing matches, so the search can be changed.
        if (uiState.unfilteredAppsSize > sizeThresholdToShowSearch || uiState.appsList.isEmpty()) {
            // The search field shows only when the project count exceeds
            // sizeThresholdToShowSearch. With a threshold of 5, six projects show it and five do
            // not.
            val modifier = Modifier.kmpTestTag("projectSearchField").fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 5.dp)
                .semantics {
                    searchSemantics(uiState, this)
                }
            // The field is disabled only when nothing is listed and no query is typed, which
            // leaves nothing to search. For example, with no projects at all the field still
            // shows, because the list is empty, but it is greyed out.
            val isEnabled = uiState.appsList.isNotEmpty() || uiState.searchValue.isNotEmpty()
            SearchField(
                modifier = modifier,
                isBorderVisible = true,
                hint = LocalizedString.search,
                backgroundColor = ModusTheme.colors.surface,
                onTextChanged = onSearchChanged,
                enabled = isEnabled,
                searchFocused = true,
                searchText = uiState.searchValue,
                cdClearSearch = com.welvavex.shared.resources.text(SharedRes.strings.wcag_clear_search),
            )
        }
        // hasUnfilteredApps counts projects before search and filters, so the bar stays usable
        // when the current filter hides everything.
        FilterBar(
            uiFilterSortState,
            hasUnfilteredApps = uiState.unfilteredAppsSize > 0,
            openFilterBottomSheet = {
                onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Filter))
            },
            openSortBottomSheet = {
                onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Sort))
            },
            openStatusBottomSheet = {
                onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Status))
            },
            sortToggle = { checked ->
                sortToggle(onSortEvent, checked)
            },
        )
        if (uiState.appsList.isNotEmpty()) {
            // Adaptive columns use a 340dp minimum with 16dp gaps. At 1000dp wide, 968dp remains
            // after padding, and (968 + 16) / (340 + 16) ≈ 2.76 gives 2 columns.
            LazyVerticalGrid(
                modifier = Modifier.kmpTestTag("projectListVerticalGrid")
                    .background(ModusTheme.colors.background),
                state = scrollState,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                columns = GridCells.Adaptive(minSize = 340.dp),
                content = {
                    this.projectGridContent(
                        uiState,
                        onProjectSelectedEvent,
                        this,
                    )
                },
            )
        } else {
            // The search-specific message shows whenever a status filter, search text or the
            // in-court toggle narrows the list. The plain empty message means there are no
            // projects at all.
            val placeHolder =
                if (uiFilterSortState.appliedStatusFilter.isNotEmpty() ||
                    uiState.searchValue.isNotEmpty() ||
                    uiFilterSortState.hasInCourtItemsToggled
                ) {
                    stringResource(SharedRes.strings.search_empty_projects_list)
                } else {
                    stringResource(SharedRes.strings.empty_projects_list)
                }
            EmptyPlaceHolder(placeHolder)
        }
    }
    // This sits outside the Column, so the sheet opens as its own window over the whole screen,
    // and only on tablets.
    if (isTablet && uiState.showBottomSheet) {
        // Back press and outside taps are turned off here, so the sheet has to be closed from its
        // own content rather than by tapping away.
        Dialog(
            onDismissRequest = { onSortEvent(FilterSortEvent.CloseModal) },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
            ),
            content = {
                sheetContent(
                    uiFilterSortState,
                    scrollState,
                    onSortEvent,
                    uiState,
                    onProjectSelectedEvent,
                )
            },
        )
    }
}
