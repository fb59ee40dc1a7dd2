/*
 * Shows the module's domain item list in a Material 3 bottom sheet that expands itself when first
 * shown and sends each list action to the module view model as an event. The list state comes from
 * the view model's listUiState, so the items and the result count in the header recompose together
 * on every emission. The sheet header stacks a small drag pill above a title row whose close
 * action is the caller's closeSheet. The scaffold's main content is empty and its container
 * transparent, so only the sheet is drawn.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.screenWidthDp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemListView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DomainItemsListBottomSheet(
    moduleViewModel: ModuleViewModel,
    scaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    closeSheet: () -> Unit
) {
    // Remembered so the grid keeps its scroll position across recompositions while the list
    // updates.
    val domainItemLazyGridState = rememberLazyGridState()
    // Every new emission of listUiState recomposes this function and recomputes resultsCount
    // below.
    val domainItemListViewState by moduleViewModel.listUiState.collectAsState()
    // Calculate the result count
    val resultsCount = domainItemListViewState.domainItemList.size
    // The top padding is applied to the whole scaffold, so even when fully expanded the sheet
    // stays 120 dp below the top of its parent.
    val modifier = Modifier.fillMaxWidth().padding(top = 120.dp)

    // The LaunchedEffect in sheetContent runs once each time the sheet content enters composition,
    // but expand() is launched in the caller's scope, so that job is not cancelled if the effect
    // leaves composition.
    BottomSheetScaffold(
        sheetContent = {
            LaunchedEffect(Unit) { bottomSheetScope.launch { scaffoldState.bottomSheetState.expand() } }
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 16.dp)
                    .background(ModusTheme.colors.background)
            ) {
                // Arguments are positional: item selection sends the item's id with true,
                // view-on-map sends the id with two nulls, and the third callback asks for 3D
                // models.
                DomainItemListView.DomainItemListComposable(
                    domainItemListViewState,
                    { renderItemDo ->
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.DomainItemListSelectEvent(
                                renderItemDo.domainItemId,
                                true
                            )
                        )
                    },
                    { id ->
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.ViewOnMapEvent(
                                id,
                                null,
                                null
                            )
                        )
                    },
                    {
                        moduleViewModel.raiseEvent(ModuleViewEvents.View3dModelsEvent())
                    },
                    domainItemLazyGridState,
                    {
                        // Any other event from the list is passed on to the view model unchanged.
                        moduleViewModel.raiseEvent(it)
                    },
                    {
                        // The quick action config is fetched from the view model each time the
                        // list asks for it.
                        moduleViewModel.getQuickActionConfig(it)
                    },
                    true
                )
            }
        },
        modifier = modifier,
        scaffoldState = scaffoldState,
        sheetPeekHeight = 350.dp,
        sheetDragHandle = {
            Column(
                modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface),
                horizontalAlignment = Alignment.CenterHorizontally // Center the content
            ) {
                CustomDragHandle()
                // For example, 12 items in the state give the results string formatted with 12.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.results_with_count_on_right, resultsCount),
                    showClose = true,
                    onCloseClicked = closeSheet
                )
            }
        },
        sheetMaxWidth = screenWidthDp().dp,   // Fullscreen width
        containerColor = Color.Transparent,  // Remove background
        content = {}
    )
}

/**
 * Draws a 32 by 4 dp pill with 8 dp vertical spacing, in onSurfaceVariant at 40 percent opacity;
 * the Surface has no children, only shape and color.
 */
@Composable
fun CustomDragHandle() {
    Surface(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp).size(width = 32.dp, height = 4.dp), // Adjust padding for spacing
        shape = MaterialTheme.shapes.extraLarge,
        color = ModusTheme.colors.onSurfaceVariant.copy(alpha = 0.4f)
    ) {

    }
}
