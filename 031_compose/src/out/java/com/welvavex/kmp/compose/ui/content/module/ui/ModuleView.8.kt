/*
 * Lays out a module screen as a split pane whose left side shows an asset list, starts the map or
 * shows a document browser, depending on the view model's module content. Its right side shows a
 * list dialog or a map legend, depending on the split content. User actions become
 * ModuleViewEvents raised on the view model, whose observable state then drives recomposition. Two
 * navigators are remembered here: one hosts bottom sheet content and the other follows the asset
 * list's expandable drill-down routes. The expandable route is a MutableState owned by the view
 * model and shared by both panes, and changes to it pop the bottom sheet back stack.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator

@Composable
fun ModuleView(
    navigator: Navigator,
    moduleViewModel: ModuleViewModel,
    isCompact: Boolean,
    documentState: DocumentsState?,
    onShowMap: (String) -> Unit,
    onPopBackStack: () -> Unit,
    onNavigate: (String) -> Unit,
    onTopAppBarUpdated: (TopAppBarState) -> Unit
) {
    // rememberNavigator keeps each navigator across recompositions, so sheet and drill-down back
    // stacks survive state updates.
    val bottomSheetNavigator = rememberNavigator()
    val assetItemListViewNavigator = rememberNavigator()
    // The sheet is composed only while the navigator reports content, and its height is capped at
    // half the screen height; for example, an 800 dp tall screen allows at most 400 dp.
    bottomSheetNavigator.bottomSheetContent?.let {
        BottomSheet(
            modifier = Modifier.heightIn(0.dp, LocalConfiguration.current.screenHeightDp.dp / 2),
            navigator = bottomSheetNavigator
        ) {
            ModuleBottomSheet(
                bottomSheetContent = it,
                bottomSheetNavigator = bottomSheetNavigator,
                moduleViewModel = moduleViewModel
            )
        }
    }

    // The delegated read subscribes this composable to the view model's state, so every new state
    // recomposes the screen.
    val moduleViewState: ModuleViewState by moduleViewModel.observableState
    // Kept as a MutableState rather than delegated, so the callbacks below can write it and both
    // panes read the same object.
    val expandableViewCurrentRoute: MutableState<String> = moduleViewModel.expandableViewCurrentRoute

    val topAppBarState = moduleViewState.topAppBarState
    // Keyed on the top bar state, so the callback runs on first composition and then only when
    // that state changes, not on every recomposition.
    LaunchedEffect(topAppBarState) {
        onTopAppBarUpdated.invoke(topAppBarState)
    }
    // Also runs on first composition, so any bottom sheet entry is popped when the screen first
    // appears and again whenever the drill-down route changes.
    LaunchedEffect(expandableViewCurrentRoute.value) {
        bottomSheetNavigator.popBackStack()
    }

    DynamicSplitPane(
        leftContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.fillMaxSize()
            ) {
                // Both list states are read inside the left pane and handed together to the list
                // view.
                val assetItemListViewState by moduleViewModel.assetItemListViewState
                val savedQueryAssetItemListViewState by moduleViewModel.savedQueryAssetItemListViewState

                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    val moduleContent = moduleViewState.moduleContent

                    when (moduleContent) {
                        ModuleContent.List -> {
                            AssetItemListView(
                                assetItemListViewState = assetItemListViewState,
                                savedQueryAssetItemListViewState = savedQueryAssetItemListViewState,
                                modifier = Modifier.fillMaxSize(),
                                onDomainItemSelect = {
                                    moduleViewModel.raiseEvent(
                                        ModuleViewEvents.DomainItemListSelectEvent(it.domainItemId)
                                    )
                                },
                                onViewOnMap = {
                                    moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(it, null, null))
                                },
                                onAssetItemListViewClose = { moduleViewModel.raiseEvent(ModuleViewEvents.CloseDrillDownListEvent) },
                                onNavigate = { route ->
                                    val matchedExpandableView = matchesRouteIgnoringQuery(
                                        "/expandableList/{drillDownLevelId}",
                                        route
                                    )
                                    if (matchedExpandableView) {
                                        // The route is stored before navigating, which restarts
                                        // the effects keyed on it and so closes any open bottom
                                        // sheet. The local navigator then shows the drill-down.
                                        // Routes that do not match the expandable list pattern go
                                        // to the caller's onNavigate instead.
                                        expandableViewCurrentRoute.value = route
                                        assetItemListViewNavigator.navigate(route)
                                    } else {
                                        onNavigate(route)
                                    }
                                },
                                isCompact = isCompact
                            )
                        }

                        // This runs when the content becomes Map and again if the config name
                        // changes. A null config name is passed as an empty string.
                        ModuleContent.Map ->
                            LaunchedEffect(moduleViewState.configName) {
                                onShowMap.invoke(moduleViewState.configName ?: "")
                            }

                        ModuleContent.Document -> {
                            Column {
                                // Without a document state the Document case renders an empty
                                // column.
                                if (documentState != null) {
                                    DocumentsLeftPaneContent(
                                        modifier = Modifier.fillMaxSize(),
                                        documentsState = documentState,
                                        showPaneIndicator = false,
                                        showStorageFullErrorByZeroBytes = false,
                                        onFolderClick = {
                                            moduleViewModel.raiseEvent(ModuleViewEvents.OpenFolder(it.id))
                                        },
                                        onFileClick = {
                                            moduleViewModel.raiseEvent(ModuleViewEvents.OpenFile(it))
                                        },
                                        onOptionsClick = {
                                            moduleViewModel.raiseEvent(
                                                ModuleViewEvents.FileOptionsMenuClicked(it)
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
        rightContent = {
            LaunchedEffect(expandableViewCurrentRoute.value) {
                // Unlike the effect above, this one pops the bottom sheet only when the route has
                // been cleared to an empty string.
                if (expandableViewCurrentRoute.value.isNullOrEmpty()) {
                    bottomSheetNavigator.popBackStack()
                }
            }
            when (moduleViewState.splitViewContent) {
                // Both null and Map leave the right pane empty.
                null -> {
                    // Do nothing
                }

                ModuleSplitContent.Map -> {
                }

                // Both list split contents share one dialog. Its navigation goes to the outer
                // navigator, not to the drill-down navigator used in the left pane.
                ModuleSplitContent.ExpandableAssetItemList,
                ModuleSplitContent.SavedQueryAssetItemList -> {
                    val assetItemListViewState by moduleViewModel.assetItemListViewState
                    val savedQueryAssetItemListViewState by moduleViewModel.savedQueryAssetItemListViewState
                    AssetItemListDialog(
                        assetItemListViewState = assetItemListViewState,
                        savedQueryAssetItemListViewState = savedQueryAssetItemListViewState,
                        onDomainItemSelect = {
                            moduleViewModel.raiseEvent(
                                ModuleViewEvents.DomainItemListSelectEvent(it.domainItemId)
                            )
                        },
                        onViewOnMap = {
                            moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(it, null, null))
                        },
                        isCompact = isCompact,
                        onNavigate = { screen -> navigator.navigate(screen) }
                    )
                }

                ModuleSplitContent.MapLegend -> {
                    // The legend receives the bottom sheet navigator, not the outer one.
                    MapLegendPane(navigator = bottomSheetNavigator)
                }
            }
        },
        onShowBottomSheet = { bottomSheetContent ->
            when (bottomSheetContent) {
                is BottomSheetContent.IdentifyFeaturesContent -> {
                    // For identified features, the sheet navigator first moves to the literal
                    // expandable list pattern, with PopUpTo.First trimming its back stack. Only
                    // then is the event raised, so the view model records the content after the
                    // sheet route is in place.
                    bottomSheetNavigator.navigate(
                        "/expandableList/{drillDownLevelId}",
                        NavOptions(popUpTo = PopUpTo.First())
                    )
                    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(bottomSheetContent))
                }

                // The map legend is shown in the split pane instead of a bottom sheet
                is BottomSheetContent.MapLegendBottomSheetContent ->
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.SetModuleSplitContent(ModuleSplitContent.MapLegend)
                    )

                else ->
                    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(bottomSheetContent))
            }
        },
        bottomSheetNavigator = bottomSheetNavigator
    )

    // The domain item list dialog is composed only while the state holds a non-null list state,
    // and it is removed once that state turns null.
    moduleViewState.domainItemListViewState?.let { domainItemListViewState ->
        DomainItemListDialog(
            domainItemListViewState = domainItemListViewState,
            onViewOnMap = {
                moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(it, null, null))
            }
        )
    }
}
