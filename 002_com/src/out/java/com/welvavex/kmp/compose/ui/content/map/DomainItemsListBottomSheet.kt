/*
 * Shows the module's domain item list in a bottom sheet placed over an empty main content area.
 * List state flows from the view model's listUiState into both the sheet header, which shows the
 * item count, and the list view. User actions in the list go back to the view model through
 * raiseEvent or getQuickActionConfig. The caller owns the scaffold state and the close callback,
 * so opening and dismissing the sheet happen outside this code.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemListView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller must pass the same scaffoldState it uses to show or hide the sheet, because the sheet
 * content settles it to partial expansion on entry.
 */
@Composable
fun DomainItemsListBottomSheet(
    moduleViewModel: ModuleViewModel,
    scaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    closeSheet: () -> Unit
) {
    // The grid state is remembered here, so the scroll position survives recomposition but is lost
    // when this composable leaves composition.
    val domainItemLazyGridState = rememberLazyGridState()
    // Collecting as state means each new list emission recomposes both the header count and the
    // list.
    val domainItemListViewState by moduleViewModel.listUiState.collectAsState()
    // The count is the list size: 12 items put 12 into the title, and an empty list puts 0.
    val resultsCount = domainItemListViewState.domainItemList.size
    // The main content is empty, so only the sheet is drawn; 350.dp is the height the sheet rests
    // at when partially expanded.
    BottomSheetScaffold(
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 350.dp,
        sheetDragHandle = {
            Column(
                modifier = Modifier.fillMaxWidth().background(color = ModusTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CustomDragHandle()
                // onClose only forwards closeSheet, so this header does not collapse or hide the
                // sheet itself.
                DragHandleWithTitleAndClose(
                    title = text(
                        SharedRes.strings.results_with_count_on_right,
                        resultsCount
                    ),
                    onClose = closeSheet,
                    showDivider = true
                )
            }
        },
        sheetContent = {
            LaunchedEffect(scaffoldState) {
                // This runs once when the sheet content enters composition, settling the sheet
                // at its 350.dp peek height.
                scaffoldState.bottomSheetState.partialExpand()
            }
            Box(
                modifier = Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 16.dp
                ).background(color = ModusTheme.colors.background)
            ) {
                // Each callback is remembered with moduleViewModel as its key, so the same lambda
                // is reused across recompositions and rebuilt only when a different view model is
                // passed. Arguments are positional, so their order must match the list view's
                // parameters.
                DomainItemListView.DomainItemListComposable(
                    domainItemListViewState,
                    remember(moduleViewModel) {
                        { item -> moduleViewModel.raiseEvent(ModuleViewEvents.DomainItemListSelectEvent(item.domainItemId, true)) }
                    },
                    remember(moduleViewModel) {
                        { id -> moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(id)) }
                    },
                    remember(moduleViewModel) {
                        { moduleViewModel.raiseEvent(ModuleViewEvents.View3dModelsEvent()) }
                    },
                    domainItemLazyGridState,
                    remember(moduleViewModel) {
                        { event -> moduleViewModel.raiseEvent(event) }
                    },
                    remember(moduleViewModel) {
                        { classificationId -> moduleViewModel.getQuickActionConfig(classificationId) }
                    },
                    true
                )
            }
        },
        content = { }
    )
}

@Composable
fun CustomDragHandle() {
    // Draws a 32 by 4 dp bar with 8 dp above and below, in onSurfaceVariant at 40 percent opacity.
    Surface(
        modifier = Modifier.padding(vertical = 8.dp).size(width = 32.dp, height = 4.dp),
        shape = MaterialTheme.shapes.extraLarge,
        color = ModusTheme.colors.onSurfaceVariant.copy(alpha = 0.4f)
    ) { }
}
