/*
 * Shows the module's domain item list in a bottom sheet over an empty scaffold body, reading list
 * state from the view model and turning every user action into a call on `moduleViewModel`. When
 * the sheet content first composes it expands past its 350 dp peek height. The header stacks a
 * pill handle above a title with the result count and a close button. Swiping is turned off, so
 * the sheet cannot be dragged and closing goes through the header button's `closeSheet`.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemListView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * `scaffoldState` and `bottomSheetScope` come from the caller, so the caller can also drive this
 * sheet's state, for example when `closeSheet` hides it.
 */
@Composable
fun DomainItemsListBottomSheet(
    moduleViewModel: ModuleViewModel,
    scaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    closeSheet: () -> Unit,
) {
    // The grid state is remembered here and passed down, so the list's scroll position survives
    // recompositions of the sheet content.
    val domainItemLazyGridState: LazyGridState = rememberLazyGridState()
    // Each new list state recomposes the sheet, and the count is read from the same snapshot, so
    // the title and the grid agree; with 12 items in `domainItemList` the title shows 12.
    val domainItemListViewState by moduleViewModel.listUiState.collectAsState()
    val resultsCount = domainItemListViewState.domainItemList.size

    BottomSheetScaffold(
        sheetContent = {
            LaunchedEffect(Unit) {
                // The expand runs in the outer `bottomSheetScope`, not the effect's own coroutine,
                // so it keeps running under that scope even if the sheet content leaves
                // composition and the effect is cancelled.
                bottomSheetScope.launch {
                    // This launch runs once, when the sheet content enters composition, and
                    // expands the sheet beyond its peek height.
                    scaffoldState.bottomSheetState.expand()
                }
            }
            val onItemSelect = remember(moduleViewModel) {
                { item: DomainItemListDisplayItem ->
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.DomainItemListSelectEvent(item.domainItemId, true)
                    )
                }
            }
            val onViewOnMap = remember(moduleViewModel) {
                { id: Long -> moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(id, null, null)) }
            }
            val on3dModels = remember(moduleViewModel) {
                { moduleViewModel.raiseEvent(ModuleViewEvents.View3dModelsEvent()) }
            }
            val onEvent = remember(moduleViewModel) {
                { event: ModuleViewEvents -> moduleViewModel.raiseEvent(event) }
            }
            val getQuickActionConfig = remember(moduleViewModel) {
                { classificationId: String -> moduleViewModel.getQuickActionConfig(classificationId) }
            }
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 16.dp)
                    .background(ModusTheme.colors.background),
            ) {
                // Each callback is remembered with `moduleViewModel` as its key, so the list gets
                // the same lambda instances on every recomposition until the view model changes.
                DomainItemListView.DomainItemListComposable(
                    domainItemListViewState,
                    onItemSelect,
                    onViewOnMap,
                    on3dModels,
                    domainItemLazyGridState,
                    onEvent,
                    getQuickActionConfig,
                    true,
                )
            }
        },
        scaffoldState = scaffoldState,
        modifier = Modifier.fillMaxWidth(),
        sheetPeekHeight = 350.dp,
        sheetDragHandle = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Custom drag handle
                CustomDragHandle()
                // The title is rebuilt from `resultsCount` on each recomposition, so the header
                // follows the list size.
                DragHandleWithTitleAndClose(
                    title = text(
                        SharedRes.strings.results_with_count_on_right,
                        resultsCount,
                    ),
                    showClose = true,
                    onClose = closeSheet,
                )
            }
        },
        sheetSwipeEnabled = false,
    ) { }
}

/**
 * Draws a small pill-shaped handle centered above the sheet title.
 */
@Composable
fun CustomDragHandle() {
    // The 32 by 4 dp size, the extraLarge shape rounding its ends and 40 percent alpha on
    // onSurfaceVariant make a faint bar, and the 8 dp vertical padding separates it from the title
    // below.
    Surface(
        modifier = Modifier.padding(vertical = 8.dp).size(width = 32.dp, height = 4.dp),
        shape = MaterialTheme.shapes.extraLarge,
        color = ModusTheme.colors.onSurfaceVariant.copy(alpha = 0.4f),
        ) { }
}
