/*
 * Draws the overlay layer of the project list: the sort and status sheets, the filter summary and
 * the project picker. All of it is driven by state objects, and user actions go back out through
 * event callbacks. ProjectList reads FilterSortUIState and shows one of three things: a detail
 * sheet for sort or status, the filter summary, or nothing. On tablets the detail sheet fills a
 * column instead of opening as a bottom sheet. The summary from FilterSummaryContent receives the
 * grid scroll state created in ProjectList, so applying filters scrolls the list back to its first
 * item.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.projectListDivider
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ProjectList(
  onEvent: (ProjectUserEvent) -> Unit,
  uiState: ProjectListUIState,
  onProjectHistoryEvent: (ProjectUserEvent) -> Unit,
  onSortEvent: (FilterSortEvent) -> Unit,
  uiFilterSortState: FilterSortUIState,
  onFilterEvent: (FilterUserEvent) -> Unit,
  uiFilterState: FilterUIState,
  uiLifecycleEvent: LifecycleEvent?,
  mapboxAccessToken: String,
  utcTimeOffset: Long,
  getMapInstance: (MapController) -> Unit,
  isTablet: Boolean = false,
) {
  // The callback receives a day/night mode and forwards it to onEvent as a lifecycle start event
  // wrapped in a ProjectUserEvent.
  initializeLifecycleOwner(null, uiLifecycleEvent) { dayNightMode ->
    onEvent(
      ProjectUserEvent.LifecycleEvent(
        LifecycleEvent.OnStart(
          dayNightMode
        )
      )
    )
  }

  // The scope and grid state are remembered at this level so they survive recomposition. They are
  // handed to the summary sheet, whose apply action calls scrollToItem(0) through them.
  val scrollScope = rememberCoroutineScope()
  val scrollState = rememberLazyGridState()

  ProjectPickerExceptions(uiState)
  AwsLocationExceptions(uiState)

  // showSortFilters is checked first, so when both flags are true the detail sheet wins and the
  // summary is not composed.
  when {
    uiFilterSortState.showSortFilters -> {
      var snackbarMessage by remember { mutableStateOf<String?>(null) }
      // Starts at CLOSE and is overwritten on each recomposition where the state carries a
      // non-null sheet state. A null keeps the last value instead of resetting it.
      var bottomSheetState by remember { mutableStateOf(BottomSheetState.CLOSE) }
      uiFilterSortState.bottomSheetState?.let {
        bottomSheetState = it
      }

      // Any applicationSheetState other than Sort or Status gives null content. The tablet column
      // is then empty and BottomSheet receives null.
      val sheetContent: (@Composable ColumnScope.() -> Unit)? = when (uiFilterSortState.applicationSheetState) {
        is ApplicationSheetState.Sort -> {
          @Composable {
            Box {
              FilterSortSheetContent(
                isTablet = isTablet,
                onEvent = onSortEvent,
                onDismiss = {
                  onSortEvent(FilterSortEvent.DismissBottomSheet)
                },
                selectedSortField = uiFilterSortState.sortField,
                selectedSortDirection = when (uiFilterSortState.sortDirection) {
                  // Exhaustive over both directions, so adding a SortDirection value makes this
                  // when fail to compile until it is handled.
                  SortDirection.ASC -> SortDirection.ASC.displayName
                  SortDirection.DESC -> SortDirection.DESC.displayName
                },
              )
              // The host sits in the Box after the sheet content, aligned bottom-centre, so
              // snackbars overlay the sheet. LaunchedEffect is keyed on the message, so the
              // snackbar restarts only when the text changes, not on every recomposition.
              SnackbarHost(
                hostState = remember { SnackbarHostState() }.also { snackbarHostState ->
                  snackbarMessage?.let {
                    LaunchedEffect(snackbarMessage) {
                      snackbarHostState.showSnackbar(it)
                    }
                  }
                },
                modifier = Modifier
                  .align(Alignment.BottomCenter)
                  .padding(16.dp)
              )
            }
          }
        }

        is ApplicationSheetState.Status -> {
          @Composable {
            Box {
              // Same layout as the Sort branch, but the content is seeded from the current
              // statusList rather than the sort field and direction.
              FilterStatusSheetContent(
                isTablet = isTablet,
                onEvent = onSortEvent,
                onDismiss = {
                  onSortEvent(FilterSortEvent.DismissBottomSheet)
                },
                initialState = uiFilterSortState.statusList
              )
              SnackbarHost(
                hostState = remember { SnackbarHostState() }.also { snackbarHostState ->
                  snackbarMessage?.let {
                    LaunchedEffect(snackbarMessage) {
                      snackbarHostState.showSnackbar(it)
                    }
                  }
                },
                modifier = Modifier
                  .align(Alignment.BottomCenter)
                  .padding(16.dp)
              )
            }
          }
        }

        else -> null
      }

      // On tablets the content is invoked inline in a full-size column on surface_1 and ignores
      // bottomSheetState. On phones it goes through BottomSheet with the remembered state.
      if (isTablet) {
        Column(
          modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surface_1)
        ) {
          sheetContent?.invoke(this)
        }
      } else {
        // onStateChanged ignores the new state it is given. It re-sends OpenBottomSheet with the
        // state's bottomSheetState, falling back to applicationSheetState when that is null.
        BottomSheet(
          sheetContent = sheetContent,
          state = bottomSheetState,
          onStateChanged = {
            onSortEvent(
              FilterSortEvent.OpenBottomSheet(
                uiFilterSortState.bottomSheetState ?: uiFilterSortState.applicationSheetState
              )
            )
          },
        )
      }
    }

    uiFilterSortState.showFilters -> {
      // The sheet state here comes straight from uiFilterSortState with CLOSE as the fallback.
      // Unlike the detail branch, no last value is remembered.
      BottomSheet(
        sheetContent = {
          FilterSummaryContent(
            isTablet = isTablet,
            onSortEvent = onSortEvent,
            uiFilterSortState = uiFilterSortState,
            scrollScope = scrollScope,
            scrollState = scrollState,
          )
        },
        onStateChanged = {
          onSortEvent(
            FilterSortEvent.OpenBottomSheet(
              uiFilterSortState.bottomSheetState ?: uiFilterSortState.applicationSheetState
            )
          )
        },
        state = uiFilterSortState.bottomSheetState ?: BottomSheetState.CLOSE,
      )
    }

    else -> {}
  }

  // Composed whenever the filter state names a sheet type, independently of the when above, so it
  // can appear together with a filter sheet. awsRegionList is null while no lifecycle event has
  // arrived.
  uiFilterState.showBottomSheet?.let {
    ProjectPicker(
      mapboxAccessToken = mapboxAccessToken,
      sheetType = it,
      searchText = uiFilterState.searchText,
      assetList = uiFilterState.assetList,
      regionalAwsAssets = uiFilterState.regionalAssetList,
      awsRegionList = uiLifecycleEvent?.awsRegionList,
      awsLoading = uiState.awsLoading,
      showLoading = uiFilterState.showAssetLoading,
      utcTimeOffset = utcTimeOffset,
      selectedProject = uiState.selectedProject,
      onEvent = onFilterEvent,
      onProjectEvents = onEvent,
      getMapInstance = getMapInstance,
      isTablet = isTablet,
      routeFilter = uiState.routeFilter
    )
  }
}

// Summary of the current sort and status filters, with reset, close and apply actions.
@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class)
@Composable
private fun FilterSummaryContent(
  isTablet: Boolean,
  onSortEvent: (FilterSortEvent) -> Unit,
  uiFilterSortState: FilterSortUIState,
  scrollScope: CoroutineScope,
  scrollState: LazyGridState,
) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .background(ModusTheme.colors.surface),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // On phones the reset action sits in the header; on tablets it moves to the footer row
      // instead.
      if (!isTablet) {
        Text(
          text = text(SharedRes.strings.reset_all),
          modifier = Modifier
            .kmpTestTag("filterReset")
            .clickable { onSortEvent(FilterSortEvent.ResetFilter) },
          color = ModusTheme.colors.primary,
          fontSize = 16.sp,
          fontWeight = FontWeight.SemiBold,
        )
      }
      Text(
        text = text(SharedRes.strings.all_filters),
        modifier = Modifier.kmpTestTag("filterTitle"),
        color = ModusTheme.colors.onSurface,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
      )
      // Sends CloseModal, which differs from the DismissBottomSheet event used by the detail
      // sheets' dismiss.
      IconButton(
        onClick = { onSortEvent(FilterSortEvent.CloseModal) },
        modifier = Modifier
          .kmpTestTag("filterClose")
          .size(24.dp)
          .background(ModusTheme.colors.surface),
      ) {
        Icon(Cancel(), contentDescription = null)
      }
    }

    // The header divider is drawn only on phones; the dividers inside the option list below are
    // drawn on both.
    if (!isTablet) {
      HorizontalDivider(
        modifier = Modifier
          .height(1.dp)
          .fillMaxWidth(),
        color = projectListDivider,
      )
    }

    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // The description reads "<field name> (<direction text>)". The direction text is derived
      // from both the field and the direction, not from the direction alone.
      FilterItemRow(
        title = text(SharedRes.strings.sort_by),
        description = "${fieldNameFromEnum(uiFilterSortState.sortField)} " +
          "(${sortDirectionText(uiFilterSortState.sortField, uiFilterSortState.sortDirection)})"
      ) {
        // Tapping the row opens the Sort detail sheet, which sets applicationSheetState to Sort
        // and leads ProjectList into its first branch.
        onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Sort))
      }
      HorizontalDivider(
        modifier = Modifier
          .height(1.dp)
          .fillMaxWidth(),
        color = projectListDivider,
      )
      // statusList maps status keys to selected flags. With {A: true, B: false, C: true} the text
      // is the descriptions of A and C joined by ", ", in map order. When no flag is true,
      // including an empty map, the "all" text is shown instead.
      val status = if (uiFilterSortState.statusList.any { it.value }) {
        uiFilterSortState.statusList.filter { it.value }.keys.joinToString(", ") {
          it.description
        }
      } else {
        text(SharedRes.strings.filter_option_status_description_all)
      }
      FilterItemRow(
        title = text(SharedRes.strings.filter_option_status),
        description = status
      ) {
        onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Status))
      }
      HorizontalDivider(
        modifier = Modifier
          .height(1.dp)
          .fillMaxWidth(),
        color = projectListDivider,
      )
    }

    if (!isTablet) {
      // The weighted spacer takes the Column's spare height, pushing the divider and buttons to
      // the bottom on phones.
      Spacer(modifier = Modifier.weight(1f))
    }
    if (!isTablet) {
      HorizontalDivider(
        modifier = Modifier
          .height(1.dp)
          .fillMaxWidth(),
        color = projectListDivider,
      )
    }
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // On tablets the reset text comes first and a weighted spacer pushes the apply button to the
      // right edge. On phones the button fills the row alone.
      if (isTablet) {
        Text(
          text = text(SharedRes.strings.reset_all),
          modifier = Modifier
            .wrapContentWidth()
            .align(Alignment.CenterVertically)
            .kmpTestTag("sortReset")
            .clickable { onSortEvent(FilterSortEvent.ResetFilter) },
          color = ModusTheme.colors.primary,
          fontSize = 16.sp,
          fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.weight(1f))
      }
      // The click sends ApplyFilter and then launches a scroll to item 0 in ProjectList's scope.
      // The scroll does not wait for the filtered results to arrive.
      ModusButton(
        text = text(SharedRes.strings.apply),
        modifier = if (isTablet) {
          Modifier
            .wrapContentWidth()
            .kmpTestTag("filterApply")
        } else {
          Modifier
            .fillMaxWidth()
            .kmpTestTag("filterApply")
        },
        isEnabled = true,
        onClickEvent = {
          onSortEvent(FilterSortEvent.ApplyFilter)
          scrollScope.launch { scrollState.scrollToItem(0) }
        }
      )
    }
  }
}
