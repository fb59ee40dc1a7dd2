/*
 * Builds the module screen's bottom navigation bar and its modal bottom sheet. BottomBarView
 * assembles a list of tabs (map, an optional documents tab, add) and renders each one as a
 * NavigationBarItem that reports its id through onTabSelected. ScreenBottomSheet shows a
 * ModalBottomSheet whose four content sections forward the user's choices as ModuleViewEvents, and
 * several of those choices also close the sheet. Closing always goes through dismissSheet, which
 * hides the sheet in a coroutine and only afterwards raises the hide event and clears the map
 * selection.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.BottomNavigationItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Tab ids are ModuleViewScreens ordinals, not list positions, and selectedItemIndex is compared
 * with those ids. For example, when the documents tab is hidden, the add tab sits at position 1
 * but keeps ADD_INSTANCE_LIST.ordinal as its id.
 */
@Composable
fun BottomBarView(
    appName: String,
    selectedItemIndex: Int,
    isCompactScreen: Boolean,
    selectionEnabled: Boolean,
    isDocumentsSupported: Boolean,
    showSplitScreenOnTablet: Boolean,
    onTabSelected: (Int) -> Unit
) {
    // The documents tab is spread in from an array with zero or one elements. With
    // isDocumentsSupported true, isCompactScreen false and showSplitScreenOnTablet true, the
    // condition is true, so the array is empty and only map and add remain.
    val bottomBarItems = listOf(
        BottomNavigationItem(
            id = ModuleViewScreens.MAP.ordinal,
            title = stringResource(Res.string.map_activities),
            unselectedIcon = painterResource(Res.drawable.tab_icon_map_unselected),
            selectedIcon = painterResource(Res.drawable.tab_icon_map_selected),
            hasNews = false
        ),
        *(if (!isDocumentsSupported || (isCompactScreen.not() && showSplitScreenOnTablet))
            emptyArray<BottomNavigationItem>() else listOf(
            BottomNavigationItem(
                id = ModuleViewScreens.DOCUMENTS.ordinal,
                title = stringResource(Res.string.attachments),
                unselectedIcon = painterResource(Res.drawable.tab_icon_attachments_unselected),
                selectedIcon = painterResource(Res.drawable.tab_icon_attachments_selected),
                hasNews = false
            )
        ).toTypedArray()),
        BottomNavigationItem(
            id = ModuleViewScreens.ADD_INSTANCE_LIST.ordinal,
            title = stringResource(Res.string.add),
            unselectedIcon = painterResource(Res.drawable.tab_icon_add_unselected),
            selectedIcon = painterResource(Res.drawable.tab_icon_add_selected),
            hasNews = false
        )
    )
    NavigationBar(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The bracketed label goes only into the item's semantics content description. The visible
        // text is always item.title.
        bottomBarItems.forEach { item ->
            // The documents tab is announced together with the app name
            val label = if (item.id == ModuleViewScreens.DOCUMENTS.ordinal) {
                "[" + appName + "] " + item.title
            } else {
                item.title
            }
            // The selected state also needs selectionEnabled, so no tab is marked selected while
            // it is false. The icon choice below looks only at selectedItemIndex.
            NavigationBarItem(
                selected = selectionEnabled && selectedItemIndex == item.id,
                onClick = { onTabSelected(item.id) },
                icon = {
                    Column(
                        verticalArrangement = Arrangement.SpaceAround,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The description is null because the item's semantics modifier supplies
                        // the label. Both icon variants get the same primary tint.
                        Image(
                            painter = if (item.id == selectedItemIndex) item.selectedIcon else item.unselectedIcon,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(3.dp)
                                .width(24.dp),
                            colorFilter = ColorFilter.tint(ModusTheme.colors.primary)
                        )
                        // The title is drawn inside the icon slot. No label parameter is passed,
                        // and alwaysShowLabel is false.
                        Text(
                            text = item.title,
                            modifier = Modifier.padding(2.dp),
                            color = ModusTheme.colors.primary,
                            style = ModusTheme.typography.button3
                        )
                    }
                },
                modifier = Modifier.semantics { contentDescription = label },
                alwaysShowLabel = false,
                colors = NavigationBarItemDefaults.colors(
                    indicatorColor = ModusTheme.colors.modusBottomNavigatorIndicator
                )
            )
        }
    }

}

/**
 * Wires every sheet section to events. Dismissal is shared, so a swipe, an outside tap and an
 * in-sheet choice all clean up the same way.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenBottomSheet(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    onNavigateForResult: (Any, (Any?) -> Unit) -> Unit
) {
    // This scope is tied to the composition. If it leaves while hide() is running, the job is
    // cancelled, but invokeOnCompletion still runs, so the hide event and the clearSelection call
    // are not skipped.
    val scope = rememberCoroutineScope()

    // Hides the sheet, then lets the screen and the map react to it
    fun dismissSheet() {
        // The follow-up runs only after hide() finishes. The sheet is therefore off screen before
        // HideBottomSheetEvent reaches the screen.
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            raiseEvent(ModuleViewEvents.HideBottomSheetEvent)
            mapViewModel.clearSelection()
        }
    }

    @Composable
    fun SheetContentInternal() {
        // Because dismissSheet only launches a coroutine, the order of the two calls in these
        // callbacks does not change event order. The selection event is raised synchronously,
        // before HideBottomSheetEvent, in every case.
        OverflowMenuSheetContent(
            onItemClick = { index ->
                raiseEvent(ModuleViewEvents.OverflowItemClickEvent(index))
                dismissSheet()
            }
        )
        // Here, download-all and cancel leave the sheet open, unlike in the add section below.
        ActivityTypeSheetContent(
            onActivityTypeSelected = { activityType: ActivityTypeDisplayItem ->
                dismissSheet()
                raiseEvent(ModuleViewEvents.ActivityTypeSelectedEvent(activityType))
            },
            onDownloadAll = { activityType: ActivityTypeDisplayItem ->
                raiseEvent(ModuleViewEvents.DownloadAllInstancesDetailsOfType(activityType))
            },
            onCancelDownloadAll = { activityType: ActivityTypeDisplayItem ->
                raiseEvent(ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType(activityType))
            }
        )
        // The selected event carries onNavigateForResult, so its handler can start a navigation
        // and receive the result. All three callbacks in this section close the sheet.
        AddActivityTypeSheetContent(
            onActivityTypeSelected = { activityType: ActivityTypeDisplayItem ->
                dismissSheet()
                raiseEvent(ModuleViewEvents.AddActivityTypeSelectedEvent(activityType, onNavigateForResult))
            },
            onDownloadAll = { activityType: ActivityTypeDisplayItem ->
                raiseEvent(ModuleViewEvents.DownloadAllInstancesDetailsOfType(activityType))
                dismissSheet()
            },
            onCancelDownloadAll = { activityType: ActivityTypeDisplayItem ->
                raiseEvent(ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType(activityType))
                dismissSheet()
            }
        )
        // This selection goes straight to moduleViewModel.raiseEvent instead of the raiseEvent
        // parameter, and it does not close the sheet.
        DomainItemListSheetContent(
            onItemSelected = { item: DomainItemListDisplayItem ->
                moduleViewModel.raiseEvent(ModuleViewEvents.CaseDomainItemListSelectEvent(item.domainItemId))
            }
        )
    }

    // Dismiss requests from the sheet itself use the same path as in-sheet choices, so the map
    // selection is cleared either way.
    ModalBottomSheet(
        onDismissRequest = { dismissSheet() },
        sheetState = sheetState
    ) {
        // The four sections are stacked in order inside the sheet's column content.
        SheetContentInternal()
    }
}
