package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.BottomNavigationItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RowScope.bottomBarItemsContent(
    bottomBarItems: List<BottomNavigationItem>,
    appName: String,
    selectionEnabled: Boolean,
    selectedItemIndex: Int,
    onTabSelected: (Int) -> Unit,
) {
    // Selection and onTabSelected use item.id, not the item's position in the list, so callers
    // must supply ids that line up with selectedItemIndex.
    bottomBarItems.forEach { item ->
        val label =
            if (item.id == ModuleViewScreens.DOCUMENTS.ordinal)
                "[$appName] ${item.title}"
            else
                item.title

        val colors = NavigationBarItemDefaults.colors(
            indicatorColor = ModusTheme.colors.modusBottomNavigatorIndicator,
        )

        NavigationBarItem(
            selected = selectionEnabled && selectedItemIndex == item.id,
            onClick = { onTabSelected(item.id) },
            icon = {
                Column(
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        if (item.id == selectedItemIndex) item.selectedIcon else item.unselectedIcon,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(3.dp)
                            .width(24.dp),
                        colorFilter = ColorFilter.tint(ModusTheme.colors.primary)
                    )
                    // The title sits inside the icon slot rather than the label slot, so
                    // alwaysShowLabel = false does not hide it.
                    Text(
                        item.title,
                        modifier = Modifier
                            .padding(2.dp),
                        color = ModusTheme.colors.primary,
                        style = ModusTheme.typography.button3
                    )
                }
            },
            modifier = Modifier
                .semantics {
                    // The icon's contentDescription is null, so this label is the only thing
                    // announced for the item.
                    bottomBarItemLabelSemantics(label, this)
                },
            alwaysShowLabel = false,
            colors = colors,
        )
    }
}

// Bottom sheet content callbacks

// Hides the sheet and resets the bottom sheet state.
@OptIn(ExperimentalMaterial3Api::class)
private fun dismissSheet(
    scope: CoroutineScope,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
) {
    // hide() suspends while the sheet animates. Launching it lets the close event and state reset
    // below run at once, without waiting for the animation.
    scope.launch { sheetState.hide() }
    raiseEvent(ModuleViewEvents.CloseBottomSheet)
    mapViewModel.updateBottomSheetState(BottomSheetContent.None)
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onOverflowItemClick(
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    index: Int,
) {
    // The overflow event is raised before CloseBottomSheet, so handlers see the item click first.
    raiseEvent(ModuleViewEvents.OverflowItemClickEvent(index))
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onActivityTypeSelected(
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    item: ActivityTypeDisplayItem,
) {
    // Unlike the overflow path, the sheet is closed before the selection event is raised.
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
    raiseEvent(ModuleViewEvents.ActivityTypeSelectedEvent(item))
}

/**
 * This does not dismiss the sheet; onDownloadAllAndDismiss is the variant that closes it.
 */
private fun onDownloadAllInstancesDetails(
    raiseEvent: (ModuleViewEvents) -> Unit,
    item: ActivityTypeDisplayItem,
) {
    raiseEvent(ModuleViewEvents.DownloadAllInstancesDetailsOfType(item))
}

private fun onCancelDownloadAllInstancesDetails(
    raiseEvent: (ModuleViewEvents) -> Unit,
    item: ActivityTypeDisplayItem,
) {
    raiseEvent(ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType(item))
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onAddActivityTypeSelected(
    raiseEvent: (ModuleViewEvents) -> Unit,
    onNavigateForResult: (Int?, String?) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    item: ActivityTypeDisplayItem,
) {
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
    raiseEvent(ModuleViewEvents.AddActivityTypeSelectedEvent(item, onNavigateForResult))
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onDownloadAllAndDismiss(
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    item: ActivityTypeDisplayItem,
) {
    raiseEvent(ModuleViewEvents.DownloadAllInstancesDetailsOfType(item))
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onCancelDownloadAllAndDismiss(
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    item: ActivityTypeDisplayItem,
) {
    raiseEvent(ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType(item))
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

/**
 * Reading State.value during composition subscribes the caller to later changes of this state.
 */
private fun readCaseDomainItemListUiState(
    caseDomainItemListUiState: State<DomainItemListViewState>,
): DomainItemListViewState {
    return caseDomainItemListUiState.value
}
