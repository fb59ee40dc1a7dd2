/*
 * Sets up the remembered state behind an all-filters bottom sheet for one module. A repository
 * obtained by dependency lookup supplies the initial filter list, sort options and saved query
 * state, and each falls back to an empty or default value when the repository is null. For
 * multi-card modules it also loads a saved query state for every domain in the module's group. A
 * nested helper hides the modal sheet in a coroutine and resets the secondary-sheet selections
 * only after the hide has finished.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import kotlinx.coroutines.launch

/**
 * The opt-in is required because rememberModalBottomSheetState is an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AllFiltersBottomSheetContent(
    currentModuleName: String,
    onApplyRequest: (QueryState) -> Unit,
    onApplyMultiCardRequest: (Map<String, QueryState>) -> Unit = {},
    onResetRequest: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // The key derived from the module name decides whether per-domain query states are loaded
    // further down.
    val multiCardKey = extractDomainKeyFromCurrentModuleName(currentModuleName)
    val isMultiCardModule = FilterFramework.isMultiCardModule(multiCardKey)

    val coroutineScope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState()
    // The repository may be null, so every initial value below falls back to an empty list, an
    // empty map or a default QueryState instead of failing.
    val sortAndFilterRepository: SortAndFilterRepository? = DependencyInjectionUtil.getDependency(
        AllFiltersBottomSheetDependencyConstants.SORT_AND_FILTER_REPOSITORY
    )

    // ── Secondary bottom sheet content tracker ───────────────────────────────────────────────────
    var secondaryBottomSheetContent: AllFiltersSecondaryBottomSheetContent by remember {
        mutableStateOf(AllFiltersSecondaryBottomSheetContent.NONE)
    }

    // ── Local mutable copy of allFiltersList ─────────────────────────────────────────────────────
    var editableAllFiltersList: List<FilterOption> by remember {
        // Because remember has no keys, the repository is read only once while this composable
        // stays in the composition; a later change to currentModuleName does not reload the list.
        mutableStateOf(sortAndFilterRepository?.getAllFiltersList(currentModuleName) ?: emptyList())
    }

    // ── Currently selected filter option column name ─────────────────────────────────────────────
    var selectedFilterOptionColumnName: String by remember {
        // An empty string means that no filter option column is selected, and dismissing the sheet
        // restores it.
        mutableStateOf("")
    }

    // ── Local mutable copy of sort options ───────────────────────────────────────────────────────
    var editableSortOptionsList: List<SortOptionsListState> by remember {
        mutableStateOf(sortAndFilterRepository?.getAllSortOptionsList(currentModuleName) ?: emptyList())
    }

    // ── Saved query state ────────────────────────────────────────────────────────────────────────
    var savedQueryState: QueryState by remember {
        mutableStateOf(sortAndFilterRepository?.getQueryState(currentModuleName) ?: QueryState())
    }

    // ── Saved grouped query states for multi-card modules ────────────────────────────────────────
    var savedGroupedQueryStates: Map<String, QueryState> by remember {
        mutableStateOf(
            if (isMultiCardModule) {
                // For example, if the group for multiCardKey lists domains A and B, the result is
                // {A to A's state, B to B's state}, with QueryState() for a domain that has none;
                // a key with no group gives an empty map.
                DomainRegistry.DOMAIN_GROUP_MAP[multiCardKey]?.associate { domain ->
                    domain to (sortAndFilterRepository?.getQueryState(domain) ?: QueryState())
                } ?: emptyMap()
            } else {
                emptyMap()
            }
        )
    }

    // ── Category group grid: which group is currently selected ───────────────────────────────────
    var selectedCategoryGroup: FilterCategoryGroup? by remember {
        // Null means that no category group is chosen.
        mutableStateOf<FilterCategoryGroup?>(null)
    }

    // ── Input alert dialog visibility ────────────────────────────────────────────────────────────
    var showInputAlertDialog: Boolean by remember {
        mutableStateOf(false)
    }

    // ── Bottom sheet host state ───────────────────────────────────────────────────────────────────
    var showBottomSheet: Boolean by remember {
        mutableStateOf(false)
    }

    // ── Dismiss secondary bottom sheet ───────────────────────────────────────────────────────────
    // Hides the sheet, then clears the secondary sheet state once the hide has finished.
    fun dismissSecondaryBottomSheet() {
        coroutineScope.launch {
            // hide() suspends until the sheet's hide animation ends, which is why it runs in the
            // remembered coroutine scope.
            sheetState.hide()
        }.invokeOnCompletion {
            // The completion handler also runs if the job is cancelled, so this check skips the
            // reset when the sheet is still showing.
            if (!sheetState.isVisible) {
                showBottomSheet = false
                secondaryBottomSheetContent = AllFiltersSecondaryBottomSheetContent.NONE
                selectedFilterOptionColumnName = ""
                selectedCategoryGroup = null
            }
        }
    }
}
