package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.screens.MapScreen
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.scene

@Composable
internal fun ModuleView(
    onLogout: () -> Unit,
    onAppSelect: (ModuleHandle) -> Unit,
    completion: Completion<Any>,
    moduleViewModel: ModuleViewModel = koinViewModel(),
    mapViewModel: MapViewModel = koinViewModel(),
    moduleViewInteractor: ModuleViewInteractor = koinInject(),
) {
    val bottomSheetNavigator = rememberBottomSheetNavigator()

    // This runs on every recomposition of ModuleView, not once, because it sits outside any
    // effect. Whatever it does with completion must tolerate repeated calls.
    moduleViewModel.handleExpressOrder(completion)

    // Keyed on Unit, so moduleLoaded() is called once when ModuleView enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        moduleViewInteractor.moduleLoaded()
    }

    // All scenes share one navController and the same navigation callbacks.
    val routeState = initialize(moduleViewModel, mapViewModel)
    val onNavigate = routeState.onNavigate
    val onNavigateForResult = routeState.onNavigateForResult
    val moduleViewState by moduleViewModel.uiState.collectAsState()


    if (moduleViewState.offlineMapRegionUploaded) {
        // This effect is keyed on Unit inside the if. It starts when offlineMapRegionUploaded
        // turns true and is cancelled when the flag turns false. It runs again each time the flag
        // goes back to true.
        LaunchedEffect(Unit) {
            errorRaisedByDownloadRegion(moduleViewModel)
        }
    }

    AppTheme {
        Surface {
            BottomSheet(
                bottomSheetNavigator = bottomSheetNavigator,
            ) {
                NavHost(
                    navController = routeState.navController,
                    initialRoute = routeState.initialRoute,
                ) {
                    scene(
                        route = MapScreen.route,
                        navTransition = splitHorizontalTransition(),
                    ) { backStackEntry ->
                        val domainItemId = backStackEntry.path<Long>("domainItemId")
                        // The path parameter may be absent, in which case it is null and the map
                        // shows with no highlight.
                        domainItemId?.let {
                            // A domainItemId in the route only highlights an item while the map is
                            // in feature selection mode. In other modes it is still passed to
                            // MapScreen.
                            if (mapViewModel.uiState.value.mapMode.value == MapMode.FEATURE_SELECTION_MODE) {
                                mapViewModel.setHighlightDomainItemId(domainItemId)
                            }
                        }

                        // Collected inside the scene, so mapEnabled is recomputed whenever the
                        // module UI state changes.
                        val moduleUiState by moduleViewModel.uiState.collectAsState()
                        MapScreen.Content(
                            mapViewModel = mapViewModel,
                            domainItemId = domainItemId,
                            mapEnabled = mapEnabled(moduleUiState, moduleViewModel),
                            onBottomSheetAction = { content: BottomSheetContent ->
                                bottomSheetAction(bottomSheetNavigator, moduleViewModel, content)
                            },
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult,
                        )
                    }

                    scene(
                        route = DocumentsScreen.route,
                        navTransition = crossFadeScaleTransition(),
                    ) { backStackEntry ->
                        val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
                        DocumentsView.Content(
                            documentsUiState = documentsUiState,
                            onFolderClick = { folder ->
                                moduleViewModel.raiseEvent(ModuleViewEvents.OpenFolder(folder.id))
                            },
                            onFileClick = { file ->
                                moduleViewModel.raiseEvent(ModuleViewEvents.OpenFile(file))
                            },
                            onFileOptionsClick = { file ->
                                moduleViewModel.raiseEvent(ModuleViewEvents.FileOptionsMenuClicked(file))
                            },
                        )
                    }

                    scene(
                        route = SettingsScreen.route,
                        navTransition = crossFadeScaleTransition(),
                    ) { backStackEntry ->
                        SettingsScreen.Content(
                            onNavigateHome = {},
                            onLogout = {
                                info("SettingsScreen: onLogout called from ModuleView")
                                mapViewModel.clear()
                                mapViewModel.close()
                                onLogout()
                            },
                            navigateToAppChooser = {
                                onNavigate.invoke("/app-chooser")
                            },
                            onNavigate = onNavigate,
                        )
                    }
                }
            }
        }
    }
}
